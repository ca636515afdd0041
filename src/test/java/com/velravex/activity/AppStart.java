package com.velravex.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopws.ShopServer;

/**
 * The app's start, as Android runs it, under Robolectric (see the README; not part of `mvn test`):
 * the web service replacement, ControlApplication, the launcher WelcomeActivity, its 2.5 s splash,
 * then the screen it routes to, printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		try {
			Activity welcome = WelcomeActivityTest.launch();
			Activity screen = Screens.follow(welcome);
			if (screen == null) screen = welcome;
			System.out.println("Screen reached: " + screen.getClass().getSimpleName() + Screens.texts(screen));
		} finally {
			server.stop();
		}
	}
}
