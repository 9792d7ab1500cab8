/*
 * Opens the contact screen with a forced download from ContentServer and checks the page it
 * builds. The first test covers the header, the detail lines and the notice for a page without a
 * contact; the second taps the map line and starts the map screen with the intent that tap
 * produced.
 */
package de.talsafen.schleswigholstein;

import static de.talsafen.schleswigholstein.Screens.row;
import static de.talsafen.schleswigholstein.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
	/**
	 * Prefix of the page URLs; open appends the link part.
	 */
	static final String PAGE = "http://apps.vendor.example/rest/index.php/search.json?appid=schleswigholstein&link=";

	private ContactActivity open(String link) throws Exception {
		return Screens.open(ContactActivity.class, new Intent().putExtra("link", PAGE + link).putExtra("force", true));
	}

	@Test
	public void pageShowsHeaderAndLinesOrNotice() throws Exception {
		ContactActivity activity = open("petersen");
		ListView list = (ListView) activity.findViewById(R.id.contact_listview);

		View header = row(list, 0);
		assertEquals("Anna Petersen", text(header, R.id.contact_name));
		assertEquals("Steuerberaterin", text(header, R.id.contact_title));
		// Four rows: the header plus three detail lines.
		assertEquals(4, list.getCount());
		assertEquals("Holstenstraße 12, 24103 Kiel", text(row(list, 1), R.id.txtTitle));
		assertEquals("Auf der Karte zeigen", text(row(list, 3), R.id.txtTitle));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());

		// a line without type opens nothing
		list.performItemClick(row(list, 1), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A page without a contact object shows the notice with the profile message.
		activity = open("nobody");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());
		assertEquals(activity.getString(R.string.internet_connection_broken_profile),
				((Button) activity.findViewById(R.id.btn_no_lawer)).getText().toString());
	}

	@Test
	public void mapLineOpensMapOnTheAdviser() throws Exception {
		ContactActivity activity = open("petersen");
		ListView list = (ListView) activity.findViewById(R.id.contact_listview);

		// Position 3 is the line of type 3, the one that opens the map.
		list.performItemClick(row(list, 3), 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoogleMapsActivity.class.getName(), intent.getComponent().getClassName());

		GoogleMapsActivity map = Robolectric.buildActivity(GoogleMapsActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// Map coordinates are degrees times one million, so these stand for 54.3233 and 10.1228
		// degrees.
		assertEquals(54323300, mapView.getMapCenter().getLatitudeE6());
		assertEquals(10122800, mapView.getMapCenter().getLongitudeE6());
		assertEquals(16, mapView.getZoomLevel());
		// One overlay holding one marker, titled with the contact name.
		assertEquals(1, mapView.getOverlays().size());
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(1, markers.size());
		assertEquals("Anna Petersen", markers.getItem(0).getTitle());
	}
}
