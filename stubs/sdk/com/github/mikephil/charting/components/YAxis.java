package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * The value axis along each spoke: its rings, its range and its labels.
 */
public class YAxis {
	public int labelCount = 5;
	public boolean startAtZero = true;
	public boolean drawLabels = true;
	/** NaN until set: then the data's largest value is the maximum. */
	public float axisMaxValue = Float.NaN;

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}
}
