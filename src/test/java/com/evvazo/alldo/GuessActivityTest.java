/*
 * Checks the riddle screen: start fetches a riddle with its answer hidden, the see-answer button
 * shows the answer and hides itself, and next fetches a different riddle with the answer hidden
 * again. A reply that lacks the riddle, or is not JSON, hides the main panel and shows the result
 * panel.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuessActivityTest extends ScreenTest {
	@Test
	public void aRiddleHidesItsAnswerUntilAskedAndNextBringsAnother() throws Exception {
		GuessActivity activity = Robolectric.setupActivity(GuessActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start).getVisibility());
		activity.findViewById(R.id.btn_start).performClick();
		api.settle();
		TextView title = (TextView) activity.findViewById(R.id.tv_Title);
		View answer = activity.findViewById(R.id.tv_Answer);
		String first = title.getText().toString();
		assertFalse(first.isEmpty());
		// The answer stays hidden until the see-answer button is tapped.
		assertEquals(View.GONE, answer.getVisibility());
		activity.findViewById(R.id.btn_seeanswer).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_seeanswer).getVisibility());

		activity.findViewById(R.id.btn_next).performClick();
		api.settle();
		// The new riddle's title must differ from the first, and its answer starts hidden.
		assertFalse(first.equals(title.getText().toString()));
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void aReplyWithoutTheRiddleOrNotJsonShowsNoData() throws Exception {
		GuessActivity activity = Robolectric.setupActivity(GuessActivity.class);
		activity.findViewById(R.id.btn_start).performClick();
		api.settle();
		// This reply carries an answer but no riddle, so it counts as no data.
		api.answer("/myml/c1c/c1c", "{\"Answer\":\"月亮\"}");
		activity.findViewById(R.id.btn_next).performClick();
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());

		api.answer("/myml/c1c/c1c", ERROR_PAGE);
		activity.findViewById(R.id.btn_next).performClick();
		api.settle();
		// The loading panel is hidden even when the reply is not JSON.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
	}
}
