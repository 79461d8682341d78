package com.evvazo.standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * STAND-IN host, not part of the app: the start command. It does the host's part in Robolectric:
 * with the web-API stand-in running, it starts the screen named by -Dscreen the way Android does,
 * from an Intent carrying every -Dextra.NAME=VALUE as a string extra, waits for its background
 * work, then prints the action-bar title and the text of every shown TextView and Button, and,
 * with -Dpng=FILE, saves the window drawn in native graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
	@Test
	public void start() throws Exception {
		ApiStandIn api = ApiStandIn.start();
		try {
			String screen = System.getProperty("screen", "PhoneActivity");
			Intent intent = new Intent();
			intent.setClassName("com.evvazo.alldo", "com.evvazo.alldo." + screen);
			for (String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith("extra.")) {
					intent.putExtra(key.substring(6), System.getProperty(key));
				}
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			api.settle();
			CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
			System.out.println("== " + screen + ": " + title);
			View root = activity.getWindow().getDecorView();
			print(root);
			String png = System.getProperty("png");
			if (png != null) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(png);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("== saved " + png);
			}
		} finally {
			api.stop();
		}
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
