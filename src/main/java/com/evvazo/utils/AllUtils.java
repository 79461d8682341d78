package com.evvazo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers the screens share: the web request, price colours, weekday names, pinyin, the
 * double-tap guard and saving a picture to the gallery.
 */
public class AllUtils {
	private static final int FAST_CLICK_MS = 800;
	private static long lastClickTime = -FAST_CLICK_MS;

	/**
	 * GETs httpUrl?httpArg and returns the body as UTF-8 text, or null when the request fails.
	 * Call it off the main thread.
	 */
	public static String request(String httpUrl, String httpArg) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpUrl + "?" + httpArg);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The market colour of a price against yesterday's close: red above, green below, black
	 * level.
	 */
	public static int changeColor(float price, float yesterdayClose) {
		if (price > yesterdayClose) {
			return Color.RED;
		} else if (price < yesterdayClose) {
			return Color.parseColor("#009900");
		}
		return Color.BLACK;
	}

	/**
	 * The weather API numbers the weekdays 1 (Monday) to 7 (Sunday).
	 */
	public static String getWeekdayName(int weekday) {
		String[] names = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		return names[(weekday + 6) % 7];
	}

	/**
	 * Every pinyin reading of the text, lower case without tones, in the order pinyin4j gives
	 * each character's readings. Characters that are not Chinese are kept as they are.
	 */
	public static Set<String> getPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		Set<String> readings = new LinkedHashSet<String>();
		readings.add("");
		for (char c : text.toCharArray()) {
			Set<String> charReadings = new LinkedHashSet<String>();
			try {
				String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pys != null) {
					for (String py : pys) {
						charReadings.add(py);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (charReadings.isEmpty()) {
				charReadings.add(String.valueOf(c));
			}
			Set<String> next = new LinkedHashSet<String>();
			for (String head : readings) {
				for (String py : charReadings) {
					next.add(head + py);
				}
			}
			readings = next;
		}
		return readings;
	}

	/**
	 * Joins the strings with ",", e.g. {"chang", "zhang"} gives "chang,zhang".
	 */
	public static String makeStringByStringSet(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * True when this tap comes less than FAST_CLICK_MS after the last one.
	 */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		boolean fast = time >= lastClickTime && time - lastClickTime < FAST_CLICK_MS;
		lastClickTime = time;
		return fast;
	}

	/**
	 * Writes the picture as name.jpg into the device's pictures folder and asks the media
	 * scanner to add it to the gallery.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp, String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
