package com.velravex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.moquette.broker.Server;
import shopws.ShopServer;

/**
 * The app's start, as Android runs it, under Robolectric (see the README; not part of `mvn test`):
 * the web service replacement and the push broker, ControlApplication, the launcher WelcomeActivity,
 * its 2.5 s splash, then the screen it routes to, printed with the texts it shows, and the push
 * service it starts, connected to the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		Server broker = PushBroker.start();
		// a phone has an ANDROID_ID, the push topic; Robolectric's is unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
		try {
			Activity welcome = WelcomeActivityTest.launch();
			Intent push = shadowOf(welcome.getApplication()).getNextStartedService();
			if (push != null) Robolectric.buildService(PushService.class, push).create();
			Activity screen = Screens.follow(welcome);
			if (screen == null) screen = welcome;
			System.out.println("Screen reached: " + screen.getClass().getSimpleName() + Screens.texts(screen));
			Screens.idle(1000);
			System.out.println("Push clients connected: " + broker.listConnectedClients().size());
		} finally {
			broker.stopServer();
			server.stop();
		}
	}
}
