package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvazo.standin.ApiStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.Callable;

/** Base of the screen tests: each runs with the web-API stand-in as the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/** What a server in trouble may send in place of JSON. */
	protected static final String ERROR_PAGE = "<html><body>502 Bad Gateway</body></html>";

	protected ApiStandIn api;

	@Before
	public void startApi() throws Exception {
		api = ApiStandIn.start();
	}

	/** Runs the main looper until the condition holds, for at most about 15 s. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * The options menu the action bar made through the screen's onCreateOptionsMenu (Robolectric's
	 * getOptionsMenu sees only menus that reach Activity's own method).
	 */
	protected static Menu optionsMenu(Activity activity) {
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** Live threads running the screen's own code, such as its request workers; after 2 s of waiting. */
	protected static int workers(Class<?> screen) throws Exception {
		Callable<Integer> count = () -> {
			int n = 0;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith(screen.getName() + "$") && thread.getKey() != Thread.currentThread()) {
						n++;
						break;
					}
				}
			}
			return n;
		};
		for (int i = 0; i < 100 && count.call() > 0; i++) {
			Thread.sleep(20);
		}
		return count.call();
	}

	/** A joke API's page of count jokes numbered from first, as it answers; picture jokes carry a URL. */
	protected static String jokes(String kind, int first, int count) throws Exception {
		JSONArray data = new JSONArray();
		for (int n = first; n < first + count; n++) {
			data.put(new JSONObject().put("content", kind + n).put("updatetime", "2026-12-16 08:00:00")
					.put("url", "http://img.juhe.cn/joke/" + n + ".gif"));
		}
		return new JSONObject().put("error_code", 0).put("reason", "Success").put("result", new JSONObject().put("data", data)).toString();
	}

	/**
	 * On a paging joke screen whose API is at path, a page shorter than 20 ends the list, a broken page stops paging, and the screen leaves no
	 * thread running once it is closed.
	 */
	protected void shortAndBrokenPages(Class<? extends Activity> screen, String path, String kind) throws Exception {
		int timers = timers();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		Activity activity = controller.get();
		api.settle();
		TextView tv = (TextView) activity.findViewById(R.id.tv);
		Button pre = (Button) activity.findViewById(R.id.btn_pre);
		Button next = (Button) activity.findViewById(R.id.btn_next);
		for (int i = 2; i <= 20; i++) {
			next.performClick();
		}
		api.answer(path, jokes(kind, 21, 3));
		next.performClick();
		api.settle();
		next.performClick();
		next.performClick();
		assertEquals(kind + "23", tv.getText().toString());
		next.performClick();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

		api.answer(path, ERROR_PAGE);
		pre.performClick();
		pre.performClick();
		pre.performClick();
		api.settle();
		assertEquals("网速不给力哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(next.isEnabled());
		assertEquals(0, workers(screen));
		controller.pause().stop().destroy();
		idleUntil(() -> timers() == timers);
		assertEquals(timers, timers());
	}

	/** Live timer threads. */
	protected static int timers() {
		int n = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			n += thread.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	@After
	public void stopApi() {
		api.stop();
	}
}
