/*
 * Tests the phone-number lookup screen. A helper starts the activity and submits a number through
 * its SearchView, and each test then checks the province, city and carrier lines, the no-data
 * message, or the slow-network toast. Replies that lack a field, or that are not JSON, must both
 * end in the no-data state.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class PhoneActivityTest extends ScreenTest {
	/**
	 * Returns right after submitting, so each caller chooses how to wait: api.settle() for a
	 * reply, or idleUntil for a toast.
	 */
	private static PhoneActivity search(String number) {
		PhoneActivity activity = Robolectric.setupActivity(PhoneActivity.class);
		((SearchView) activity.findViewById(R.id.sv_phone)).setQuery(number, true);
		return activity;
	}

	private static String text(PhoneActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aNumberShowsItsProvinceCityAndCarrier() throws Exception {
		PhoneActivity activity = search("13832345678");
		api.settle();
		assertEquals("手机号归属地查询", activity.getActionBar().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("省份：广东", text(activity, R.id.tv_province));
		assertEquals("城市：深圳", text(activity, R.id.tv_city));
		assertEquals("运营商：中国移动", text(activity, R.id.tv_carrier));
		assertTrue(api.requests().contains("apis.baidu.com/showapi_open_bus/mobile/find?num=13832345678"));
	}

	@Test
	public void aNumberItCannotPlaceShowsNoData() throws Exception {
		PhoneActivity activity = search("1381234");
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
		// A number that cannot be placed counts as no data, not as a network failure, so no toast
		// may have appeared at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noServerAnsweringToastsTheSlowNetwork() throws Exception {
		// Binding port 0 takes a free port, and closing it leaves nothing listening there.
		// Pointing http.proxyPort at that port makes the connection fail, which the screen must
		// report as a slow network.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		PhoneActivity activity = search("13812345678");
		// No settle here: the failure shows up as a toast, so the main looper is idled until one
		// appears, for up to about 15 s.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网速不给力哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
	}

	@Test
	public void aReplyMissingAFieldOrNotJsonShowsNoData() throws Exception {
		PhoneActivity activity = search("13832345678");
		api.settle();
		// This body holds only prov, so the city and carrier are missing and the whole answer must
		// count as no data.
		api.answer("/showapi_open_bus/mobile/find", "{\"showapi_res_code\":0,\"showapi_res_body\":{\"prov\":\"北京\"}}");
		((SearchView) activity.findViewById(R.id.sv_phone)).setQuery("13901234567", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));

		api.answer("/showapi_open_bus/mobile/find", ERROR_PAGE);
		((SearchView) activity.findViewById(R.id.sv_phone)).setQuery("13901234568", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
	}
}
