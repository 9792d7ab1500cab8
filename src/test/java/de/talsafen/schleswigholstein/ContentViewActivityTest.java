/*
 * Checks the content screen through the HTML it hands to its WebView: header and text of a
 * downloaded page, the notice for a missing page, and the cache by URL. The cache test reads
 * DatabaseManager directly, switches the network off and back on, and ages the stored row to
 * trigger the delayed refresh.
 */
package de.talsafen.schleswigholstein;

import static de.talsafen.schleswigholstein.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentViewActivityTest {
	/**
	 * The full URL under which the screen caches the link "info-sb"; cursorSelect finds the row
	 * only under this key.
	 */
	static final String URL = "http://api.example/rest/index.php/search.json?appid=YOUR_APP_ID&link=info-sb";

	private static String open(String link) throws Exception {
		ContentViewActivity activity = Screens.open(ContentViewActivity.class, new Intent().putExtra("link", link));
		// Returns the data of the last loadDataWithBaseURL call, that is the page as shown.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void pageShowsHeaderAndText() throws Exception {
		String page = open("info-app");
		assertTrue(page, page.contains("<font color='#1F4E8C'>\u00dcber diese App</font>"));
		assertTrue(page, page.contains("<p>Ein Verzeichnis der Steuerberater in Schleswig-Holstein"));

		page = open("nothing-here");
		assertTrue(page, page.contains(">Hinweis</font>"));
		assertTrue(page, page.contains(RuntimeEnvironment.getApplication().getString(R.string.internet_connection_broken_pocketlaw)));
	}

	@Test
	public void downloadIsCachedByUrlAndRefreshedAfterTenMinutes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(open("info-sb").contains("<p>Steuerberater aus Schleswig-Holstein"));
		DatabaseManager dbm = new DatabaseManager(context);
		Cursor cursor = dbm.cursorSelect(URL);
		assertTrue(cursor.moveToFirst());
		assertTrue(cursor.getString(2).contains("Steuerberater aus Schleswig-Holstein"));
		cursor.close();

		// offline the page comes from the cache
		dbm.update(URL, "{\"appheader\":\"Alt\",\"apptext\":\"alter Text\"}", 0);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the screen falls back to the cache.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(open("info-sb").contains("alter Text"));

		// a row older than 10 minutes is fetched again 3 s after the page shows it
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Moving the stamp back by more than ten minutes makes the row stale.
		dbm.getWritableDatabase().execSQL("UPDATE response SET modified = ? WHERE url = ?", new Object[] {"2020-01-01 00:00:00", URL});
		// Closed before the screen opens its own DatabaseManager.
		dbm.close();
		ContentViewActivity activity = Screens.open(ContentViewActivity.class, new Intent().putExtra("link", "info-sb"));
		final WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("alter Text"));
		// Runs the 3 s delay on the main looper so the forced download starts; waitFor then polls
		// until its result is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Steuerberater aus Schleswig-Holstein"));
	}
}
