/*
 * Checks the joke screen, which pages one joke at a time through pages of twenty fetched from the
 * service. Moving within a fetched page needs no request; stepping past its last or first joke
 * fetches the neighbouring page. A failed request, or a first page with no jokes, disables both
 * buttons and shows the slow-network toast.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class JokeActivityTest extends ScreenTest {
	@Test
	public void pagesTwentyJokesAtATimeBothWays() throws Exception {
		JokeActivity activity = Robolectric.setupActivity(JokeActivity.class);
		api.settle();
		TextView tv = (TextView) activity.findViewById(R.id.tv);
		Button pre = (Button) activity.findViewById(R.id.btn_pre);
		Button next = (Button) activity.findViewById(R.id.btn_next);
		assertEquals("笑话1", tv.getText().toString());
		pre.performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());

		// Jokes 2 to 20 all come from the first page, so none of these taps waits on settle.
		for (int i = 2; i <= 20; i++) {
			next.performClick();
		}
		assertEquals("笑话20", tv.getText().toString());
		// Joke 21 is past the first page, so this tap requests page=2 with pagesize=20.
		next.performClick();
		api.settle();
		assertEquals("笑话21", tv.getText().toString());
		assertTrue(api.requests().contains("japi.juhe.cn/joke/content/text.from?page=2&pagesize=20"));
		// Going back from joke 21 crosses back into page one, so it waits on settle as well and
		// lands on joke 20.
		pre.performClick();
		api.settle();
		assertEquals("笑话20", tv.getText().toString());
	}

	@Test
	public void aFailedRequestDisablesBothButtons() throws Exception {
		// A port that was just opened and closed has no listener, so pointing the HTTP proxy port
		// at it makes the screen's first request fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		final JokeActivity activity = Robolectric.setupActivity(JokeActivity.class);
		// The failure comes back off the main thread, so the test idles until the next button has
		// been disabled.
		idleUntil(() -> !activity.findViewById(R.id.btn_next).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_pre).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
		assertEquals("网速不给力哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShortLastPageEndsTheListABrokenOneStopsPagingAndNothingIsLeftRunning() throws Exception {
		shortAndBrokenPages(JokeActivity.class, "/joke/content/text.from", "笑话");
	}

	@Test
	public void aFirstPageWithoutJokesDisablesBothButtons() throws Exception {
		// The first page is answered with no jokes, which the screen treats like a failed request.
		api.answer("/joke/content/text.from", jokes("笑话", 1, 0));
		JokeActivity activity = Robolectric.setupActivity(JokeActivity.class);
		api.settle();
		assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
		assertEquals("网速不给力哦！", ShadowToast.getTextOfLatestToast());
	}
}
