/*
 * Opens the seat-information dialog with a two-seat JSON string in its "json" extra. It checks
 * that the dialog lists one row per seat, each giving the seat, the fare and the remaining count.
 * A remainNum of -1 must read 未知 instead of a number.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeatInfosDialogTest {
	@Test
	public void listsEachSeatWithPriceAndUnknownForMinusOne() {
		// The second seat's remainNum is -1, the value that must become 未知 rather than a count.
		String json = "{\"seatInfos\":[{\"seat\":\"二等座\",\"seatPrice\":\"553.0\",\"remainNum\":21},"
				+ "{\"seat\":\"无座\",\"seatPrice\":\"553.0\",\"remainNum\":-1}]}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatInfosDialog.class).putExtra("json", json);
		SeatInfosDialog dialog = Robolectric.buildActivity(SeatInfosDialog.class, intent).setup().get();
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv);
		TextView second = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv);
		assertEquals("二等座    票价：553.0    余票：21", first.getText().toString());
		assertEquals("无座    票价：553.0    余票：未知", second.getText().toString());
	}
}
