/*
 * Robolectric tests that drive Main through its lifecycle and check its screen text, its checkbox
 * and the ServiceMain starts and stops it asks for. Each test reads those requests from the
 * activity's shadow, which hands back started and stopped service intents one at a time, in order.
 */
package uk.co.evlator.tapclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	private static CheckBox box(Main main)
	{
		return main.findViewById(R.id.toggleBackground);
	}

	private static void assertServiceMain(Intent intent)
	{
		// Only the component class name is compared, so the intent's action or extras play no part
		// in the check.
		assertEquals(ServiceMain.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void openingShowsHelpAndUntickedBoxAndStartsService()
	{
		// setupActivity runs create, start and resume, so one start request is expected by the
		// time it returns.
		Main main = Robolectric.setupActivity(Main.class);
		TextView intro = main.findViewById(R.id.textIntro);
		assertEquals(main.getString(R.string.help_text), intro.getText().toString());
		assertEquals(main.getString(R.string.run_in_background), box(main).getText().toString());
		assertFalse(box(main).isChecked());
		assertServiceMain(shadowOf(main).getNextStartedService());
	}

	@Test
	public void leavingUntickedStopsServiceAndComingBackStartsIt()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Clears the start made during setup, so the later getNextStartedService can only see the
		// start made on coming back.
		shadowOf(controller.get()).clearStartedServices();
		controller.pause().stop();
		assertServiceMain(shadowOf(controller.get()).getNextStoppedService());
		controller.restart().resume();
		assertServiceMain(shadowOf(controller.get()).getNextStartedService());
	}

	@Test
	public void tickedBoxKeepsServiceAndIsRestored()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		box(controller.get()).performClick();
		controller.pause().stop().destroy();
		// Null means no stop was requested even after destroy, so ServiceMain is left running
		// while the box is ticked.
		assertNull(shadowOf(controller.get()).getNextStoppedService());
		// A fresh Main shows the box ticked, so the tick outlives the destroyed activity.
		assertTrue(box(Robolectric.setupActivity(Main.class)).isChecked());
	}
}
