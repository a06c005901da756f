/*
 * Polls a condition for up to 15 seconds. It drains the Robolectric main looper before each check
 * so results posted there by background threads are delivered, and throws AssertionError on
 * timeout.
 */
package com.pelnetia.rutracker.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

// Ожидание ответа заменителей: потоки активностей отдают результат через главный поток
class Wait {
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
