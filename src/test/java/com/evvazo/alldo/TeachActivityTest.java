/*
 * Opens the robot help screen and checks that its text view starts with the feature-list heading
 * and includes the calculation example.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest {
	@Test
	public void showsTheRobotHelpText() {
		TeachActivity activity = Robolectric.setupActivity(TeachActivity.class);
		String text = ((TextView) activity.findViewById(R.id.tv)).getText().toString();
		assertTrue(text.startsWith("智能机器人有以下功能："));
		assertTrue(text.contains("★ 计算：3乘以5等于多少"));
	}
}
