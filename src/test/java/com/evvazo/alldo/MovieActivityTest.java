/*
 * Checks the film search screen. Submitting a city in its SearchView lists that city's films and
 * saves the city under "city" in the "movie" preferences. An unrecognised city shows the reason
 * text and leaves the saved city unchanged. A reply that is not JSON must leave the result view
 * shown and no worker thread running.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MovieActivityTest extends ScreenTest {
	@Test
	public void aCityListsItsFilmsAndIsRememberedButAnUnknownOneShowsTheReason() throws Exception {
		MovieActivity activity = Robolectric.setupActivity(MovieActivity.class);
		SearchView sv = (SearchView) activity.findViewById(R.id.sv);
		sv.setQuery("上海", true);
		api.settle();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		// Position 1 is the second row; getView with a null convertView builds the row fresh from
		// the adapter's data.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("上海影片2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("主演：演员21、演员22", ((TextView) row.findViewById(R.id.tv_showname)).getText().toString());
		assertEquals("上映日期：2026-12-02", ((TextView) row.findViewById(R.id.tv_playdate)).getText().toString());
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("movie", Context.MODE_PRIVATE).getString("city", "");
		assertEquals("上海", saved);

		sv.setQuery("火星", true);
		api.settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
		assertEquals("城市名称错误，请确认", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
		// Read again from preferences: the failed lookup for 火星 must not overwrite the city, so 上海
		// is still expected.
		saved = RuntimeEnvironment.getApplication().getSharedPreferences("movie", Context.MODE_PRIVATE).getString("city", "");
		assertEquals("上海", saved);
	}

	@Test
	public void aReplyThatIsNotJsonShowsNoDataAndNoQueryLeavesAThread() throws Exception {
		api.answer("/onebox/movie/pmovie", ERROR_PAGE);
		MovieActivity activity = Robolectric.setupActivity(MovieActivity.class);
		((SearchView) activity.findViewById(R.id.sv)).setQuery("上海", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
		// workers waits up to about 2 s for threads running MovieActivity's nested classes to end,
		// then counts those still alive. A result of 0 means the failed query left no thread
		// behind.
		assertEquals(0, workers(MovieActivity.class));
	}
}
