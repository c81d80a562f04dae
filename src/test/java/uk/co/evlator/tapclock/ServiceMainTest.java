/*
 * Robolectric tests for ServiceMain. They feed built taps into the shadow sensor manager and read
 * the vibration pattern that results. They also check how ServiceMain registers its listener,
 * refuses binding and reacts to low memory. The time of day is chosen by shifting the default time
 * zone, and restoreTimeZone puts it back after each test.
 */
package uk.co.evlator.tapclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.evlator.tapclock.TapRecognitionTest.tap;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest
{
	private final TimeZone timeZone = TimeZone.getDefault();
	private final Context application = RuntimeEnvironment.getApplication();
	/**
	 * The initializer below runs for every test instance after these fields, so each test starts
	 * with an accelerometer registered.
	 */
	private final ShadowSensorManager sensors = shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE));
	{
		sensors.addSensor(TapRecognitionTest.ACCELEROMETER);
	}

	@After
	public void restoreTimeZone()
	{
		TimeZone.setDefault(timeZone);
	}

	/** Three taps a second apart, at the given minute of the hour, set through the time zone. */
	private long[] buzzesForThreeTapsAt(int minute, int second)
	{
		// The current minute of the hour in UTC, taken from epoch milliseconds.
		long minuteNow = System.currentTimeMillis() / 60000 % 60;
		// The offset moves local time onto the wanted minute: at UTC minute 50, asking for 37
		// gives (37 - 50 + 60) % 60 = 47, so GMT+00:47 reads minute 37. second only sets the
		// reading timestamps, not the clock.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (minute - minuteNow + 60) % 60)));
		// Taps at second, second + 1 and second + 2 with amplitude 2, close enough together to
		// count as a triple tap.
		for (int i = 0; i < 3; i++) tap(sensors::sendSensorEventToListeners, second + i, 2);
		// Returns only the last pattern, so each call sees the vibration its own taps caused.
		return shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	@Test
	public void threeTapsBuzzTheQuarterHoursThroughTheServiceThatMainStarts()
	{
		Main main = Robolectric.setupActivity(Main.class);
		// Uses the very intent Main queued, so the service is started the way Main asks for it.
		Robolectric.buildService(ServiceMain.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// Vibrator patterns alternate off and on durations, starting with a delay. Minute 37
		// yields one 200 ms buzz, and minute 7 yields four, each after a 500 ms gap.
		assertArrayEquals(new long[] {0, 200, 500, 200}, buzzesForThreeTapsAt(37, 20));
		assertArrayEquals(new long[] {0, 200, 500, 200, 500, 200, 500, 200}, buzzesForThreeTapsAt(7, 30));
	}

	@Test
	public void startedAgainKeepsOneListenerAndDestroyedUnregistersIt()
	{
		ServiceController<ServiceMain> service = Robolectric.buildService(ServiceMain.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		// Two starts on one instance must leave only a single listener registered.
		assertEquals(1, sensors.getListeners().size());
		service.destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void lowMemoryStopsItAndItCannotBeBound()
	{
		ServiceMain service = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1).get();
		// Null from onBind means the service can only be started, not bound.
		assertNull(service.onBind(new Intent()));
		service.onLowMemory();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
