/*
 * Checks the gallery's two screens: the list pages through a set ten entries at a time and opens
 * the viewer for an entry, and the viewer pages through the set's pictures, saves one to the
 * pictures folder and sets one as wallpaper. Taps go through tap, which moves the main looper on a
 * second so the double-tap guard lets each one through. After each fetch the test calls api.settle
 * before it reads the screen. RecordingWallpaper takes the place of the wallpaper service, so a
 * test can read the picture it was given or make the call throw.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvazo.utils.AllUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BeautyActivityTest extends ScreenTest {
	/**
	 * The device's wallpaper service, recording the picture it is given (Robolectric 4.18.1's own
	 * shadow of it can't load on SDK 35).
	 */
	@Implements(WallpaperManager.class)
	public static class RecordingWallpaper {
		/**
		 * The last picture given to setBitmap, read by the test after it taps the wallpaper
		 * button.
		 */
		static Bitmap wallpaper;
		/**
		 * When true, setBitmap throws IOException the way a failing service would; the test that
		 * sets it clears it again in a finally block.
		 */
		static boolean broken;

		@Implementation
		protected void setBitmap(Bitmap bitmap) throws IOException {
			if (broken) {
				throw new IOException("wallpaper service gone");
			}
			wallpaper = bitmap;
		}
	}

	/** The double-tap guard remembers the last tap of an earlier test, on a clock that starts again. */
	@Before
	public void forgetTheLastTap() {
		// isFastClick counts a tap as fast when time >= lastClickTime and the gap is under 800 ms;
		// with -1000, a tap at elapsed time 0 has a gap of 1000, so the first tap passes.
		ReflectionHelpers.setStaticField(AllUtils.class, "lastClickTime", -1000L);
	}

	/** A tap a second after the last, so the double-tap guard lets it through. */
	private static void tap(android.app.Activity activity, int id) {
		// One second is more than the 800 ms guard, so a tap after it is never taken as a double
		// tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.findViewById(id).performClick();
	}

	private static String page(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_page)).getText().toString();
	}

	@Test
	public void theListPagesAndAnEntryOpensTheViewer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyListActivity.class).putExtra("id", "5");
		BeautyListActivity activity = Robolectric.buildActivity(BeautyListActivity.class, intent).setup().get();
		api.settle();
		assertEquals("1/3", page(activity));
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// Each request asks for rows=10, so the first page holds ten entries and the third, last
		// page holds the five left over.
		assertEquals(10, lv.getAdapter().getCount());
		tap(activity, R.id.btn_next);
		api.settle();
		tap(activity, R.id.btn_next);
		api.settle();
		assertEquals("3/3", page(activity));
		assertEquals(5, lv.getAdapter().getCount());
		// Next on the last page makes no request and only shows a toast, so nothing needs settling
		// before the toast is checked.
		tap(activity, R.id.btn_next);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		tap(activity, R.id.btn_pre);
		api.settle();
		assertEquals("2/3", page(activity));
		// Requests are recorded as host, path and query without the scheme; going back to page two
		// fetches it again with page=2.
		assertTrue(api.requests().contains("www.tngou.net/tnfs/api/list?id=5&page=2&rows=10"));

		// The first row of page two opens the viewer with that entry's id as the "id" extra.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BeautyPicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5011", next.getStringExtra("id"));
	}

	@Test
	@Config(shadows = RecordingWallpaper.class)
	public void theViewerPagesSavesAndSetsTheWallpaper() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyPicActivity.class).putExtra("id", "5011");
		BeautyPicActivity activity = Robolectric.buildActivity(BeautyPicActivity.class, intent).setup().get();
		api.settle();
		assertEquals("1/3", page(activity));
		// The viewer fetches each picture of the set when it shows it: pic1 on the first page,
		// pic2 after next.
		assertTrue(api.requests().contains("tnfs.tngou.net/image/ext/5011/pic1.jpg?"));
		tap(activity, R.id.btn_next);
		api.settle();
		assertEquals("2/3", page(activity));
		assertTrue(api.requests().contains("tnfs.tngou.net/image/ext/5011/pic2.jpg?"));

		tap(activity, R.id.btn_save);
		// The saved file is named from the set id followed by the picture number: "5011" and
		// picture 2 give 50112.jpg.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "50112.jpg");
		assertTrue(saved.length() > 0);
		// The media scanner request is the first broadcast the application sends in this test.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals("保存图片到手机相册！", ShadowToast.getTextOfLatestToast());

		tap(activity, R.id.btn_pic);
		assertNotNull(RecordingWallpaper.wallpaper);
		assertEquals("设置手机壁纸完成！", ShadowToast.getTextOfLatestToast());
		// Setting the wallpaper leaves the picture panel on screen.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
	}

	@Test
	@Config(shadows = RecordingWallpaper.class)
	public void aFailedWallpaperIsNotReportedAsSet() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyPicActivity.class).putExtra("id", "5011");
		BeautyPicActivity activity = Robolectric.buildActivity(BeautyPicActivity.class, intent).setup().get();
		api.settle();
		RecordingWallpaper.broken = true;
		try {
			tap(activity, R.id.btn_pic);
		} finally {
			RecordingWallpaper.broken = false;
		}
		// Only checks that the success message is absent, whatever else the screen shows on
		// failure.
		assertFalse("设置手机壁纸完成！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aReplyThatIsNotJsonOrLacksThePicturesShowsNoData() throws Exception {
		// The list path answers with an error page, so the list screen must drop its loading panel
		// and show the result panel.
		api.answer("/tnfs/api/list", ERROR_PAGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyListActivity.class).putExtra("id", "5");
		BeautyListActivity list = Robolectric.buildActivity(BeautyListActivity.class, intent).setup().get();
		api.settle();
		assertEquals(View.GONE, list.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_result).getVisibility());

		api.answer("/tnfs/api/show", ERROR_PAGE);
		intent = new Intent(RuntimeEnvironment.getApplication(), BeautyPicActivity.class).putExtra("id", "5011");
		BeautyPicActivity viewer = Robolectric.buildActivity(BeautyPicActivity.class, intent).setup().get();
		api.settle();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_result).getVisibility());
		// Valid JSON with a status and a size but no pictures still counts as no data.
		api.answer("/tnfs/api/show", "{\"status\":true,\"id\":5011,\"size\":3}");
		// A new viewer is built from the same intent so that it fetches again and gets the new
		// reply.
		viewer = Robolectric.buildActivity(BeautyPicActivity.class, intent).setup().get();
		api.settle();
		assertEquals("查询不到相关数据！", ((TextView) viewer.findViewById(R.id.tv_result)).getText().toString());
	}
}
