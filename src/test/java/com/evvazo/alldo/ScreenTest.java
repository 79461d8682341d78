package com.evvazo.alldo;

import com.evvazo.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

	@After
	public void stopApi() {
		api.stop();
	}
}
