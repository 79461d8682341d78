/*
 * Tests the horoscope screen. The sign index and name saved under STAR and STARNAME in the "sp"
 * preferences choose the first query. Picking a sign in the first spinner queries that sign and
 * saves both values, and the second spinner switches the period from today to tomorrow. The radar
 * chart and lucky-colour text are checked against a reply fetched directly, and a slow reply for
 * an earlier sign must not replace the newest one.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvazo.utils.AllUtils;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;

public class StarActivityTest extends ScreenTest {
	@Test
	public void loadsTheSavedSignRemembersANewOneAndChartsTomorrow() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
		// commit writes synchronously, so both values are stored before setupActivity lets the
		// screen read them.
		sp.edit().putInt("STAR", 3).putString("STARNAME", "巨蟹座").commit();
		StarActivity activity = Robolectric.setupActivity(StarActivity.class);
		api.settle();
		assertTrue(api.requests().contains("web.juhe.cn/constellation/getAll?consName=巨蟹座&type=today"));

		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(5);
		api.settle();
		assertTrue(api.requests().contains("web.juhe.cn/constellation/getAll?consName=处女座&type=today"));
		assertEquals(5, sp.getInt("STAR", 0));
		assertEquals("处女座", sp.getString("STARNAME", ""));

		((Spinner) activity.findViewById(R.id.spinner2)).setSelection(1);
		api.settle();
		assertTrue(api.requests().contains("web.juhe.cn/constellation/getAll?consName=处女座&type=tomorrow"));
		// The test calls AllUtils.request itself, through the same JVM proxy, to get the tomorrow
		// reply. The expected values therefore come from the same data the screen received.
		JSONObject expected = new JSONObject(AllUtils.request("http://web.juhe.cn:8080/constellation/getAll",
				"consName=" + URLEncoder.encode("处女座", "UTF-8") + "&type=tomorrow"));
		List<Entry> scores = ((RadarChart) activity.findViewById(R.id.chart1)).getData().dataSets.get(0).entries;
		// Chart entry i must hold the percentage under keys[i] with the % removed, at x index i.
		// For example, "80%" gives 80.
		String[] keys = { "all", "health", "love", "money", "work" };
		assertEquals(5, scores.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(Integer.parseInt(expected.getString(keys[i]).replace("%", "")), scores.get(i).getVal(), 0);
			assertEquals(i, scores.get(i).getXIndex());
		}
		assertTrue(((TextView) activity.findViewById(R.id.tv_more)).getText().toString()
				.startsWith("幸运色：" + expected.getString("color")));
		// No thread running StarActivity code may remain after up to 2 s of waiting.
		assertEquals(0, workers(StarActivity.class));
	}

	@Test
	public void anEarlierSignsAnswerThatLandsLateDoesNotReplaceTheNewestChoice() throws Exception {
		StarActivity activity = Robolectric.setupActivity(StarActivity.class);
		api.settle();
		// The 金牛座 reply is held back 1500 ms. Position 1 selects that sign, and position 2 then
		// selects 双子座 while its reply is still pending.
		api.slow("金牛座", 1500);
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		idleUntil(() -> api.requests().toString().contains("金牛座"));
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(2);
		api.settle();
		String more = ((TextView) activity.findViewById(R.id.tv_more)).getText().toString();
		// The detail text must belong to 双子座; it is passed as the failure message so that a wrong
		// sign shows in the report.
		assertTrue(more, more.contains("详细：双子座的"));
	}
}
