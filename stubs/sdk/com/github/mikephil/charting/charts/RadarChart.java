/*
 * Draws the whole chart in a plain View's onDraw each time the view is drawn. The axis, legend and
 * data objects are plain fields that onDraw reads at that moment. Nothing here handles touch,
 * highlighting or animation, unlike the library's RadarChart, which can be rotated by dragging.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

/**
 * STAND-IN for MPAndroidChart 2.x (served by no registry that Maven reaches): only the members the app calls.
 * Draws the web (one spoke per x label, one ring per y label) and each data set's polygon, scaled
 * to the y axis's range, with the x labels at the spokes' ends and the legend at the right.
 */
public class RadarChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis yAxis = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String description = "";
	private float webLineWidth = 2.5f;
	private float webLineWidthInner = 1.5f;
	private int webAlpha = 150;
	private RadarData data;

	public RadarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWebLineWidth(float width) {
		webLineWidth = width;
	}

	public void setWebLineWidthInner(float width) {
		webLineWidthInner = width;
	}

	public void setWebAlpha(int alpha) {
		webAlpha = alpha;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(RadarData data) {
		this.data = data;
	}

	public RadarData getData() {
		return data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.xVals.isEmpty()) {
			return;
		}
		int n = data.xVals.size();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) * 0.35f;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (RadarDataSet set : data.dataSets) {
			for (Entry e : set.entries) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (yAxis.startAtZero) {
			min = 0;
		}
		if (!Float.isNaN(yAxis.axisMaxValue)) {
			max = yAxis.axisMaxValue;
		}
		float range = max > min ? max - min : 1;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setAlpha(webAlpha);
		paint.setStrokeWidth(webLineWidth);
		for (int i = 0; i < n; i++) {
			canvas.drawLine(cx, cy, x(cx, radius, i, n), y(cy, radius, i, n), paint);
		}
		paint.setStrokeWidth(webLineWidthInner);
		for (int ring = 1; ring <= yAxis.labelCount; ring++) {
			float r = radius * ring / yAxis.labelCount;
			for (int i = 0; i < n; i++) {
				canvas.drawLine(x(cx, r, i, n), y(cy, r, i, n), x(cx, r, i + 1, n), y(cy, r, i + 1, n), paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		if (yAxis.drawLabels) {
			paint.setColor(Color.GRAY);
			for (int ring = 1; ring <= yAxis.labelCount; ring++) {
				canvas.drawText(String.valueOf(min + range * ring / yAxis.labelCount), cx, cy - radius * ring / yAxis.labelCount, paint);
			}
		}

		Path path = new Path();
		for (RadarDataSet set : data.dataSets) {
			path.reset();
			for (Entry e : set.entries) {
				float r = radius * (e.getVal() - min) / range;
				float px = x(cx, r, e.getXIndex(), n), py = y(cy, r, e.getXIndex(), n);
				if (path.isEmpty()) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			path.close();
			paint.setColor(set.color);
			if (set.drawFilled) {
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(85);
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(255);
			paint.setStrokeWidth(set.lineWidth);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(data.valueTextColor);
			paint.setTextSize(data.valueTextSize);
			for (Entry e : set.entries) {
				float r = radius * (e.getVal() - min) / range;
				canvas.drawText(String.valueOf((int) e.getVal()), x(cx, r, e.getXIndex(), n), y(cy, r, e.getXIndex(), n), paint);
			}
		}

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(xAxis.textSize);
		paint.setColor(xAxis.textColor);
		for (int i = 0; i < n; i++) {
			canvas.drawText(data.xVals.get(i), x(cx, radius * 1.2f, i, n), y(cy, radius * 1.2f, i, n), paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(legend.textSize);
		float legendY = legend.textSize * 1.5f;
		for (RadarDataSet set : data.dataSets) {
			paint.setColor(set.color);
			canvas.drawRect(getWidth() - legend.textSize, legendY - legend.textSize, getWidth(), legendY, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(set.label, getWidth() - legend.textSize * 1.5f, legendY, paint);
			legendY += legend.textSize * 1.5f;
		}
		canvas.drawText(description, getWidth(), getHeight() - 4, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/** Spoke i of n points up first, then clockwise. */
	private static float x(float cx, float r, int i, int n) {
		return cx + r * (float) Math.cos(Math.toRadians(360.0 * i / n - 90));
	}

	private static float y(float cy, float r, int i, int n) {
		return cy + r * (float) Math.sin(Math.toRadians(360.0 * i / n - 90));
	}
}
