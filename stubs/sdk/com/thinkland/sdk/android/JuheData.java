package com.thinkland.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * STAND-IN for the Juhe SDK, which no registry serves: GETs url with the encoded parameters on a
 * thread of its own and calls the callback back on the calling thread's Looper, which the caller
 * must have prepared.
 */
public class JuheData {

	public static void executeWithAPI(int apiId, final String url, String method,
			final Parameters params, final DataCallBack callBack) {
		final Handler handler = new Handler(Looper.myLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int err = 0;
				String reason = "success";
				String result = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url + "?" + params.toQuery()).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						err = code;
						reason = "HTTP " + code;
					} else {
						InputStream is = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = is.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						is.close();
						result = out.toString("UTF-8");
					}
				} catch (IOException e) {
					err = -1;
					reason = String.valueOf(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final int fErr = err;
				final String fReason = reason;
				final String fResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultLoaded(fErr, fReason, fResult);
					}
				});
			}
		}).start();
	}
}
