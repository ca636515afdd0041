/*
 * Drives player class a through a listener that records each callback as a string, then checks the
 * order of start, progress, pause, resume and end events. Robolectric's AudioTrack plays nothing,
 * so playOut finds the player's AudioTrack by reflection and feeds it the events native code would
 * post, idling the main looper after each one. await polls the shared event list, letting tests
 * wait on callbacks that may come from other threads.
 */
package com.baidu.speechsynthesizer.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Synchronized because callbacks may append from the player's threads while the test thread
	 * reads. One list is shared by every player a test builds.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final c_2 listener = new c_2() {
		public void a(b player) {
			events.add("start");
		}

		public void a(b player, int percent) {
			events.add("progress " + percent);
		}

		public void b(b player) {
			events.add("pause");
		}

		public void c(b player) {
			events.add("resume");
		}

		public void d(b player) {
			events.add("end");
		}
	};

	/** A player of one second of 8000 Hz PCM, given in ten chunks and ended. */
	private a player() {
		// Ten chunks of 1600 bytes add up to the 16000 bytes passed to setTotal; end() marks the
		// data complete.
		com.baidu.speechsynthesizer.data.a data = new com.baidu.speechsynthesizer.data.a();
		for (int k = 0; k < 10; k++) {
			data.add(new byte[1600]);
		}
		data.setTotal(16000);
		data.end();
		com.baidu.speechsynthesizer.a.a info = new com.baidu.speechsynthesizer.a.a();
		info.a().put("sample_rate", "1");
		return new a(data, info, listener);
	}

	private void await(String event) throws InterruptedException {
		// Polls at most 300 times with 10 ms sleeps, about three seconds, before the assertion
		// reports the events seen so far.
		for (int k = 0; k < 300 && !events.contains(event); k++) {
			Thread.sleep(10);
		}
		assertTrue(events + " lacks " + event, events.contains(event));
	}

	/**
	 * Stands in for the audio hardware, which Robolectric's AudioTrack lacks: reports each 200 ms
	 * played (event 4) for a second and a half, then the end marker reached (event 3).
	 */
	private void playOut(a player) throws Exception {
		AudioTrack track = null;
		// Takes the player's AudioTrack-typed field, whatever its name; if there were several, the
		// last one found would win.
		for (Field f : a.class.getDeclaredFields()) {
			if (f.getType() == AudioTrack.class) {
				f.setAccessible(true);
				track = (AudioTrack) f.get(player);
			}
		}
		for (int k = 0; k < 8; k++) {
			trackEvent(track, 4);
			Thread.sleep(30);
		}
		// Waiting for progress 100 before event 3 keeps the end marker from overtaking the
		// progress reports.
		await("progress 100");
		trackEvent(track, 3);
	}

	private void trackEvent(AudioTrack track, int what) {
		// Calls AudioTrack's private static postEventFromNative with a weak reference to the
		// track, the way the native layer delivers events. It then idles the main looper so the
		// queued event is handled before this returns.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
				ClassParameter.from(int.class, what), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsWithProgressAndEndsAfterTheData() throws Exception {
		a player = player();
		player.a();
		await("start");
		playOut(player);

		assertEquals("start", events.get(0));
		assertTrue(events.toString(), events.contains("progress 20"));
		assertEquals("end", events.get(events.size() - 1));
	}

	@Test
	public void pauseAndResumeAreReported() throws Exception {
		a player = player();
		player.a();
		await("start");
		player.b();
		player.a();
		playOut(player);

		// indexOf gives -1 for a missing event, so this assertion also fails when resume never
		// arrived.
		assertTrue(events.toString(), events.indexOf("pause") < events.indexOf("resume"));
		// Greater than 0 means pause was recorded and came after the first event, start.
		assertTrue(events.toString(), events.indexOf("pause") > 0);
		assertEquals("end", events.get(events.size() - 1));
	}

	@Test
	public void stopNotifiesOnceAndAgainIsNoOp() throws Exception {
		// This player never started. Its events land in the same list, so the single end counted
		// below must come from one stop only.
		player().a(true); // a stop before any start
		a player = player();
		player.a();
		await("start");
		player.a(true);
		player.a(true);

		assertEquals("end", events.get(events.size() - 1));
		// One stop on an unstarted player plus two stops on the started one still leave exactly
		// one end.
		assertEquals(1, Collections.frequency(events, "end"));
	}

	@Test
	public void stopWithoutNotifyingIsQuiet() throws Exception {
		a player = player();
		player.a();
		await("start");
		// After a(false), the later a(true) adds no end either.
		player.a(false);
		player.a(true);

		assertFalse(events.toString(), events.contains("end"));
	}
}
