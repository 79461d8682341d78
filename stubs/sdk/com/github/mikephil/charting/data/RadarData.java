package com.github.mikephil.charting.data;

import java.util.List;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * The x labels (one spoke each) and the data sets drawn over them.
 */
public class RadarData {
	public final List<String> xVals;
	public final List<RadarDataSet> dataSets;
	public float valueTextSize = 10f;
	public int valueTextColor = 0xff000000;

	public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}
}
