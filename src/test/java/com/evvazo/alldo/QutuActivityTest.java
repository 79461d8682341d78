/*
 * Runs one paging check against both QutuActivity and PicActivity, which share view ids. The first
 * picture joke must be shown, and twenty taps on next must cross into the second page of twenty,
 * requested by page number. One tap on previous must then step back. The short-page and
 * broken-page cases reuse ScreenTest's shortAndBrokenPages.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class QutuActivityTest extends ScreenTest {
	/** What the picture view was last given: a URL (PicActivity) or a page holding it (QutuActivity). */
	private static String shown(WebView wv) {
		// Joining the last URL with the last HTML data lets a single contains check serve either
		// screen. With no HTML load, the data part is empty.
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
		// Starting at joke 1, taps for jokes 2 through 21 make 20 clicks. The last tap goes past
		// the end of the first page of 20, so page 2 has to be fetched.
		for (int i = 2; i <= 21; i++) {
			activity.findViewById(R.id.btn_next).performClick();
		}
		api.settle();
		assertEquals("趣图21", tv.getText().toString());
		assertTrue(shown(wv).contains("http://img.juhe.cn/joke/21.gif"));
		assertTrue(api.requests().contains("japi.juhe.cn/joke/img/text.from?page=2&pagesize=20"));
		// Stepping back from joke 21 must land on joke 20, which is now on the page before the
		// current one.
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

	@Test
	public void qutuEndsOnAShortPageAndStopsOnABrokenOne() throws Exception {
		shortAndBrokenPages(QutuActivity.class, "/joke/img/text.from", "趣图");
	}

	@Test
	public void picActivityEndsOnAShortPageAndStopsOnABrokenOne() throws Exception {
		shortAndBrokenPages(PicActivity.class, "/joke/img/text.from", "趣图");
	}
}
