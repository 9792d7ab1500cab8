/*
 * Shows a list of contacts downloaded as JSON for the link passed in the intent, sorted by
 * distance to the device and filterable by a five-digit postcode picked on wheels. initialize
 * wires the views, starts a DownloadTask that reads the cached JSON from DatabaseManager or
 * fetches it over HTTP, and calls force to schedule a re-download when the cache is stale.
 * onPostExecute parses the result into contactList, which is shared with the LazyAdapter and with
 * MyLocationListener. Location updates and the wheel listeners then re-sort or filter that list in
 * place, and the adapter is told to redraw after each change.
 */
package de.talsafen.schleswigholstein;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity  {

	/**
	 * Master list of parsed contacts. The adapter may hold either this object or a filtered copy
	 * built by updateStatus.
	 */
	List<ContactListItem> contactList;
	LazyAdapter adapter;
	Hourglass hourglass;
	/**
	 * Last known position. It is set from the intent or by MyLocationListener and is handed on to
	 * the next screen in goTo.
	 */
	ParcelableLocation parcelableLocation = null;
	MyLocationListener locationListener;
	LocationManager locationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// Any exception during setup is shown in a dialog rather than ending the activity, so the
		// screen can stay half-initialised.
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
		
		contactList = new ArrayList<ContactListItem>();
        adapter = new LazyAdapter(getApplicationContext(), contactList);
        

        // get string extras
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
        	String link = extras.getString("link");
        	boolean force = extras.getBoolean("force", false);

        	parcelableLocation = extras.getParcelable("location");
        	
        	// Both steps run on each start: the task loads the cache or the network, and force may
        	// queue a second, forced download. 600000 ms is ten minutes.
        	new DownloadTask(force).execute(link);
        	
        	force(getApplicationContext(), link, 600000L);
        }
        
		LinearLayout defaultLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_no_lawer);
		defaultLinearLayout.setVisibility(LinearLayout.INVISIBLE);

        final ListView mainListView = (ListView) findViewById(R.id.search_listview);

        mainListView.setAdapter( adapter );
        
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactListItem contactListItem = adapter.getList().get(position);

				String link = contactListItem.getContactLink();
				
				int target = 1;
				
				// Links containing "searchtag" in any letter case open another SearchActivity
				// instead of a contact page.
				if (link.toLowerCase().contains("searchtag")) {
					target = 5;
				}
				
            	goTo(target, link);
            }
		});
        
	    // Zugriff auf Location-Services erhalten
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        locationListener = new MyLocationListener(adapter);
        
        // Registrieren des Listeners beim LocationManager
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        // Both providers feed the same listener with no minimum time or distance, so every fix
        // re-sorts the list while the wheels are hidden.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        
        Button btnPocketLaw = (Button) findViewById(R.id.pocketlaw);
        btnPocketLaw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
            	goTo(2, "pocketlaw-menu");
            }
		});
        
        Button btnSearch = (Button) findViewById(R.id.search);
        btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes the wheels and restores the full list sorted by distance. This is the
				// only handler that puts contactList back into the adapter after a postcode
				// filter.
				if (contactList.size() > 0) {
					setVisibilityOfLayout(R.id.wheelview, false);
					hideWheel(R.id.zipcode_1);
					hideWheel(R.id.zipcode_2);
					hideWheel(R.id.zipcode_3);
					hideWheel(R.id.zipcode_4);
					hideWheel(R.id.zipcode_5);
					((ImageButton) findViewById(R.id.btn_search)).setImageResource(R.drawable.search);
					
					Collections.sort(contactList, 
		            	    new Comparator<ContactListItem>()
		            	    {
		            	        public int compare(ContactListItem a, ContactListItem b)
		            	        {
		            	        	double aKm = a.getContactDistance();
		            	        	double bKm = b.getContactDistance();
		            	        	return aKm < bKm ? -1 : aKm > bKm ? 1 : 0;
		            	        }
		            	    }
					);
					
					adapter.setList(contactList);
					adapter.notifyDataSetChanged();
					
				}
            }
		});

		// The wheels start hidden. The handlers below use the visibility of the first wheel to
		// tell which mode is active.
		setVisibilityOfLayout(R.id.wheelview, false);

		initWheel(R.id.zipcode_1);
		initWheel(R.id.zipcode_2);
		initWheel(R.id.zipcode_3);
		initWheel(R.id.zipcode_4);
		initWheel(R.id.zipcode_5);
		
        final ImageButton btnImage = (ImageButton) findViewById(R.id.btn_search);
        btnImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final WheelView wheel1 = getWheel(R.id.zipcode_1);
				// Opening applies the current wheel filter right away. Closing only hides the
				// wheels and leaves whatever list the adapter holds.
				if (wheel1.getVisibility() == LinearLayout.INVISIBLE && contactList.size() > 0) {
					updateStatus();
					setVisibilityOfLayout(R.id.wheelview, true);
					showWheel(R.id.zipcode_1);
					showWheel(R.id.zipcode_2);
					showWheel(R.id.zipcode_3);
					showWheel(R.id.zipcode_4);
					showWheel(R.id.zipcode_5);
					btnImage.setImageResource(R.drawable.liste);
				} else {
					setVisibilityOfLayout(R.id.wheelview, false);
					hideWheel(R.id.zipcode_1);
					hideWheel(R.id.zipcode_2);
					hideWheel(R.id.zipcode_3);
					hideWheel(R.id.zipcode_4);
					hideWheel(R.id.zipcode_5);
					btnImage.setImageResource(R.drawable.search);
				}
            }
		});
        
        ImageButton imgBtnBack = (ImageButton) findViewById(R.id.btn_back);
        imgBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
            }
		});
    
	}
	
	/**
	 * Maps 1 to ContactActivity, 2 to MenuActivity and 5 to SearchActivity. Callers in this class
	 * pass only these values. force is always true, so the next screen skips waiting for the
	 * cache.
	 */
	public void goTo(int target, String link) {
		Intent goToActivity = null;
        switch (target) {
            case 1:
            	goToActivity = new Intent(getApplicationContext(), ContactActivity.class);
            	break;
            case 2:
            	goToActivity = new Intent(getApplicationContext(), MenuActivity.class);
            	break;
            case 5:
            	goToActivity = new Intent(getApplicationContext(), SearchActivity.class);
            	break;
        }
        // add extras
    	goToActivity.putExtra("link", link);
    	goToActivity.putExtra("force", true);
    	goToActivity.putExtra("location", parcelableLocation);
    	startActivity(goToActivity);
	}
	
	/**
	 * True when an active network exists and is connected or connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Reads every cache row for url and schedules a forced download for each row of scope 0 whose
	 * timestamp is older than forceInterval.
	 */
	public void force(final Context context, final String url, final long forceInterval) {
		
		DatabaseManager dbm = new DatabaseManager(context);

		Cursor c = dbm.cursorSelect(url);
		
		// Re-download cached entries that are older than forceInterval
		if (c.moveToFirst()) {
			do {
				// Column 3 holds the scope and column 4 the stored time. DownloadTask writes scope
				// 0 together with the time.
				int scope = c.getInt(3);
				
				if (scope == 0) {
					String dateTime = c.getString(4);

					// If parsing fails, date stays at the current time, so diff comes out as
					// -forceInterval and no refresh is queued.
					Date date = new Date();
		
					DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					try {
						date = iso8601Format.parse(dateTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					Date now = new Date();
					
			        // Example: stored at 12:00:00, checked at 12:15:00, interval 600000 ms gives
			        // 900000 - 600000 = 300000 > 0, so a refresh is queued.
			        long diff = now.getTime() - (date.getTime() + forceInterval);
			        
			        if (diff > 0)
			        {
				        // The Handler is bound to the calling thread's looper, which is the UI
				        // thread when called from initialize.
				        Handler handler = new Handler();               
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
							    new DownloadTask(true).execute(url);
							}};
						// The forced download starts 3 s later. Unless it comes back empty, its
						// onPostExecute clears and refills contactList, so any open zip filter or
						// sort order is replaced.
						handler.postDelayed(runnable, 3000);
			        }
				}
			} while(c.moveToNext());
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
        }
		dbm.close();
	}
	
	/**
	 * Download JSON data
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * When false, doInBackground first waits for a cached copy. When true, it goes straight to
		 * the network check.
		 */
		private boolean force = false;
		
		public DownloadTask(boolean force) {
			super();
			this.force = force;
		}
		
		protected String doInBackground(String...urls) {
			DatabaseManager dbm = new DatabaseManager(getApplicationContext());
			
			String url = urls[0];
			String  jsonString = "";

			// Polls the cache up to 1000 times with 100 ms pauses, about 100 s at most. The last
			// matching row's JSON in column 2 wins.
			if (!this.force) {
				// Wait for the cached content to appear in the database
				for (int i = 0; i < 1000; i++) {
					Cursor c = dbm.cursorSelect(url);
					
					if (c.moveToFirst()) {
						do {
							jsonString = c.getString(2);
						} while(c.moveToNext());
					}

					if (c != null && !c.isClosed()) {
						c.close();
			        }
					
					if (jsonString.length() > 0) {
						break;
					}
					
					try {
					    Thread.sleep(100);
				    } catch (Exception ex) {}
				}
			}
			
			// A result containing "{}" counts as empty. Only then is the URL fetched, and only
			// when isOnline reports a network.
			if (jsonString.contains("{}") || jsonString.length()==0) {

				if (isOnline()) {
					
					HttpResponse httpResponse = null;
					HttpGet httpGet = new HttpGet(url);
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
	
					// Starts at 400 so that a failed request, which leaves httpResponse null,
					// skips the body-reading branch.
					int statusCode = 400;
					
					try {
						httpResponse = defaultHttpClient.execute(httpGet);
						statusCode = httpResponse.getStatusLine().getStatusCode();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
										
					if (statusCode == HttpStatus.SC_OK) {
						try {
							jsonString = responseHandler.handleResponse(httpResponse);

							// Stores the fresh body with scope 0, which is the scope force checks
							// on later starts.
							dbm.update(url, jsonString, 0);

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			dbm.close();
			// Returns an empty string when neither the cache nor the network gave data.
			return jsonString;
		}
		
		protected void onPostExecute(final String result) {
			// An empty download does not wipe a list that already has entries. This happens, for
			// example, when a forced refresh fails offline.
			if (result.length() == 0 && contactList != null && contactList.size() > 0) return;
			
			if (contactList == null) {
    			contactList = new ArrayList<ContactListItem>();
    		} else {
    			contactList.clear();
    		}
			
			try {
				
				if (result != null && result.length() > 0) {

					JSONObject jObject = new JSONObject(result);

					// Only entries of the "menus" array that have "appcontactname" become
					// contacts. A JSONException stops parsing but keeps the entries added before
					// it.
					JSONArray array = jObject.getJSONArray("menus");
					
					int sizeOfJsonArray = array.length();

					for (int i=0; i <= sizeOfJsonArray - 1; i++) {
						
						JSONObject object = array.getJSONObject(i);
						
						if (object.has("appcontactname")) {
							String strName = object.getString("appcontactname");
							String strTitle = object.getString("appcontacttitle");
							String strLat = object.getString("appcontactlat");
							String strLng = object.getString("appcontactlong");
							String strPlz = object.getString("appcontactplz");
							String strImage = object.getString("appcontactimage");
							String strLink = object.getString("appcontactlink");
		
							// add to a new list item
							contactList.add(new ContactListItem(strName, strTitle, strLat, strLng, strPlz, strImage, strLink));
						}	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			adapter.setList(contactList);
			adapter.notifyDataSetChanged();
			
			LinearLayout defaultLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_no_lawer);
			
			// An empty list is reported as a broken connection, whatever the cause.
			if (contactList.size() == 0) {
				Button btnNoLawer = (Button) findViewById(R.id.btn_no_lawer);

				String strNoLawer = getResources().getString(R.string.internet_connection_broken);

				btnNoLawer.setText(strNoLawer);
			}

			// The placeholder panel is shown only when no contact was parsed.
			defaultLinearLayout.setVisibility(contactList.size() == 0 ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);

			hourglass.dismiss();
			
			// Distances are filled in only when a position is already known. Sorting is skipped
			// while the postcode wheels are open so the filter view is not reordered.
			if (parcelableLocation != null) {
				double currentLatitude = parcelableLocation.getLatitude();
				double currentLongitude = parcelableLocation.getLongitude();
				
				final WheelView wheel1 = getWheel(R.id.zipcode_1);
				
				if (wheel1.getVisibility() == LinearLayout.INVISIBLE && locationListener != null) {
					locationListener.refreshList(currentLatitude, currentLongitude);
				}
			}
		}

	}
	
	/**
	 * Builds a five-character pattern from the wheels. Each "*" becomes the regex wildcard ".",
	 * and String.matches requires the whole postcode to fit.
	 */
	private void updateStatus() {

		String plz = "";

		plz += getWheelValue(R.id.zipcode_1);
		plz += getWheelValue(R.id.zipcode_2);
		plz += getWheelValue(R.id.zipcode_3);
		plz += getWheelValue(R.id.zipcode_4);
		plz += getWheelValue(R.id.zipcode_5);

		// Example: wheels 2, 4, *, *, * give "24...", which matches "24103" but not "2410" or
		// "241030". Five stars mean no filter.
		if (!plz.contains("*****")) {
			plz = plz.replace("*", ".");

			// Filtering builds a new list for the adapter, so contactList itself stays complete.
			final List<ContactListItem> temp = new ArrayList<ContactListItem>();

			for (ContactListItem d : contactList) {

				if (d.getContactPlz().matches(plz)) {
					temp.add(d);
				}
			}

			adapter.setList(temp);
			adapter.notifyDataSetChanged();
			
			LinearLayout defaultLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_no_lawer);
			
			if (temp.size() == 0) {
				Button btnNoLawer = (Button) findViewById(R.id.btn_no_lawer);

				String strNoLawer = getResources().getString(R.string.lawer_zipcode_not_found);

				// The placeholder text gets the pattern with its dots turned back into stars, for
				// example "24***".
				btnNoLawer.setText(strNoLawer.replace("XXXXX", plz.replace(".", "*")));
			}
			defaultLinearLayout.setVisibility(temp.size() == 0 ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
			
		} else {
			
			// With no filter, the full list is sorted by postcode as text and handed back to the
			// adapter.
			Collections.sort(contactList, 
            	    new Comparator<ContactListItem>()
            	    {
            	        public int compare(ContactListItem a, ContactListItem b)
            	        {
            	        	String aPlz = a.getContactPlz();
            	        	String bPlz = b.getContactPlz();
            	        	return aPlz.compareTo(bPlz);
            	        }
            	    }
			);
			
			adapter.setList(contactList);
			adapter.notifyDataSetChanged();
		}
	}

	// Wheel scrolled flag
	private boolean wheelScrolled = false;

	// Wheel scrolled listener
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes made outside a scroll, such as programmatic ones, refilter right away.
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};

	/**
	 * Initializes wheel
	 */
	private void initWheel(int id) {
		// Each wheel offers "*" followed by the digits 0 to 9. Index 0, the wildcard, is the
		// starting value.
		WheelView wheel = getWheel(id);
		
		String strChars="*-0-1-2-3-4-5-6-7-8-9";
        String[] items = strChars.split("-");
        ArrayWheelAdapter<String> aryWheeladapter = 
            new ArrayWheelAdapter<String>(this, items);
        wheel.setViewAdapter(aryWheeladapter);
		
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		// The wheel is cyclic, so scrolling past 9 continues at "*".
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheel.setVisibility( LinearLayout.INVISIBLE );
		wheel.setVisibleItems(4);
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	private String getWheelValue(int id) {

		// This list must match the items in initWheel, since the wheel's current index is looked
		// up in it.
		String strChars="*-0-1-2-3-4-5-6-7-8-9";
        String[] items = strChars.split("-");
		
		WheelView wheelView = getWheel(id);		
		return items[wheelView.getCurrentItem()];
	}

    private void showWheel(int id) {
    	WheelView wheel = getWheel(id);
    	wheel.setVisibility( LinearLayout.VISIBLE );
    }
    
    private void hideWheel(int id) {
    	WheelView wheel = getWheel(id);
		wheel.setVisibility( LinearLayout.INVISIBLE );
    }
    
	private void setVisibilityOfLayout(int id, boolean visible) {
		LinearLayout layout = (LinearLayout) findViewById(id);
		layout.setVisibility( visible ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
	}
	
    // Klasse implementiert LocationListener
    public class MyLocationListener implements LocationListener {
    	
    	/**
    	 * The adapter whose current list is re-sorted on each location fix.
    	 */
    	LazyAdapter adapter;
    	
    	public MyLocationListener(LazyAdapter adapter) {
			super();
			this.adapter = adapter;
		}

		/**
		 * Each fix replaces parcelableLocation. The list is re-sorted only while the wheels are
		 * hidden.
		 */
		public void onLocationChanged(Location loc) {
    		
    		parcelableLocation = new ParcelableLocation(loc);
			double currentLatitude = parcelableLocation.getLatitude();
			double currentLongitude = parcelableLocation.getLongitude();
			
			final WheelView wheel1 = getWheel(R.id.zipcode_1);
			if (wheel1.getVisibility() == LinearLayout.INVISIBLE) {
				refreshList(currentLatitude, currentLongitude);
			}
    	}
    	
    	public void onProviderDisabled( String provider) {
    		// The hint to enable location appears only if no position has been received yet.
    		if (parcelableLocation == null) {
    			AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this).create();
        	    alertDialog.setTitle("Hinweis!");

        	    alertDialog.setMessage("Bitte aktivieren Sie die GPS Ortung in Ihren Smartphone Einstellungen.");

        	    alertDialog.setIcon(R.drawable.ic_dialog_info);

        	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int which) {
        	       }}); 

        	   alertDialog.show();	
    		}
    	}
    	
    	public void onProviderEnabled( String provider) {
    	}
    	
    	public void onStatusChanged( String provider, int status, Bundle extras) {
    	}
    	
    	/**
    	 * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Example:
    	 * moving 1 degree of latitude along a meridian gives c of about 0.017453 rad, so d is
    	 * about 111.2 km.
    	 */
    	public double distance(double locLat, double locLng, double curLat, double curLng)
    	{
    		double lat1 = curLat;
    		double lat2 = locLat;
    		double lon1 = curLng;
    		double lon2 = locLng;
    		
    		double R = 6371; // km
    	    double dLat = (lat2-lat1) * Math.PI / 180.0;
    	    double dLon = (lon2-lon1) * Math.PI / 180.0;
    	    lat1 = lat1 * Math.PI / 180.0;
    	    lat2 = lat2 * Math.PI / 180.0;

    	    double a = Math.sin(dLat/2.0) * Math.sin(dLat/2.0) +
    	            Math.sin(dLon/2.0) * Math.sin(dLon/2.0) * Math.cos(lat1) * Math.cos(lat2);
    	    double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0-a));
    	    double d = R * c;

    	    return d;
    	}
    	
    	/**
    	 * Works on the adapter's current list, which may be the master list or a filtered copy.
    	 * Distances are written into the items themselves, which are shared by both lists.
    	 */
    	public void refreshList(double currentLatitude, double currentLongitude) {
			List<ContactListItem> contactList = adapter.getList();
			
			// With no contacts there is nothing to measure, for example before the download has
			// finished.
			if (contactList.size() == 0) {
				return;
			}
			
			for (ContactListItem d : contactList) {
				
				double locLat = d.getContactLat();
				double locLng = d.getContactLng();
				
				double km = distance(locLat, locLng, currentLatitude, currentLongitude);
				d.setContactDistance(km);
			}
			
			Collections.sort(contactList, 
            	    new Comparator<ContactListItem>()
            	    {
            	        public int compare(ContactListItem a, ContactListItem b)
            	        {
            	        	double aKm = a.getContactDistance();
            	        	double bKm = b.getContactDistance();
            	        	return aKm < bKm ? -1 : aKm > bKm ? 1 : 0;
            	        }
            	    }
			);
			
			adapter.notifyDataSetChanged();
    	}
    }
    
    @Override
	public void onDestroy()
    {
    	// Stops the location updates requested in initialize so the listener is not called after
    	// the activity is gone.
    	if (locationManager != null && locationListener != null) {
    		locationManager.removeUpdates(locationListener);
    	}
    	super.onDestroy();
    }
    
}
