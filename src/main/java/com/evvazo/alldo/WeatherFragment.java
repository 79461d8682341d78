/*
 * Renders one day of the forecast from the JSON string the activity passes under argument "json".
 * It fills in the day and night temperature, weather, wind and pictures. Then it fills five index
 * entries (clothes, travel, wash_car, cold, uv), each with a title and desc.
 */
package com.evvazo.alldo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends Fragment{
	private JSONObject json;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		
		// Any missing key throws JSONException, which is only printed. Views filled before that
		// point keep their text, later ones keep their layout defaults, and the inflated view is
		// still returned.
		try {
			Bundle data = getArguments();
			json = new JSONObject(data.getString("json"));
			TextView tv_day_air_temperature=(TextView) v.findViewById(R.id.tv_day_air_temperature);
			TextView tv_day_wind=(TextView) v.findViewById(R.id.tv_day_wind);
			TextView tv_night_air_temperature=(TextView) v.findViewById(R.id.tv_night_air_temperature);
			TextView tv_night_wind=(TextView) v.findViewById(R.id.tv_night_wind);
			// For example, a temperature "25" and a weather "Sunny" give "25 ℃   Sunny". The wind
			// lines below join direction and power as "direction(power)".
			tv_day_air_temperature.setText(new StringBuilder().append(json.getString("day_air_temperature"))
	        		.append(" ℃   ").append(json.getString("day_weather")).toString());
			tv_day_wind.setText(new StringBuilder().append(json.getString("day_wind_direction")).
					append("(").append(json.getString("day_wind_power")).append(")").toString());
			tv_night_air_temperature.setText(new StringBuilder().append(json.getString("night_air_temperature"))
	        		.append(" ℃   ").append(json.getString("night_weather")).toString());
			tv_night_wind.setText(new StringBuilder().append(json.getString("night_wind_direction")).
					append("(").append(json.getString("night_wind_power")).append(")").toString());
			// A separate loader fetches each of the two picture URLs into its own image view.
			NormalLoadPictrue n1=new NormalLoadPictrue();
			String imgUrl1=json.getString("day_weather_pic");
			ImageView iv_day_weather_pic=(ImageView) v.findViewById(R.id.iv_day_weather_pic);
			n1.getPicture(imgUrl1, iv_day_weather_pic);
			
			NormalLoadPictrue n2=new NormalLoadPictrue();
			String imgUrl2=json.getString("night_weather_pic");
			ImageView iv_night_weather_pic=(ImageView) v.findViewById(R.id.iv_night_weather_pic);
			n2.getPicture(imgUrl2, iv_night_weather_pic);
			
			TextView tv_clothes_title=(TextView) v.findViewById(R.id.tv_clothes_title);
			TextView tv_clothes=(TextView) v.findViewById(R.id.tv_clothes);
			TextView tv_travel_title=(TextView) v.findViewById(R.id.tv_travel_title);
			TextView tv_travel=(TextView) v.findViewById(R.id.tv_travel);
			TextView tv_washcar_title=(TextView) v.findViewById(R.id.tv_washcar_title);
			TextView tv_washcar=(TextView) v.findViewById(R.id.tv_washcar);
			TextView tv_cold_title=(TextView) v.findViewById(R.id.tv_cold_title);
			TextView tv_cold=(TextView) v.findViewById(R.id.tv_cold);
			TextView tv_uv_title=(TextView) v.findViewById(R.id.tv_uv_title);
			TextView tv_uv=(TextView) v.findViewById(R.id.tv_uv);
			// Each of the five entries under "index" is an object holding a title and a desc
			// string, shown in a pair of text views.
			JSONObject indexjson = json.getJSONObject("index");
			tv_clothes_title.setText(indexjson.getJSONObject("clothes").getString("title"));
		    tv_clothes.setText(indexjson.getJSONObject("clothes").getString("desc"));
		    tv_travel_title.setText(indexjson.getJSONObject("travel").getString("title"));
		    tv_travel.setText(indexjson.getJSONObject("travel").getString("desc"));
		    tv_washcar_title.setText(indexjson.getJSONObject("wash_car").getString("title"));
		    tv_washcar.setText(indexjson.getJSONObject("wash_car").getString("desc"));
		    tv_cold_title.setText(indexjson.getJSONObject("cold").getString("title"));
		    tv_cold.setText(indexjson.getJSONObject("cold").getString("desc"));
		    tv_uv_title.setText(indexjson.getJSONObject("uv").getString("title"));
		    tv_uv.setText(indexjson.getJSONObject("uv").getString("desc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}
}
