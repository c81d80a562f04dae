/*
 * Replays a script of user actions and accelerometer readings against Main and ServiceMain,
 * printing what a user would see and feel. run reads the file line by line. Lifecycle words move
 * the activity controller, and numeric lines go to the sensor manager's listeners. After every
 * action that is not a reading, carryOut drains the queued service stops and starts, so that a
 * single ServiceController follows them. The main, service and startId fields carry this state
 * from line to line, and service is null whenever ServiceMain is not running.
 */
package uk.co.evlator.tapclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the phone: it does the host's part that Android does on a device and no more. It
 * opens Main, carries out the service starts and stops that Main asks for, delivers the
 * accelerometer readings and user actions read from the file named by -Dreadings, and prints
 * the screen, each vibration and whether ServiceMain runs. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
	private final Application application = RuntimeEnvironment.getApplication();
	private final Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
	/**
	 * Added to the sensor manager in run before anything is opened, so listeners can be registered
	 * against it.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<Main> main;
	private ServiceController<ServiceMain> service;
	/**
	 * Rises by one for every start carried out, so each onStartCommand gets a distinct start id.
	 */
	private int startId;

	@Test
	public void run() throws Exception
	{
		SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		open();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("readings"))))
		{
			// Trimming first stops leading spaces from making an empty first word. A blank line
			// still yields one empty word, which falls to the default branch and is printed as not
			// understood.
			String[] words = line.trim().split("\\s+");
			switch (words[0])
			{
			case "tick": main.get().findViewById(R.id.toggleBackground).performClick(); break;
			case "leave": main.pause().stop(); break;
			case "back": main.restart().resume(); break;
			case "close": main.pause().stop().destroy(); break;
			// open already calls carryOut itself, so continue skips the second call after the
			// switch.
			case "open": open(); continue;
			// Only delivered to a running service; if it makes the service stop itself, carryOut
			// notices through isStoppedBySelf.
			case "low-memory": if (service != null) service.get().onLowMemory(); break;
			default:
				SensorEvent reading = reading(words);
				if (reading == null)
				{
					System.out.println("not understood: " + line);
					continue;
				}
				// The pattern is compared by reference, so any new vibrate call with a new array
				// is printed, even one with the same values.
				long[] before = shadowOf(vibrator).getPattern();
				shadowOf(sensors).sendSensorEventToListeners(reading);
				long[] pattern = shadowOf(vibrator).getPattern();
				if (pattern != before) System.out.println(words[0] + " s: vibrates " + Arrays.toString(pattern));
				continue;
			}
			carryOut(words[0]);
		}
	}

	/** An accelerometer reading from "seconds x y z", or null if the line is none. */
	private SensorEvent reading(String[] words)
	{
		try
		{
			float[] values = {Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])};
			// Seconds become the nanosecond timestamp a SensorEvent carries: 1.5 gives 1500000000.
			long timestamp = (long) (Double.parseDouble(words[0]) * 1e9);
			// Parsing happens first, so a line with fewer than four words fails on the caught
			// index exception. A line with more words parses but gives null.
			return words.length == 4 ? SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).setTimestamp(timestamp).build() : null;
		}
		catch (RuntimeException notANumber)
		{
			return null;
		}
	}

	private void open()
	{
		// Builds a new Main through create, start and resume, replacing any earlier controller.
		main = Robolectric.buildActivity(Main.class).setup();
		CheckBox box = main.get().findViewById(R.id.toggleBackground);
		System.out.println(((TextView) main.get().findViewById(R.id.textIntro)).getText());
		System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
		// The starts Main made during setup wait on the application shadow until carryOut takes
		// them.
		carryOut("open");
	}

	/** Does what Main and ServiceMain asked of the system after an action: stop, then start services. */
	private void carryOut(String action)
	{
		boolean stopped = false;
		while (shadowOf(application).getNextStoppedService() != null) stopped = true;
		// A service that stopped itself, for instance after low-memory, is torn down the same way.
		if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf()))
		{
			service.destroy();
			service = null;
		}
		// The first start after a stop creates a new ServiceController from that intent. Later
		// starts only deliver onStartCommand to the existing instance.
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null;)
		{
			if (service == null) service = Robolectric.buildService(ServiceMain.class, intent).create();
			service.startCommand(0, ++startId);
		}
		System.out.println(action + ": ServiceMain " + (service == null ? "stopped" : "runs"));
	}
}
