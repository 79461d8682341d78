/*
 * Tests the translation screen's two tools. Text in et_from, sent with the translate button, is
 * translated into et_to in the language chosen in sp_to_tra. A word in et_dic, sent with the
 * dictionary button, fills tv_result_dic with each pronunciation's phonetics and meanings. The
 * chosen language must carry over to a new instance, translation failures end in a toast and
 * dictionary failures in a no-data text, and slow earlier replies of either kind must not replace
 * newer ones.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TranslationActivityTest extends ScreenTest {
	/**
	 * Both helpers click without waiting, which lets the race test submit several requests before
	 * any of them is answered.
	 */
	private static void translate(TranslationActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_from)).setText(text);
		activity.findViewById(R.id.btn_query_tra).performClick();
	}

	private static void lookUp(TranslationActivity activity, String word) {
		((EditText) activity.findViewById(R.id.et_dic)).setText(word);
		activity.findViewById(R.id.btn_query_dic).performClick();
	}

	@Test
	public void translatesIntoTheChosenLanguageAndRemembersIt() throws Exception {
		TranslationActivity activity = Robolectric.setupActivity(TranslationActivity.class);
		translate(activity, "你好");
		api.settle();
		assertEquals("hello", ((EditText) activity.findViewById(R.id.et_to)).getText().toString());

		((Spinner) activity.findViewById(R.id.sp_to_tra)).setSelection(3);
		translate(activity, "你好");
		api.settle();
		assertEquals("こんにちは", ((EditText) activity.findViewById(R.id.et_to)).getText().toString());
		// A fresh activity must start with the spinner at 3, so the choice has to be stored beyond
		// the first instance.
		TranslationActivity again = Robolectric.setupActivity(TranslationActivity.class);
		assertEquals(3, ((Spinner) again.findViewById(R.id.sp_to_tra)).getSelectedItemPosition());

		translate(activity, "无法翻译的句子");
		api.settle();
		// A translation with no result is reported by toast. Its text has no exclamation mark,
		// unlike the dictionary's no-data text.
		assertEquals("查询不到相关数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDictionaryShowsPhoneticsAndMeaningsOrNoData() throws Exception {
		TranslationActivity activity = Robolectric.setupActivity(TranslationActivity.class);
		TextView result = (TextView) activity.findViewById(R.id.tv_result_dic);
		lookUp(activity, "hello");
		api.settle();
		assertTrue(result.getText().toString(), result.getText().toString()
				.startsWith("hello  [美][hɛˈlo]  [英][həˈləʊ]\n\nint.\n喂\n你好\n\nn.\n招呼"));
		lookUp(activity, "qwzx");
		api.settle();
		assertEquals("查询不到相关数据！", result.getText().toString());
	}

	@Test
	public void aWordWithTwoPronunciationsShowsBoth() throws Exception {
		// Builds two symbols, each with its own phonetics and one part holding one meaning, and
		// serves them as the dictionary reply for record.
		JSONArray symbols = new JSONArray();
		for (String[] symbol : new String[][] { { "ˈrekərd", "ˈrekɔːd", "n.", "记录" }, { "rɪˈkɔːrd", "rɪˈkɔːd", "v.", "录制" } }) {
			symbols.put(new JSONObject().put("ph_am", symbol[0]).put("ph_en", symbol[1]).put("parts", new JSONArray()
					.put(new JSONObject().put("part", symbol[2]).put("means", new JSONArray().put(symbol[3])))));
		}
		api.answer("/apistore/tranlateservice/dictionary", new JSONObject().put("errNum", 0).put("retData", new JSONObject()
				.put("dict_result", new JSONObject().put("word_name", "record").put("symbols", symbols))).toString());
		TranslationActivity activity = Robolectric.setupActivity(TranslationActivity.class);
		lookUp(activity, "record");
		api.settle();
		// Each symbol gets its own block, headed again by the word and its two phonetics, and the
		// blocks are separated by a blank line.
		assertEquals("record  [美][ˈrekərd]  [英][ˈrekɔːd]\n\nn.\n记录\n\nrecord  [美][rɪˈkɔːrd]  [英][rɪˈkɔːd]\n\nv.\n录制",
				((TextView) activity.findViewById(R.id.tv_result_dic)).getText().toString());
	}

	@Test
	public void repliesThatAreNotJsonShowNoData() throws Exception {
		// Both APIs answer with the error page, so each tool's failure path is checked on one
		// screen.
		api.answer("/apistore/tranlateservice/dictionary", ERROR_PAGE);
		api.answer("/apistore/tranlateservice/translate", ERROR_PAGE);
		TranslationActivity activity = Robolectric.setupActivity(TranslationActivity.class);
		lookUp(activity, "hello");
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading_dic).getVisibility());
		assertEquals("查询不到相关数据！", ((TextView) activity.findViewById(R.id.tv_result_dic)).getText().toString());
		translate(activity, "你好");
		api.settle();
		assertEquals("查询不到相关数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEarlierLookupOrTranslationThatLandsLateDoesNotReplaceTheNewest() throws Exception {
		TranslationActivity activity = Robolectric.setupActivity(TranslationActivity.class);
		// Requests containing query=hello or query=谢谢 are held back 1500 ms, so both are still in
		// flight when the newer book lookup and 你好 translation are sent.
		api.slow("query=hello", 1500);
		api.slow("query=谢谢", 1500);
		lookUp(activity, "hello");
		translate(activity, "谢谢");
		// Waiting until both slow requests are recorded guarantees that they overlap the newer
		// ones.
		idleUntil(() -> api.requests().toString().contains("query=hello") && api.requests().toString().contains("query=谢谢"));
		lookUp(activity, "book");
		translate(activity, "你好");
		api.settle();
		// Each tool must show the answer to its newest request, book and hello, even though the
		// older replies arrive later.
		assertTrue(((TextView) activity.findViewById(R.id.tv_result_dic)).getText().toString().startsWith("book  "));
		assertEquals("hello", ((EditText) activity.findViewById(R.id.et_to)).getText().toString());
	}
}
