/*
 * Clicks each pay button of GameActivity once and pumps the main looper until the activity has
 * heard one result per button, then takes it through pause, stop and destroy.
 */
package com.lanreLio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/** Runs the example game screen under Robolectric, with the pay-server stand-in: mvn test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		PayServer.start();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		ViewGroup screen = (ViewGroup) game.findViewById(android.R.id.content);
		ViewGroup buttons = (ViewGroup) screen.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++)
			buttons.getChildAt(i).performClick();
		// Each round idles the main looper, where answers arrive, then sleeps 10 ms. The 500
		// rounds cap the wait near five seconds, and running out does not fail the run.
		for (int i = 0; i < 500 && game.resultsHeard < buttons.getChildCount(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();
	}
}
