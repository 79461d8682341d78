/*
 * Checks the idiom lookup screen: a search fills the fields and adds one button per synonym and
 * per antonym, and tapping a synonym button looks that idiom up. An unknown idiom shows the reason
 * the reply gives. A reply that is not JSON hides the main panel, shows no data and leaves none of
 * the screen's worker threads running.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChengyuActivityTest extends ScreenTest {
	private static String text(ChengyuActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anIdiomShowsItsFieldsAndASynonymButtonLooksItUp() throws Exception {
		ChengyuActivity activity = Robolectric.setupActivity(ChengyuActivity.class);
		((SearchView) activity.findViewById(R.id.sv_cy)).setQuery("一心一意", true);
		api.settle();
		assertEquals("yī xīn yī yì", text(activity, R.id.tv_1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_1).getVisibility());
		// Rows for fields the reply lacks are hidden: rl_7 for the first idiom, rl_9 for the
		// second.
		assertEquals(View.GONE, activity.findViewById(R.id.rl_7).getVisibility());
		LinearLayout synonyms = (LinearLayout) activity.findViewById(R.id.rl_ty);
		// The first idiom has two synonym buttons and one antonym button.
		assertEquals(2, synonyms.getChildCount());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.rl_fy)).getChildCount());

		Button synonym = (Button) synonyms.getChildAt(0);
		assertEquals("全心全意", synonym.getText().toString());
		synonym.performClick();
		api.settle();
		assertEquals("quán xīn quán yì", text(activity, R.id.tv_1));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_9).getVisibility());
		// The button rows are rebuilt on each lookup, so the second idiom's single synonym
		// replaces the first idiom's two instead of being added to them.
		assertEquals(1, synonyms.getChildCount());
	}

	@Test
	public void anUnknownIdiomShowsTheReason() throws Exception {
		ChengyuActivity activity = Robolectric.setupActivity(ChengyuActivity.class);
		((SearchView) activity.findViewById(R.id.sv_cy)).setQuery("不存在的词", true);
		api.settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
		assertEquals("未找到该成语", text(activity, R.id.tv_result));
	}

	@Test
	public void aReplyThatIsNotJsonShowsNoDataAndNoLookupLeavesAThread() throws Exception {
		ChengyuActivity activity = Robolectric.setupActivity(ChengyuActivity.class);
		((SearchView) activity.findViewById(R.id.sv_cy)).setQuery("一心一意", true);
		api.settle();
		// The reply is changed only after the first lookup, so only the second search gets the
		// error page.
		api.answer("/chengyu/query", ERROR_PAGE);
		((SearchView) activity.findViewById(R.id.sv_cy)).setQuery("全心全意", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
		// Zero means every lookup thread of this screen has finished.
		assertEquals(0, workers(ChengyuActivity.class));
	}
}
