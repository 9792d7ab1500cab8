/*
 * Drives the app from its launcher without a device: MainActivity runs, the screen it starts is
 * opened through Screens.open, which waits for that screen's download, and the resulting list is
 * printed row by row.
 */
package de.talsafen.schleswigholstein;

import static de.talsafen.schleswigholstein.Screens.row;
import static de.talsafen.schleswigholstein.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=AppRunner, outside the default test run): starts
 * the content stand-in and the launcher activity, follows it to the list and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// The started class is read from the intent's component, so the runner follows wherever
		// the launcher points.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Screens.open(screen, next);

		System.out.println(activity.getTitle() + ": " + screen.getSimpleName() + " " + next.getStringExtra("link"));
		ListView list = (ListView) activity.findViewById(R.id.search_listview);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			// Each line prints the postcode, name and title of one row.
			System.out.println("  " + text(row, R.id.txt_zipcode) + "  " + text(row, R.id.txt_name) + " (" + text(row, R.id.txt_title) + ")");
		}
		// The notice button's text is printed only when its layout is visible, as after an empty
		// or failed download.
		if (activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility() == View.VISIBLE) {
			System.out.println("  " + text(activity.findViewById(R.id.LinearLayout_no_lawer), R.id.btn_no_lawer));
		}
	}
}
