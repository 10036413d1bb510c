/*
 * Starts the picture HTTP service on its fixed port before each test and stops it after. waitFor
 * lets a test keep the main looper running until the service's answers have had their effect.
 */
package com.example.talsazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import picturestub.PictureService;

/**
 * Runs the stubs/ picture service on the port that the app's setting names, around each test.
 */
public class PictureServiceRule extends ExternalResource {

	PictureService service;

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	void start() throws Exception {
		// The folder path is relative, so it resolves against the working directory, and tests
		// must run from the project root to find the pictures.
		service = PictureService.start(PictureService.PORT, new File("stubs/pictures"));
	}

	void stop() {
		// The null check and the reset let stop() run twice, for example when a test stops the
		// service itself before after() runs.
		if (service != null)
			service.stop();
		service = null;
	}

	/** Runs the main looper, as the phone would, until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-thread tasks due within 20 ms of looper time, and the sleep below
			// gives background threads real time to finish network work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}
}
