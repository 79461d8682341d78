package com.evvazo.alldo;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;

import com.evvazo.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

/** Base of the screen tests: each runs with the web-API stand-in as the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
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

	@After
	public void stopApi() {
		api.stop();
	}
}
