package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class QutuActivityTest extends ScreenTest {
	/** What the picture view was last given: a URL (PicActivity) or a page holding it (QutuActivity). */
	private static String shown(WebView wv) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(wv).getLastLoadDataWithBaseURL();
		return shadowOf(wv).getLastLoadedUrl() + (data == null ? "" : data.data);
	}

	private void pages(Class<? extends Activity> screen) throws Exception {
		Activity activity = Robolectric.setupActivity(screen);
		api.settle();
		TextView tv = (TextView) activity.findViewById(R.id.tv);
		WebView wv = (WebView) activity.findViewById(R.id.webView);
		assertEquals("趣图1", tv.getText().toString());
		assertTrue(shown(wv).contains("http://img.juhe.cn/joke/1.gif"));
		for (int i = 2; i <= 21; i++) {
			activity.findViewById(R.id.btn_next).performClick();
		}
		api.settle();
		assertEquals("趣图21", tv.getText().toString());
		assertTrue(shown(wv).contains("http://img.juhe.cn/joke/21.gif"));
		assertTrue(api.requests().contains("japi.juhe.cn/joke/img/text.from?page=2&pagesize=20"));
		activity.findViewById(R.id.btn_pre).performClick();
		api.settle();
		assertEquals("趣图20", tv.getText().toString());
	}

	@Test
	public void qutuPagesThroughPictures() throws Exception {
		pages(QutuActivity.class);
	}

	@Test
	public void picActivityPagesTheSameWay() throws Exception {
		pages(PicActivity.class);
	}

	/**
	 * A page shorter than 20 ends the list, a broken page stops paging, and the screen leaves no
	 * thread running once it is closed.
	 */
	private void shortAndBrokenPages(Class<? extends Activity> screen) throws Exception {
		int timers = timers();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		Activity activity = controller.get();
		api.settle();
		TextView tv = (TextView) activity.findViewById(R.id.tv);
		Button pre = (Button) activity.findViewById(R.id.btn_pre);
		Button next = (Button) activity.findViewById(R.id.btn_next);
		for (int i = 2; i <= 20; i++) {
			next.performClick();
		}
		api.answer("/joke/img/text.from", jokes("趣图", 21, 3));
		next.performClick();
		api.settle();
		next.performClick();
		next.performClick();
		assertEquals("趣图23", tv.getText().toString());
		next.performClick();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

		api.answer("/joke/img/text.from", ERROR_PAGE);
		pre.performClick();
		pre.performClick();
		pre.performClick();
		api.settle();
		assertEquals("网速不给力哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(next.isEnabled());
		assertEquals(0, workers(screen));
		controller.pause().stop().destroy();
		idleUntil(() -> timers() == timers);
		assertEquals(timers, timers());
	}

	@Test
	public void qutuEndsOnAShortPageAndStopsOnABrokenOne() throws Exception {
		shortAndBrokenPages(QutuActivity.class);
	}

	@Test
	public void picActivityEndsOnAShortPageAndStopsOnABrokenOne() throws Exception {
		shortAndBrokenPages(PicActivity.class);
	}
}
