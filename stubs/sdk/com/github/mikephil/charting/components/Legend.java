package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * Where and how the data sets' labels are listed.
 */
public class Legend {
	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	public LegendPosition position = LegendPosition.RIGHT_OF_CHART;
	public float textSize = 10f;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setTextSize(float size) {
		textSize = size;
	}
}
