/*
 * Feeds accelerometer readings into a TapRecognition listener, whose tap callbacks go to a
 * VibraClock. Setup runs once per service instance, on the first start command; later starts reuse
 * it. onDestroy unregisters the listener and drops both references, and low memory stops the
 * service.
 */
package uk.co.evlator.tapclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

public class ServiceMain extends Service
{
	private SensorManager mSensorManager;
    private Sensor mAccelerometer;    
    
    private TapRecognition mAcceleroListener;
    
    private VibraClock mVibraClock;
    
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
		// Each start command, including the one sent on every activity resume, arrives here, so
		// this guard keeps a second sensor listener from being registered.
		if (mAcceleroListener == null)
		{
			// Hook into the sensors
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			// Create the accelerometer listener
			mAcceleroListener = new TapRecognition();
			
			// Create the vibra-clock app
			mVibraClock = new VibraClock(this);
			mAcceleroListener.setListener(mVibraClock);
			
			mSensorManager.registerListener(mAcceleroListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		
		// START_STICKY asks the system to recreate the service if it is killed; the intent, which
		// may then be null, is never read.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		// Unregister the sensor listener
		mSensorManager.unregisterListener(mAcceleroListener);
		
		// Make sure we're losing references to the listeners
		mAcceleroListener = null;
		mVibraClock = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		// Stop the service
		stopSelf();
	}
}
