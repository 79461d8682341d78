/*
 * Drives the lottery-draw screen under Robolectric, passing the code in the "lotteryCode" extra.
 * The tests check that the screen lists the draws it receives and that the refresh menu item sends
 * one more identical query. They also check that a reply which is not JSON hides the loading view
 * and shows the result view.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LotteryResultActivityTest extends ScreenTest {
	/**
	 * Counts only requests that exactly match the ten-record query for code ssq. A repeated fetch
	 * therefore raises this count by one, while any other query is not counted.
	 */
	private int lotteryRequests() {
		int n = 0;
		for (String request : api.requests()) {
			if (request.equals("apis.baidu.com/apistore/lottery/lotteryquery?lotterycode=ssq&recordcnt=10")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void listsTheDrawsOfTheCodeAndRefreshFetchesAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryResultActivity.class).putExtra("lotteryCode", "ssq");
		LotteryResultActivity activity = Robolectric.buildActivity(LotteryResultActivity.class, intent).setup().get();
		api.settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_lotteryresultlist);
		assertEquals(10, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("期号：2026145", ((TextView) row.findViewById(R.id.tv_expect)).getText().toString());
		// Setup alone makes one query; the refresh below must add exactly one more, so the count
		// becomes 2.
		assertEquals(1, lotteryRequests());

		// optionsMenu reaches the action bar's menu through the window panel, because the screen
		// builds its menu in its own onCreateOptionsMenu.
		optionsMenu(activity).performIdentifierAction(R.id.action_refresh, 0);
		api.settle();
		assertEquals(2, lotteryRequests());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
	}

	@Test
	public void aReplyThatIsNotJsonShowsNoData() throws Exception {
		api.answer("/apistore/lottery/lotteryquery", ERROR_PAGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryResultActivity.class).putExtra("lotteryCode", "ssq");
		LotteryResultActivity activity = Robolectric.buildActivity(LotteryResultActivity.class, intent).setup().get();
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
	}
}
