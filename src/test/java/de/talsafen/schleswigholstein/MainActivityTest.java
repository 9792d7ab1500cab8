/*
 * Checks that the launcher starts the search screen with the search URL and a forced download, and
 * that it finishes itself afterwards.
 */
package de.talsafen.schleswigholstein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensSearchWithSearchUrl() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activity.getString(R.string.searchUrl), next.getStringExtra("link"));
		assertTrue(next.getBooleanExtra("force", false));
		// isFinishing is true only because finish was called in onCreate.
		assertTrue(activity.isFinishing());
	}
}
