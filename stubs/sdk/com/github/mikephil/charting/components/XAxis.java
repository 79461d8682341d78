package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * How the x labels at the spokes' ends are drawn.
 */
public class XAxis {
	public float textSize = 10f;
	public int textColor = 0xff000000;

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
