/*
 * Exercises the search list: rows and lazily loaded pictures, the notice for an empty result,
 * filtering by the postcode wheels, sorting by a location fix, and where a tap leads. Every test
 * opens the list with a forced download and reads the order back from the adapter's list.
 * Background results and location updates reach the screen only when the main looper is idled,
 * which the helpers do after each step.
 */
package de.talsafen.schleswigholstein;

import static de.talsafen.schleswigholstein.Screens.row;
import static de.talsafen.schleswigholstein.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * The full list of five entries; other lists replace its link part.
	 */
	static final String LIST = "http://apps.vendor.example/rest/index.php/search.json?appid=schleswigholstein&link=steuerberater";

	private SearchActivity open(String link) throws Exception {
		return Screens.open(SearchActivity.class, new Intent().putExtra("link", link).putExtra("force", true));
	}

	/**
	 * Postcodes in the adapter's current order, which reflects both filtering and sorting.
	 */
	private static List<String> postcodes(SearchActivity activity) {
		List<String> plz = new ArrayList<String>();
		for (ContactListItem item : activity.adapter.getList()) {
			plz.add(item.getContactPlz());
		}
		return plz;
	}

	/** A location fix from the network provider. */
	private static void locate(SearchActivity activity, double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling delivers the fix to the screen's listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int color(ImageView picture) {
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Reads the centre pixel of the bitmap shown, so the placeholder and a loaded picture can
		// be told apart.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Runs queued background tasks in order, then idles the main looper so their results are
	 * applied; tasks queued by those results wait for the next call.
	 */
	private static void runAll(List<Runnable> tasks) {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsAdvisersWithPicturesLoadedLater() throws Exception {
		SearchActivity activity = open(LIST);
		ListView list = (ListView) activity.findViewById(R.id.search_listview);

		assertEquals(5, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Anna Petersen", text(first, R.id.txt_name));
		assertEquals("Steuerberaterin", text(first, R.id.txt_title));
		assertEquals("24103", text(first, R.id.txt_zipcode));
		// No fix yet, so the distance is -1 and shown empty.
		assertEquals("", text(first, R.id.txt_gps));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());

		// The next list's background work waits in a queue, so its picture is seen before it loads.
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here every AsyncTask is only added to tasks, not run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Intent husum = new Intent().putExtra("link", LIST.replace("steuerberater", "searchtag-husum")).putExtra("force", true);
		list = (ListView) Robolectric.buildActivity(SearchActivity.class, husum).setup().get().findViewById(R.id.search_listview);
		// First round: the list download; showing its rows queues the picture loads.
		runAll(tasks);
		ImageView picture = (ImageView) row(list, 0).findViewById(R.id.img_profile);
		// Still the placeholder, since the picture task has not run yet.
		assertEquals(0xFFB0B0B0, color(picture)); // R.drawable.profile
		// Second round: the picture loads and is applied, because the view still carries its url
		// as tag.
		runAll(tasks);
		assertEquals(0xFF4E342E, color(picture));
		// A newly built row gets the bitmap from the shared cache at once.
		assertEquals(0xFF4E342E, color((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_profile)));
		assertTrue(tasks.isEmpty()); // kept in memory, not loaded again
	}

	@Test
	public void nothingFoundShowsNoticeAndKeepsWheelsClosed() throws Exception {
		SearchActivity activity = open("http://apps.vendor.example/rest/index.php/search.json?appid=schleswigholstein&link=nobody");

		assertEquals(0, activity.adapter.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());
		assertEquals(activity.getString(R.string.internet_connection_broken), ((Button) activity.findViewById(R.id.btn_no_lawer)).getText().toString());

		// With nothing in the list the wheels stay closed.
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.zipcode_1).getVisibility());
	}

	@Test
	public void wheelsFilterByPostcode() throws Exception {
		SearchActivity activity = open(LIST);
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wheelview).getVisibility());
		// "*****" sorts by postcode
		assertEquals(List.of("23552", "24103", "24534", "24937", "25813"), postcodes(activity));

		((WheelView) activity.findViewById(R.id.zipcode_1)).setCurrentItem(3); // "2****"
		// Every postcode starts with 2, so nothing is removed.
		assertEquals(5, activity.adapter.getCount());

		// drag the second wheel up five rows, from "*" to "4"
		WheelView wheel2 = (WheelView) activity.findViewById(R.id.zipcode_2);
		// The drag is measured in quarters of the wheel's height.
		float row = wheel2.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		wheel2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
		wheel2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 2 * row, 0));
		// From 4 rows down to -1.2 rows the finger has moved 5.2 rows up, which the wheel settles
		// to item 5 on release.
		wheel2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -1.2f * row, 0));
		// Filtering waits until the wheel has stopped.
		assertEquals(5, activity.adapter.getCount()); // no filtering while the wheel moves
		wheel2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -1.2f * row, 0));
		assertEquals(5, wheel2.getCurrentItem());
		// "24***" keeps the three postcodes starting with 24, still sorted by postcode.
		assertEquals(List.of("24103", "24534", "24937"), postcodes(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());
		locate(activity, 54.78, 9.43); // near 24937, but the open wheels keep their order
		assertEquals(List.of("24103", "24534", "24937"), postcodes(activity));

		((WheelView) activity.findViewById(R.id.zipcode_3)).setCurrentItem(1);
		// "240**" matches none, so the list is empty and the notice names the pattern in place of
		// XXXXX.
		assertEquals(0, activity.adapter.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout_no_lawer).getVisibility());
		assertEquals(activity.getString(R.string.lawer_zipcode_not_found).replace("XXXXX", "240**"),
				((Button) activity.findViewById(R.id.btn_no_lawer)).getText().toString());

		activity.findViewById(R.id.search).performClick();
		// Closing the wheels restores the full list of five.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.wheelview).getVisibility());
		assertEquals(5, activity.adapter.getCount());
	}

	@Test
	public void locationFixSortsNearestFirst() throws Exception {
		SearchActivity activity = open(LIST);
		LocationManager locationManager = activity.getSystemService(LocationManager.class);

		// Disabling GPS while no fix is known brings up the hint dialog.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("Hinweis!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Shown dialogs are counted so that a later, unwanted one would be noticed.
		int dialogs = ShadowDialog.getShownDialogs().size();

		locate(activity, 54.78, 9.43); // Flensburg

		// Sorted by distance from the fix, nearest first.
		assertEquals(List.of("24937", "25813", "24103", "24534", "23552"), postcodes(activity));
		List<ContactListItem> items = activity.adapter.getList();
		// The nearest entry lies about 1.87 km away, and its row shows that distance with one
		// decimal.
		assertEquals(1.87, items.get(0).getContactDistance(), 0.01);
		assertEquals(String.format("%.1f km", items.get(0).getContactDistance()), text(row((ListView) activity.findViewById(R.id.search_listview), 0), R.id.txt_gps));

		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no hint once a fix is known
	}

	@Test
	public void tapOpensContactOrAnotherSearch() throws Exception {
		SearchActivity activity = open(LIST);
		// A fix is given first so that the screens opened by a tap receive a location.
		locate(activity, 54.32, 10.13); // Kiel
		ListView list = (ListView) activity.findViewById(R.id.search_listview);

		// Row 0, nearest to the fix, is a contact and opens ContactActivity with a forced download
		// and the fix as location.
		list.performItemClick(row(list, 0), 0, 0);
		Intent contact = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
		assertTrue(contact.getStringExtra("link").endsWith("link=petersen"));
		assertTrue(contact.getBooleanExtra("force", false));
		ParcelableLocation location = contact.getParcelableExtra("location");
		assertEquals(54.32, location.getLatitude(), 1e-9);

		// Looked up by postcode because the row order depends on the fix; this entry opens another
		// search list instead of a contact.
		int husum = postcodes(activity).indexOf("25813");
		list.performItemClick(row(list, husum), husum, husum);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getStringExtra("link").endsWith("link=searchtag-husum"));
		// The location is passed on to that search as well.
		assertNotEquals(null, search.getParcelableExtra("location"));
	}
}
