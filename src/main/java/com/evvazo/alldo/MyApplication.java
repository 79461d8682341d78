package com.evvazo.alldo;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds the location client the app shares and the last position it reported, as strings that
 * stay "" until a position is known.
 */
public class MyApplication extends Application {
	public LocationClient mLocationClient;
	public volatile String latitude = "";
	public volatile String lontitude = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = String.valueOf(location.getLatitude());
				lontitude = String.valueOf(location.getLongitude());
			}
		});
	}
}
