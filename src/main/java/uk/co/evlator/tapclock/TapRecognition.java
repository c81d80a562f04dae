package uk.co.evlator.tapclock;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class TapRecognition implements SensorEventListener
{
	/**
	 * A sample past the threshold on one side followed by one on the opposite side is a tap. Two
	 * in a row on the same side is sustained movement. TAP_DETECTED and SUSTAINED_MOVEMENT only
	 * leave when a sample settles within sensitivity, back to AT_REST.
	 */
	private enum TapState
	{
		AT_REST,
		SINGLE_POSITIVE,
		SINGLE_NEGATIVE,
		SUSTAINED_MOVEMENT,
		TAP_DETECTED
	}
	
	// Store the current acceleration values for x, y and z
	private float x, y, z;
	
	// We need some other values to filter out the gravity...
	private float backgroundZ;
	
	// Stores the current state of the tapping
	private TapState state = TapState.AT_REST;
	
	// Maximum time between taps for it to be a multi-tap (in nanoseconds)
	private static final long MULTI_TAP_TIME = 5000000000L;
	
	// Timestamp of the last three taps (0 - oldest; 2 - newest) (in nanoseconds)
	private long[] tapTimestamp = new long[3];
	
	// The sensitivity determines how far the phone needs to be moved before it's considered a tap
	private static float mSensitivity = 0.5F;
	
	// Make sure we don't get a zero single value (no movement)
	private static final float MIN_SENSITIVITY = 0.5F;
	
	// The class that's listening for our taps!
	private TapListener listener;
	
	public interface TapListener
	{
		public void onTap();
		public void onTripleTap();
	}
	
	public void setListener(TapListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Get the current relevant acceleration data (in the z-axis)
		float currentZ = event.values[2];
		
		// Has the phone moved from it's background position?
		if (Math.abs(currentZ - backgroundZ) < mSensitivity)
		{
			state = TapState.AT_REST;
		}
		else if (currentZ > backgroundZ)
		{
			switch (state)
			{
			case AT_REST:
				// Single movement detected!
				state = TapState.SINGLE_POSITIVE;
				break;
			case SINGLE_POSITIVE:
				// More than a single tap
				state = TapState.SUSTAINED_MOVEMENT;
				break;
			case SINGLE_NEGATIVE:
				// Tap has been detected!
				tapDetected(event.timestamp);
				break;
			}
		}
		else
		{
			switch (state)
			{
			case AT_REST:
				// Single movement detected!
				state = TapState.SINGLE_NEGATIVE;
				break;
			case SINGLE_POSITIVE:
				// Tap has been detected!
				tapDetected(event.timestamp);
				break;
			case SINGLE_NEGATIVE:
				// More than a single tap
				state = TapState.SUSTAINED_MOVEMENT;
				break;
			}
		}
		
		// Filter out the gravity
		backgroundZ = (0.7F * backgroundZ) + (0.3F * currentZ);
		
		// Smooth the current acceleration values
        x = (0.7F * x + 0.3F * event.values[0]);
        y = (0.7F * y + 0.3F * event.values[1]);
        z = (0.7F * z + 0.3F * event.values[2]);
	}
	
	private void tapDetected(long timestamp)
	{
		state = TapState.TAP_DETECTED;
		
		// Before the push, [0] is three taps back and [1] two back. Nothing is reported if [0]
		// lies within MULTI_TAP_TIME, so a fourth quick tap does not fire again.
		if ((listener != null) && ((tapTimestamp[0] + MULTI_TAP_TIME) <= timestamp))
		{	
			if ((tapTimestamp[1] + MULTI_TAP_TIME) > timestamp)
			{
				// We have a triple tap - woo!
				listener.onTripleTap();
			}
			else
			{
				listener.onTap();	
			}
		}
				
		// Push the times...
		tapTimestamp[0] = tapTimestamp[1];
		tapTimestamp[1] = tapTimestamp[2];
		tapTimestamp[2] = timestamp;
	}
	
	/**
	 * Static, so it applies to every instance. Values at or below 0.5 are clamped to 0.5.
	 */
	public static void setSensitivity(float sensitivity)
	{
		// Make sure we can't get a zero sensitivity
		if (sensitivity > MIN_SENSITIVITY)
		{
			mSensitivity = sensitivity;
		}
		else
		{
			mSensitivity = MIN_SENSITIVITY;
		}
	}
}
