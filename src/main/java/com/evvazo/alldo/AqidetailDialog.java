/*
 * Shows an air-quality breakdown as a dialog-style screen. The JSON string passed in the launching
 * intent is parsed once in onCreate, and its values are copied into nine labelled text views.
 * Touches that no view consumes close the screen, while the inner panel swallows its own clicks so
 * that tapping the panel does not.
 */
package com.evvazo.alldo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AqidetailDialog extends Activity{
	private JSONObject json;
	private LinearLayout ll_aqidetail;
	private TextView tv_quality,tv_aqi,tv_primary_pollutant,tv_co,tv_no2,tv_o3,tv_pm10,tv_pm2_5,tv_so2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_aqidetail);
		ll_aqidetail=(LinearLayout)findViewById(R.id.ll_aqidetail);
		// A click listener makes the panel clickable, so touches on it are consumed by the view
		// and never reach onTouchEvent below; only touches outside the panel close the screen.
		ll_aqidetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//do nothing
			}
		});
		try {
			Intent intent=getIntent();
			// The "json" extra must be a JSON object string with a top-level "aqi" and a nested
			// "aqiDetail" object.
			json=new JSONObject(intent.getStringExtra("json"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		tv_quality=(TextView)findViewById(R.id.tv_quality);
		tv_aqi=(TextView)findViewById(R.id.tv_aqi);
		tv_primary_pollutant=(TextView)findViewById(R.id.tv_primary_pollutant);
		tv_co=(TextView)findViewById(R.id.tv_co);
		tv_no2=(TextView)findViewById(R.id.tv_no2);
		tv_o3=(TextView)findViewById(R.id.tv_o3);
		tv_pm10=(TextView)findViewById(R.id.tv_pm10);
		tv_pm2_5=(TextView)findViewById(R.id.tv_pm2_5);
		tv_so2=(TextView)findViewById(R.id.tv_so2);
		
		// All nine lookups share one try block, so the first missing key stops the filling and the
		// remaining views keep their layout text; getString also turns numbers into text, so an
		// aqi of 57 shows as "57".
		try {
			tv_quality.setText("空气质量："+json.getJSONObject("aqiDetail").getString("quality"));
			tv_aqi.setText("空气质量指数（AQI）："+json.getString("aqi"));
			tv_primary_pollutant.setText("首要污染物："+json.getJSONObject("aqiDetail").getString("primary_pollutant"));
			tv_co.setText("一氧化碳："+json.getJSONObject("aqiDetail").getString("co"));
			tv_no2.setText("二氧化氮："+json.getJSONObject("aqiDetail").getString("no2"));
			tv_o3.setText("臭氧："+json.getJSONObject("aqiDetail").getString("o3"));
			tv_pm10.setText("PM10："+json.getJSONObject("aqiDetail").getString("pm10"));
			tv_pm2_5.setText("PM2.5："+json.getJSONObject("aqiDetail").getString("pm2_5"));
			tv_so2.setText("二氧化硫："+json.getJSONObject("aqiDetail").getString("so2"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * The public (View) signature is the form Android needs for a layout onClick handler.
	 */
	public void exit(View v){
		finish();
	}
}
