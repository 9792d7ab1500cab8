/*
 * Opens the menu screen for several links and checks the button titles and what a tap on a button
 * starts. The fixed menu and three downloaded menus cover a page entry, a submenu entry, an entry
 * of another type and a menu without content.
 */
package de.talsafen.schleswigholstein;

import static de.talsafen.schleswigholstein.Screens.row;
import static de.talsafen.schleswigholstein.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private MenuActivity open(String link) throws Exception {
		return Screens.open(MenuActivity.class, new Intent().putExtra("link", link));
	}

	/** Taps the button of a row and returns the screen that it opens. */
	private static Intent tap(MenuActivity activity, int position) {
		// Clicks the button inside the row rather than the row, since the button carries the
		// menu's listener.
		row((ListView) activity.findViewById(R.id.menu_listview), position).findViewById(R.id.btn_pocketlaw).performClick();
		// Null when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String title(MenuActivity activity, int position) {
		return text(row((ListView) activity.findViewById(R.id.menu_listview), position), R.id.btn_pocketlaw);
	}

	@Test
	public void infoMenuListsFixedEntries() throws Exception {
		MenuActivity activity = open("pocketlaw-menu");

		// Counted through the adapter that the activity keeps in its field.
		assertEquals(3, activity.adapter.getCount());
		assertEquals("Steuertipps", title(activity, 0));
		assertEquals("F\u00fcr Steuerberater", title(activity, 1));
		assertEquals("\u00dcber diese App", title(activity, 2));

		Intent next = tap(activity, 0);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// The first fixed entry opens the downloaded menu.
		assertEquals("schleswigholstein--menu", next.getStringExtra("link"));
	}

	@Test
	public void downloadedMenuOpensPagesAndSubmenus() throws Exception {
		MenuActivity activity = open("schleswigholstein--menu");

		assertEquals(2, activity.adapter.getCount());
		assertEquals("Fristen f\u00fcr die Steuererkl\u00e4rung", title(activity, 0));
		Intent page = tap(activity, 0);
		// A page entry opens ContentViewActivity and a submenu entry another MenuActivity, each
		// with the entry's own link.
		assertEquals(ContentViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("steuertipps-fristen", page.getStringExtra("link"));
		Intent submenu = tap(activity, 1);
		assertEquals(MenuActivity.class.getName(), submenu.getComponent().getClassName());
		assertEquals("schleswigholstein--belege", submenu.getStringExtra("link"));

		// an entry of another type opens nothing, by its button or by its row
		activity = open("schleswigholstein--belege");
		// Entry 1 of this menu has another type; neither its button nor its row starts anything.
		assertNull(tap(activity, 1));
		ListView list = (ListView) activity.findViewById(R.id.menu_listview);
		list.performItemClick(row(list, 1), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = open("schleswigholstein--nothing");
		// Without content the menu shows one entry carrying the notice text, and tapping it opens
		// nothing.
		assertEquals(1, activity.adapter.getCount());
		assertEquals(activity.getString(R.string.internet_connection_broken_pocketlaw), title(activity, 0));
		assertNull(tap(activity, 0));
	}
}
