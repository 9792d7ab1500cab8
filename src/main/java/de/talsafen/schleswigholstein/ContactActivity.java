/*
 * Shows a single contact page. initialize builds a list whose header holds name, title and
 * picture, then starts DownloadTask for the "link" extra; the task reads the JSON from the cache
 * or the network, and onPostExecute fills the header, the titles list and the parallel items list.
 * titles feeds the adapter and items keeps, at the same index, the type that the click listener
 * reads, so both are always cleared and appended together. A second step, force, may post a forced
 * download 3 s later when the cached copy is stale; that result replaces the page unless it comes
 * back empty. The contact's name and coordinates stay in fields so that a tap on the map line can
 * pass them on.
 */
package de.talsafen.schleswigholstein;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one contact loaded from the JSON for the "link" extra: a header with name, title and
 * picture, and one row per detail line. The line of type 3 opens the map.
 */
public class ContactActivity extends Activity {

	/**
	 * Progress indicator shown from initialize until onPostExecute dismisses it.
	 */
	Hourglass hourglass;
	/**
	 * Location received in the extras and passed on unchanged by goTo; null when no extras came.
	 */
	ParcelableLocation parcelableLocation = null;
	View header;
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<MenuListItem> items = new ArrayList<MenuListItem>();
	ArrayAdapter<String> adapter;
	/**
	 * Set by onPostExecute when the JSON has a contact object. Null means no contact is shown,
	 * which decides whether the notice is visible and whether an empty result may replace the
	 * page.
	 */
	String contactName;
	double contactLat;
	double contactLng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		// Any exception thrown while building the screen is shown in a dialog instead of ending
		// the activity.
		try {
			initialize();
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage(e.toString() + " Message: " + e.getMessage());
			alertDialog.show();
		}
	}

	public void initialize() {
		hourglass = new Hourglass(this, R.id.progressBar);
		hourglass.show();

		final ListView listView = (ListView) findViewById(R.id.contact_listview);
		header = getLayoutInflater().inflate(R.layout.contact_header, listView, false);
		// The header is added as not selectable but still counts as position 0, so list positions
		// run one ahead of the indexes of titles and items.
		listView.addHeaderView(header, null, false);
		adapter = new ArrayAdapter<String>(this, R.layout.contact_row, R.id.txtTitle, titles);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, a tap on position 3 reads items.get(2), the third
				// detail line.
				MenuListItem item = items.get(position - listView.getHeaderViewsCount());
				// Only type 3 reacts; lines stored without a type carry -1 and do nothing.
				if (item.getAppmenutype() == 3) {
					Intent intent = new Intent(getApplicationContext(), GoogleMapsActivity.class);
					intent.putExtra("lat", contactLat);
					intent.putExtra("lng", contactLng);
					intent.putExtra("name", contactName);
					startActivity(intent);
				}
			}
		});

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String link = extras.getString("link");
			// Without the flag the task tries the cached row first.
			boolean force = extras.getBoolean("force", false);
			parcelableLocation = extras.getParcelable("location");

			new DownloadTask(force).execute(link);
			// 600000 ms is ten minutes: a cached row older than that is downloaded again.
			force(getApplicationContext(), link, 600000L);
		}

		Button btnPocketLaw = (Button) findViewById(R.id.pocketlaw);
		btnPocketLaw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(2, "pocketlaw-menu");
			}
		});

		Button btnSearch = (Button) findViewById(R.id.search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(5, getResources().getString(R.string.searchUrl));
			}
		});

		ImageButton imgBtnBack = (ImageButton) findViewById(R.id.btn_back);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void goTo(int target, String link) {
		// Target 2 opens the menu screen; every other value opens the search screen.
		Intent goToActivity = new Intent(getApplicationContext(), target == 2 ? MenuActivity.class : SearchActivity.class);
		goToActivity.putExtra("link", link);
		// The next screen is always asked to download afresh and gets the location handed on.
		goToActivity.putExtra("force", true);
		goToActivity.putExtra("location", parcelableLocation);
		startActivity(goToActivity);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; with no active network the result
		// is false.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Downloads the link again 3 s later when its cached row is older than forceInterval ms.
	 */
	public void force(Context context, final String url, long forceInterval) {
		// Scans every cached row for url; only rows whose column 3 is 0 are checked for age.
		DatabaseManager dbm = new DatabaseManager(context);
		Cursor c = dbm.cursorSelect(url);

		while (c.moveToNext()) {
			if (c.getInt(3) == 0) {
				Date date = new Date();
				try {
					// Column 4 is parsed as a time stamp in the default time zone; if parsing
					// fails, date stays at now and no refresh is posted.
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(4));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Example: a row stamped 11 minutes ago gives now > stamp + 600000, so a forced
				// download of url is posted for 3000 ms later; a row 5 minutes old posts nothing.
				// Each matching row posts its own task.
				if (new Date().getTime() > date.getTime() + forceInterval) {
					// The Handler binds to the calling thread's looper, so when force is called
					// from initialize the task starts from the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new DownloadTask(true).execute(url);
						}
					}, 3000);
				}
			}
		}
		c.close();
		dbm.close();
	}

	/**
	 * Download JSON data
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * When true the cache is skipped and the page is always requested from the network.
		 */
		private boolean force = false;

		public DownloadTask(boolean force) {
			super();
			this.force = force;
		}

		protected String doInBackground(String... urls) {
			DatabaseManager dbm = new DatabaseManager(getApplicationContext());
			String url = urls[0];
			String jsonString = "";

			if (!this.force) {
				Cursor c = dbm.cursorSelect(url);
				while (c.moveToNext()) {
					// Column 2 holds the JSON; if several rows match, the last one wins.
					jsonString = c.getString(2);
				}
				c.close();
			}

			// The network is used only when nothing came from the cache; with force set and no
			// network the result is the empty string.
			if (jsonString.length() == 0 && isOnline()) {
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						jsonString = new BasicResponseHandler().handleResponse(httpResponse);
						// Only a 200 response is stored, under the same url, so a later non-forced
						// load finds it.
						dbm.update(url, jsonString, 0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dbm.close();
			return jsonString;
		}

		protected void onPostExecute(String result) {
			// An empty result keeps a contact already shown, so a failed forced refresh leaves the
			// page as it was. With no contact shown, parsing the empty string fails and the notice
			// appears.
			if (result.length() == 0 && contactName != null) return;
			titles.clear();
			items.clear();
			// Reset before parsing so that JSON without a contact object leads to the notice.
			contactName = null;

			try {
				JSONArray array = new JSONObject(result).getJSONArray("menus");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					// Each element of "menus" is either the contact object, marked by
					// appcontactname, or a detail line with appmenutitle; elements with neither
					// key are skipped.
					if (object.has("appcontactname")) {
						contactName = object.getString("appcontactname");
						contactLat = object.getDouble("appcontactlat");
						contactLng = object.getDouble("appcontactlong");
						((TextView) header.findViewById(R.id.contact_name)).setText(contactName);
						((TextView) header.findViewById(R.id.contact_title)).setText(object.getString("appcontacttitle"));
						LazyAdapter.displayImage(object.getString("appcontactimage"), (ImageView) header.findViewById(R.id.contact_profile));
					} else if (object.has("appmenutitle")) {
						String title = object.getString("appmenutitle");
						titles.add(title);
						// A missing type becomes -1 and a missing link null.
						items.add(new MenuListItem(object.optInt("appmenutype", -1), object.optString("appmenulink", null), title));
					}
				}
			} catch (JSONException e) {
				// A parse error stops the loop but keeps the lines added before it.
				e.printStackTrace();
			}

			adapter.notifyDataSetChanged();

			LinearLayout defaultLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_no_lawer);
			if (contactName == null) {
				Button btnNoLawer = (Button) findViewById(R.id.btn_no_lawer);
				btnNoLawer.setText(getResources().getString(R.string.internet_connection_broken_profile));
			}
			// INVISIBLE hides the notice but keeps its space in the layout.
			defaultLinearLayout.setVisibility(contactName == null ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);

			// Hiding the progress indicator marks the page as loaded.
			hourglass.dismiss();
		}
	}
}
