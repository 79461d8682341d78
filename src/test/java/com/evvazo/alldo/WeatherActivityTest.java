/*
 * Robolectric tests of WeatherActivity. Each test builds the screen with start(), then drives it
 * through the action bar's search or refresh item or a tap. After every step that sends a request
 * it calls api.settle(), and only then reads the views, the action bar title and the CITYNAME
 * entry of the "weather" preferences. The shared api field and optionsMenu come from ScreenTest,
 * and some tests also set api's replies before starting.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

public class WeatherActivityTest extends ScreenTest {
	/**
	 * Each call builds a new activity through its whole setup, so a second call shows what a fresh
	 * start reads back from preferences.
	 */
	private WeatherActivity start() throws Exception {
		WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
		api.settle();
		return activity;
	}

	/**
	 * Finds the SearchView as the search item's action view; the true flag submits the query as if
	 * typed and confirmed.
	 */
	private void search(WeatherActivity activity, String city) throws Exception {
		Menu menu = optionsMenu(activity);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(city, true);
		api.settle();
	}

	private static String text(WeatherActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives "" when no city has been saved, which the refresh and racing tests rely on.
	 */
	private static String savedCity() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("weather", Context.MODE_PRIVATE)
				.getString("CITYNAME", "");
	}

	@Test
	public void firstStartLoadsBeijingWithSevenWeekdayPages() throws Exception {
		WeatherActivity activity = start();
		// With nothing saved the title is this hint; after a city has been saved, a new start
		// shows "天气" instead.
		assertEquals("右上角搜索城市", activity.getActionBar().getTitle());
		assertTrue(text(activity, R.id.tv_city).matches("北京 \\d+℃"));
		assertTrue(text(activity, R.id.tv_aqi).matches("空气质量指数（AQI）：\\d+"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_aqi).getVisibility());
		Set<String> weekdays = new HashSet<String>();
		// Each of the seven tabs must hold a weekday name, and the set must end with seven
		// entries, so a repeated or missing day fails.
		for (int id : new int[] { R.id.cct1, R.id.cct2, R.id.cct3, R.id.cct4, R.id.cct5, R.id.cct6, R.id.cct7 }) {
			String name = ((ChangeColorText) activity.findViewById(id)).mText;
			assertTrue(name, name.matches("星期[一二三四五六日]"));
			weekdays.add(name);
		}
		assertEquals(7, weekdays.size());
		assertEquals(7, activity.mViewPager.getAdapter().getCount());
		assertTrue(text(activity, R.id.tv_clothes).startsWith("北京"));
		assertTrue(((ImageView) activity.findViewById(R.id.iv_nowweather)).getDrawable() != null);
	}

	@Test
	public void aSearchedCityIsShownAndRememberedButAnUnknownOneIsNot() throws Exception {
		WeatherActivity activity = start();
		search(activity, "上海");
		assertTrue(text(activity, R.id.tv_city).startsWith("上海 "));
		assertTrue(text(activity, R.id.tv_clothes).startsWith("上海"));
		assertEquals("上海", savedCity());

		// An unknown city shows the no-data message but must leave the city saved by the previous
		// search unchanged.
		search(activity, "火星");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
		assertEquals("上海", savedCity());

		// A fresh activity must load the saved city, not Beijing.
		WeatherActivity again = start();
		assertEquals("天气", again.getActionBar().getTitle());
		assertTrue(text(again, R.id.tv_city).startsWith("上海 "));
	}

	@Test
	public void aCityWithoutAirDataHidesTheAqiPanel() throws Exception {
		WeatherActivity activity = start();
		search(activity, "拉萨");
		assertTrue(text(activity, R.id.tv_city).startsWith("拉萨 "));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_aqi).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_noaqi).getVisibility());
	}

	@Test
	public void tappingTheAqiPanelOpensTheDetailOfThatCity() throws Exception {
		WeatherActivity activity = start();
		activity.findViewById(R.id.ll_aqi).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AqidetailDialog.class.getName(), intent.getComponent().getClassName());
		AqidetailDialog dialog = Robolectric.buildActivity(AqidetailDialog.class, intent).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.tv_pm2_5)).getText().toString().matches("PM2.5：\\d+"));
		assertTrue(((TextView) dialog.findViewById(R.id.tv_so2)).getText().toString().matches("二氧化硫：\\d+"));
		// The number shown after the label in the dialog must end the screen's AQI text, so the
		// dialog describes the same reading.
		assertTrue(text(activity, R.id.tv_aqi).endsWith(
				((TextView) dialog.findViewById(R.id.tv_aqi)).getText().toString().replace("空气质量指数（AQI）：", "")));
	}

	@Test
	public void refreshFetchesAgainWithoutSaving() throws Exception {
		WeatherActivity activity = start();
		// The request count is taken first, so the refresh is shown to have sent at least one new
		// request.
		int before = api.requests().size();
		assertTrue(optionsMenu(activity).performIdentifierAction(R.id.action_refresh, 0));
		api.settle();
		assertTrue(api.requests().size() > before);
		assertTrue(text(activity, R.id.tv_city).startsWith("北京 "));
		// Refreshing the default city must not write it to preferences.
		assertEquals("", savedCity());
	}

	@Test
	public void aReplyThatIsNotJsonShowsNoData() throws Exception {
		// The weather path's reply is replaced before the screen starts, so the very first load
		// gets it; the loading panel must then be hidden and the no-data text shown.
		api.answer("/showapi_open_bus/weather_showapi/address", ERROR_PAGE);
		WeatherActivity activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
	}

	@Test
	public void anEarlierSearchThatLandsFirstIsNeitherShownNorSaved() throws Exception {
		WeatherActivity activity = start();
		// The reply for 火星 is held back 1500 ms, so the earlier 上海 search is answered first.
		api.slow("火星", 1500);
		SearchView sv = (SearchView) optionsMenu(activity).findItem(R.id.action_search).getActionView();
		sv.setQuery("上海", true);
		// Waits without running the main looper, so the answer for 上海 is not taken yet.
		for (int i = 0; i < 500 && !api.requests().toString().contains("上海"); i++) {
			Thread.sleep(10);
		}
		// The second search is submitted while the 上海 reply is still unhandled; the loop above
		// caps that wait at 500 × 10 ms, about 5 s.
		sv.setQuery("火星", true);
		api.settle();
		// Only the later, unknown city counts: the earlier reply must not reach the views or be
		// saved.
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
		assertEquals("", savedCity());
	}
}
