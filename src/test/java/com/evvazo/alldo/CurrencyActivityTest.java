/*
 * Checks the currency converter: an amount converts between the two spinner currencies, the
 * exchange button swaps them, and a new screen starts on the pair last used. An empty amount, a
 * reply missing a field and a reply that is not JSON all show no data. When two queries overlap,
 * only the newest reply decides the result.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CurrencyActivityTest extends ScreenTest {
	private static void query(CurrencyActivity activity, String amount) {
		((EditText) activity.findViewById(R.id.et_money)).setText(amount);
		activity.findViewById(R.id.btn_query).performClick();
	}

	private static String result(CurrencyActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
	}

	@Test
	public void convertsSwapsAndRemembersThePair() throws Exception {
		CurrencyActivity activity = Robolectric.setupActivity(CurrencyActivity.class);
		query(activity, "100");
		api.settle();
		// The reply's rate is 0.14: 100 CNY gives 14.00 USD, and the rate is shown to four
		// decimals. startsWith is used because more text follows, and the full text is the failure
		// message.
		assertTrue(result(activity), result(activity).startsWith("100人民币 CNY\n= 14.00美元 USD\n当前汇率：0.1400"));

		// Swapping moves USD (position 1) to the from spinner and CNY (position 0) to the to
		// spinner.
		activity.findViewById(R.id.btn_exchange).performClick();
		Spinner from = (Spinner) activity.findViewById(R.id.sp_from);
		Spinner to = (Spinner) activity.findViewById(R.id.sp_to);
		assertEquals(1, from.getSelectedItemPosition());
		assertEquals(0, to.getSelectedItemPosition());
		query(activity, "14");
		api.settle();
		assertTrue(result(activity), result(activity).startsWith("14美元 USD\n= 100.00人民币 CNY"));

		// A fresh screen starts on the swapped pair, so the choice outlives the activity that made
		// it.
		CurrencyActivity again = Robolectric.setupActivity(CurrencyActivity.class);
		assertEquals(1, ((Spinner) again.findViewById(R.id.sp_from)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) again.findViewById(R.id.sp_to)).getSelectedItemPosition());
	}

	@Test
	public void anEmptyAmountShowsNoData() throws Exception {
		CurrencyActivity activity = Robolectric.setupActivity(CurrencyActivity.class);
		query(activity, "");
		api.settle();
		assertEquals("查询不到相关数据！", result(activity));
	}

	@Test
	public void aReplyMissingAFieldOrNotJsonShowsNoData() throws Exception {
		CurrencyActivity activity = Robolectric.setupActivity(CurrencyActivity.class);
		query(activity, "100");
		api.settle();
		// The reply has an amount but no other fields, so the screen must show no data and keep
		// nothing of the 100 CNY result.
		api.answer("/apistore/currencyservice/currency", "{\"errNum\":0,\"retData\":{\"amount\":\"200\"}}");
		query(activity, "200");
		api.settle();
		assertEquals("查询不到相关数据！", result(activity));

		api.answer("/apistore/currencyservice/currency", ERROR_PAGE);
		query(activity, "300");
		api.settle();
		// The loading panel is hidden even when the reply cannot be read.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		assertEquals("查询不到相关数据！", result(activity));
	}

	@Test
	public void anEarlierQueryThatLandsLateDoesNotReplaceTheNewest() throws Exception {
		CurrencyActivity activity = Robolectric.setupActivity(CurrencyActivity.class);
		// The reply for amount=100 is held back 1500 ms, and the test waits until that request is
		// recorded before sending 200, so the two queries overlap and the late reply must not
		// overwrite the newer one.
		api.slow("amount=100", 1500);
		query(activity, "100");
		idleUntil(() -> api.requests().toString().contains("amount=100"));
		query(activity, "200");
		api.settle();
		assertTrue(result(activity), result(activity).startsWith("200人民币 CNY"));
	}
}
