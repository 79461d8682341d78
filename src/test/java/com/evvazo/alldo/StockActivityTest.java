/*
 * Tests the stock quote screen, searching through the SearchView in its action-bar menu. A rising
 * quote must show a red price and plus-signed change, and a falling one green with minus signs.
 * Each chart-period button must load its chart image and take the orange highlight while the other
 * turns grey. An unknown code must show no data and restore the default title, and a reply that is
 * not JSON must hide the loading view.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StockActivityTest extends ScreenTest {
	/**
	 * The search box lives in an action-bar menu item, so it is reached through optionsMenu rather
	 * than findViewById.
	 */
	private void search(StockActivity activity, String code) throws Exception {
		((SearchView) optionsMenu(activity).findItem(R.id.action_search).getActionView()).setQuery(code, true);
		api.settle();
	}

	private static TextView tv(StockActivity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static int background(StockActivity activity, int id) {
		// Backgrounds are read as ColorDrawable, so this only works while the buttons use plain
		// colour backgrounds.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void quotesARiseAndAFallWithTheirSignsColoursAndChartPeriod() throws Exception {
		StockActivity activity = Robolectric.setupActivity(StockActivity.class);
		search(activity, "600000");
		assertEquals("浦发银行(600000)", activity.getTitle().toString());
		assertEquals("10.50", tv(activity, R.id.tv_price).getText().toString());
		// A rise is red. The change of +0.50 on a base of 10.00 (10.50 − 0.50) is the +5.00%
		// shown.
		assertEquals(Color.RED, tv(activity, R.id.tv_price).getCurrentTextColor());
		assertEquals("+0.50   +5.00%", tv(activity, R.id.tv_percent).getText().toString());
		assertEquals("+12.5", tv(activity, R.id.tv_curprice_sh).getText().toString());
		// The minute chart for the sh-prefixed code is requested on first display, with the minute
		// button highlighted.
		assertTrue(api.requests().contains("image.sinajs.cn/newchart/min/n/sh600000.gif?"));
		assertEquals(Color.parseColor("#FF6600"), background(activity, R.id.btn_minute));

		// Tapping daily must request the daily chart and move the orange highlight from minute to
		// daily.
		activity.findViewById(R.id.btn_daily).performClick();
		api.settle();
		assertTrue(api.requests().contains("image.sinajs.cn/newchart/daily/n/sh600000.gif?"));
		assertEquals(Color.parseColor("#FF6600"), background(activity, R.id.btn_daily));
		assertEquals(Color.parseColor("#BEBEBE"), background(activity, R.id.btn_minute));

		// 000001 is queried with an sz prefix. Its chart stays on daily, the period chosen
		// earlier.
		search(activity, "000001");
		assertEquals("11.64", tv(activity, R.id.tv_price).getText().toString());
		assertEquals(Color.parseColor("#009900"), tv(activity, R.id.tv_price).getCurrentTextColor());
		// A fall: 11.64 is 0.36 below 12.00, and 0.36 / 12.00 gives −3.00%.
		assertEquals("-0.36   -3.00%", tv(activity, R.id.tv_percent).getText().toString());
		// Today's, highest and lowest prices each get their own colour here, rather than simply
		// following the overall change.
		assertEquals(Color.BLACK, tv(activity, R.id.tv_todayprice).getCurrentTextColor());
		assertEquals(Color.RED, tv(activity, R.id.tv_highestprice).getCurrentTextColor());
		assertEquals(Color.parseColor("#009900"), tv(activity, R.id.tv_lowestprice).getCurrentTextColor());
		assertEquals("-30.2", tv(activity, R.id.tv_curprice_sz).getText().toString());
		assertEquals("-0.3%", tv(activity, R.id.tv_rate_sz).getText().toString());
		assertEquals(Color.parseColor("#009900"), tv(activity, R.id.tv_rate_sz).getCurrentTextColor());
		assertTrue(api.requests().contains("image.sinajs.cn/newchart/daily/n/sz000001.gif?"));
	}

	@Test
	public void anUnknownCodeShowsNoDataAndResetsTheTitle() throws Exception {
		StockActivity activity = Robolectric.setupActivity(StockActivity.class);
		search(activity, "600000");
		// Searching a known code first sets the title, so this unknown code proves the title is
		// reset to 股票查询 and not just left alone.
		search(activity, "123456");
		assertEquals("查询不到相关数据！", tv(activity, R.id.tv_result).getText().toString());
		assertEquals("股票查询", activity.getTitle().toString());
	}

	@Test
	public void aReplyThatIsNotJsonShowsNoData() throws Exception {
		StockActivity activity = Robolectric.setupActivity(StockActivity.class);
		api.answer("/apistore/stockservice/stock", ERROR_PAGE);
		search(activity, "600000");
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals("查询不到相关数据！", tv(activity, R.id.tv_result).getText().toString());
	}
}
