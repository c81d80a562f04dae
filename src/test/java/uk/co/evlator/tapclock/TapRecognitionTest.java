/*
 * Unit tests for TapRecognition that feed it built accelerometer events and count the onTap and
 * onTripleTap calls it makes back to this test, which is its listener. ServiceMainTest reuses the
 * static reading and tap helpers. Because sensitivity is static, each test ends by putting it back
 * to 0.5.
 */
package uk.co.evlator.tapclock;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TapRecognitionTest implements TapRecognition.TapListener
{
	static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** A reading of a phone standing upright (gravity on y) moved by z. */
	static SensorEvent reading(double seconds, float z)
	{
		return SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER)
				.setValues(new float[] {0, 9.81F, z}).setTimestamp((long) (seconds * 1e9)).build();
	}

	/** A tap at the given second: a jolt out by the amplitude, back past rest, then rest. */
	static void tap(Consumer<SensorEvent> sensor, double seconds, float amplitude)
	{
		// Each tap spans 40 ms, with readings at +0, +0.02 and +0.04 seconds.
		float[] zs = {amplitude, -amplitude, 0};
		for (int i = 0; i < zs.length; i++) sensor.accept(reading(seconds + i * 0.02, zs[i]));
	}

	private int taps, tripleTaps;
	private final TapRecognition recognition = new TapRecognition();
	private final Consumer<SensorEvent> sensor = recognition::onSensorChanged;
	{
		// Runs on construction, so the listener is set before any test method feeds readings.
		recognition.setListener(this);
	}

	public void onTap() { taps++; }
	public void onTripleTap() { tripleTaps++; }

	private void assertCounts(int expectedTaps, int expectedTripleTaps)
	{
		assertEquals("taps", expectedTaps, taps);
		assertEquals("triple taps", expectedTripleTaps, tripleTaps);
	}

	@After
	public void resetSensitivity()
	{
		// Without this reset, a changed sensitivity would carry into later tests in the same run.
		TapRecognition.setSensitivity(0.5F);
	}

	@Test
	public void threeQuickTapsMakeOneTripleTapAndAFourthNothing()
	{
		// Taps at seconds 20, 21, 22 and 23 are expected to give two single taps and one triple
		// tap.
		for (int second = 20; second < 24; second++) tap(sensor, second, 2);
		assertCounts(2, 1);
	}

	@Test
	public void tapsMoreThanFiveSecondsApartAreSingleTaps()
	{
		// Taps at seconds 20, 26, 32 and 38, six seconds apart.
		for (int second = 20; second < 40; second += 6) tap(sensor, second, 2);
		assertCounts(4, 0);
	}

	@Test
	public void twoReadingsOnTheSameSideAreNoTap()
	{
		// Two positive readings in a row come before a tap that starts negative, and the whole
		// sequence is expected to count as nothing.
		sensor.accept(reading(20, 2));
		sensor.accept(reading(20.02, 3));
		tap(sensor, 20.04, -2);
		assertCounts(0, 0);
	}

	@Test
	public void movementWithinSensitivityIsNoTap()
	{
		// Sensitivity is changed before each tap, since the static setting applies to readings
		// that come after it.
		TapRecognition.setSensitivity(3);
		tap(sensor, 20, 2);
		TapRecognition.setSensitivity(0.2F);
		// Amplitude 0.4 under sensitivity 0.2 is also expected to register nothing.
		tap(sensor, 30, 0.4F);
		assertCounts(0, 0);
	}
}
