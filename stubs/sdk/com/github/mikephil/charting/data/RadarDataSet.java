package com.github.mikephil.charting.data;

import java.util.List;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * One polygon of values, with its label and how it is drawn.
 */
public class RadarDataSet {
	public final List<Entry> entries;
	public final String label;
	public int color = 0xff8ceaff;
	public boolean drawFilled;
	public float lineWidth = 1f;

	public RadarDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawFilled(boolean drawFilled) {
		this.drawFilled = drawFilled;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
