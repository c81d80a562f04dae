package uk.co.evlator.tapclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

public class Main extends Activity
{
	// Shared preferences key for whether the service should run in the background
	private static final String PREF_BACKGROUND = "runInBackground";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Per-activity preferences. On first run there is no stored value, so the checkbox starts
        // unchecked.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        CheckBox runInBackgroundButton = findViewById(R.id.toggleBackground);
        runInBackgroundButton.setChecked(preferences.getBoolean(PREF_BACKGROUND, false));
        
        // Start the service
        Intent serviceIntent = new Intent(this, ServiceMain.class);
        startService(serviceIntent);
    }
    
    @Override
    public void onPause()
    {
    	// Stop the service unless the user wants it to run in the background
    	CheckBox runInBackgroundButton = findViewById(R.id.toggleBackground);
        
        // Leaving the activity stops the service unless the box is ticked. onResume starts it
        // again either way.
        if (runInBackgroundButton.isChecked() == false)
        {
        	// Stop the service
            Intent serviceIntent = new Intent(this, ServiceMain.class);
            stopService(serviceIntent);
        }
        
        // Save the background setting if it has changed
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        
        // Only writes when the choice differs from the stored one, so most pauses do no commit.
        if (runInBackgroundButton.isChecked() != preferences.getBoolean(PREF_BACKGROUND, false))
        {
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.putBoolean(PREF_BACKGROUND, runInBackgroundButton.isChecked());
        	editor.commit();
        }
        
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Start the service
        Intent serviceIntent = new Intent(this, ServiceMain.class);
        // Starting a service that is already running just delivers another onStartCommand.
        // ServiceMain guards against registering twice.
        startService(serviceIntent);
    }
}
