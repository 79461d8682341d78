/*
 * Tests the scenic-spot screen, where a Chinese name typed in its SearchView is turned into a
 * pinyin id for the spot query. The reply fills the name, price and attention texts. The tests
 * also cover polyphonic names, unknown spots, replies missing a field or with an unusual star, and
 * replies that are not JSON. They cover a screen opened with a full query URL in its "spot" extra,
 * and check that a slow earlier search cannot overwrite a later one.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SpotActivityTest extends ScreenTest {
	/**
	 * Unlike the race test, this helper waits with api.settle() before returning, so callers see
	 * the finished reply.
	 */
	private SpotActivity search(String name) throws Exception {
		SpotActivity activity = Robolectric.setupActivity(SpotActivity.class);
		((SearchView) activity.findViewById(R.id.sv_spot)).setQuery(name, true);
		api.settle();
		return activity;
	}

	private static String text(SpotActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aChineseNameShowsTheSpotsDetails() throws Exception {
		SpotActivity activity = search("故宫");
		// 故宫 maps to the id gugong, so the query carries that id instead of the Chinese text.
		assertTrue(api.requests().contains("apis.baidu.com/apistore/attractions/spot?id=gugong&output=json"));
		assertEquals("故宫", text(activity, R.id.tv_name));
		assertEquals("票价\n60元", text(activity, R.id.tv_price));
		assertEquals("注意事项\n须知\n凭身份证购票。\n", text(activity, R.id.tv_attention));
	}

	@Test
	public void aPolyphonicNameWhoseKnownReadingIsLastAlsoWorks() throws Exception {
		SpotActivity activity = search("长城");
		// The known reading of 长 comes last among the candidates, yet the request must still use
		// zhangcheng. This spot's attention text is expected to be empty.
		assertTrue(api.requests().contains("apis.baidu.com/apistore/attractions/spot?id=zhangcheng&output=json"));
		assertEquals("长城", text(activity, R.id.tv_name));
		assertEquals("", text(activity, R.id.tv_attention));
	}

	@Test
	public void anUnknownSpotShowsNoData() throws Exception {
		SpotActivity activity = search("无名之地");
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
	}

	@Test
	public void aReplyMissingAFieldWithAnOddStarOrNotJsonShowsNoData() throws Exception {
		SpotActivity activity = search("故宫");
		String path = "/apistore/attractions/spot";
		// This reply has a name, an abstract and a star of "4" but no telephone field, and the
		// screen must fall back to the no-data view.
		api.answer(path, "{\"error\":0,\"result\":{\"name\":\"天坛\",\"star\":\"4\",\"abstract\":\"\"}}");
		((SearchView) activity.findViewById(R.id.sv_spot)).setQuery("天坛", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));

		// Here telephone and star are empty strings; the result view must be shown.
		api.answer(path, "{\"error\":0,\"result\":{\"name\":\"天坛\",\"telephone\":\"\",\"star\":\"\"}}");
		((SearchView) activity.findViewById(R.id.sv_spot)).setQuery("天坛", true);
		api.settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());

		api.answer(path, ERROR_PAGE);
		((SearchView) activity.findViewById(R.id.sv_spot)).setQuery("天坛", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		// A second screen started with the full query URL in its spot extra skips the search box.
		// With the non-JSON reply still set for this path, it too must hide loading and show the
		// no-data text.
		Intent fromRoute = new Intent(RuntimeEnvironment.getApplication(), SpotActivity.class)
				.putExtra("spot", "http://apis.baidu.com/apistore/attractions/spot?id=tiantan&output=json");
		SpotActivity shown = Robolectric.buildActivity(SpotActivity.class, fromRoute).setup().get();
		api.settle();
		assertEquals(View.GONE, shown.findViewById(R.id.ll_loading).getVisibility());
		assertEquals("查询不到相关数据！", text(shown, R.id.tv_result));
	}

	@Test
	public void anEarlierSearchThatLandsLateDoesNotReplaceTheNewest() throws Exception {
		SpotActivity activity = Robolectric.setupActivity(SpotActivity.class);
		// Replies to requests containing gugong are held back 1500 ms, so the 故宫 search is still
		// pending when 天坛 is submitted.
		api.slow("gugong", 1500);
		SearchView sv = (SearchView) activity.findViewById(R.id.sv_spot);
		sv.setQuery("故宫", true);
		// Waiting until the gugong request has been recorded makes sure the two searches really
		// overlap.
		idleUntil(() -> api.requests().toString().contains("gugong"));
		sv.setQuery("天坛", true);
		api.settle();
		// Only the newest search may fill the name, even though the earlier reply arrives after
		// it.
		assertEquals("天坛", text(activity, R.id.tv_name));
	}
}
