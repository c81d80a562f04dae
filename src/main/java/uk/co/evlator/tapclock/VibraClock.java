package uk.co.evlator.tapclock;

import android.content.Context;
import android.os.Vibrator;

import java.util.Calendar;

public class VibraClock implements TapRecognition.TapListener
{
	private Context context;
	
	public VibraClock(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void onTap()
	{
	}
	
	@Override
	public void onTripleTap()
	{
		// Get the vibrator and calendar
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Calendar calendar = Calendar.getInstance();
		
		// Calculate the number of "buzzes" the watch has to make (ie. 15 minute past x)
		int min = calendar.get(Calendar.MINUTE);
		// Whole quarter-hours past the hour, e.g. minute 37 gives 2. Minutes 0 to 14 give 0, which
		// becomes 4 buzzes.
		int buzzes = min / 15;
		if (buzzes == 0) buzzes = 4;
		
		// Create a vibration pattern to "buzz" for every quarter-hour past the hour, and wait between the buzzes
		long[] buzzLength = new long[buzzes * 2];
		
		for (int i = 0; i < buzzes; i++)
		{
			buzzLength[i * 2] = 500;
			buzzLength[(i * 2) + 1] = 200;
		}
		
		// No wait before the first buzz.
		buzzLength[0] = 0;
		
		// Vibration!
		vibrator.vibrate(buzzLength, -1);
	}
}
