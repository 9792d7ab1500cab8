/*
 * Shows a list of menu entries and opens a content view or a nested copy of this activity when an
 * entry is tapped. The list is either a fixed three-entry menu or a JSON menu fetched from a web
 * service. initialize builds the adapter over the shared items list and then fills it. Remote
 * menus go through DownloadTask, which returns the copy cached in DatabaseManager and downloads
 * only when none is cached. force then schedules a second, forced download when the cached copy is
 * older than a given interval, and onPostExecute refills items and refreshes the adapter.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class MenuActivity extends Activity {
	/**
	 * Wraps the same list object held in items, so later updates must change that list in place
	 * for the view to see them.
	 */
	MenuAdapter adapter;
	ListView mainListView;	
	Hourglass hourglass;
	ArrayList<MenuListItem> items = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pocketlaw);
        
        // Any failure during setup is shown as a dialog with the exception text instead of ending
        // the activity.
        try {
			initialize();
		} catch (Exception e) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage( e.toString() + " Message: " + e.getMessage() );
            alertDialog.show();
		}
    }
    
    public void initialize() {
    	// Stays visible until the fixed menu is added or a download has finished.
    	hourglass = new Hourglass(this, R.id.progressBar);
    	hourglass.show();
    	items = new ArrayList<MenuListItem>();

		View.OnClickListener mOnTextClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = null;
				// The clicked view's parent is taken as the row, so this assumes the text view
				// sits directly inside the row view.
				int position = mainListView.getPositionForView((View) v.getParent());
				MenuListItem item = items.get(position);
				String link = item.getAppmenulink();
                // Type 0 opens a content view and type 2 a nested menu. Other types do nothing,
                // and neither do entries that fail isValid, such as the title-only error
                // placeholder.
                if(item.isValid()) {
                  	switch (item.getAppmenutype()) {
  		            case 0:
	                  	i = new Intent(getApplicationContext(), ContentViewActivity.class);
			            break;
		            case 2:
	                  	i = new Intent(getApplicationContext(), MenuActivity.class);
			            break;
		            default:
			            return;
                   	}
                	i.putExtra("link", link);
                	startActivity(i);  		  
                }
			}
		};

    	adapter = new MenuAdapter(getApplicationContext(), items, mOnTextClickListener);

    	// Read Params
    	Bundle params = getIntent().getExtras();         
        if(params != null) {
            String link = params.getString("link");
        	// The fixed menu needs no network. Its first entry links to the resource app id
        	// followed by "--menu", which later takes the download path.
        	if ( link.equals("pocketlaw-menu") ) {
            	items.add(new MenuListItem(2, getResources().getString(R.string.appid) + "--menu", "Steuertipps" ));
            	items.add(new MenuListItem(0, "info-sb", "F\u00fcr Steuerberater" ));
            	items.add(new MenuListItem(0, "info-app", "\u00dcber diese App" ));
            	hourglass.dismiss();
        	} else {
        		// When the link splits into exactly two parts, the first part is the app id; for
        		// example "abc--menu" gives "abc". Any other link keeps the default id.
        		String[] token = link.split("--");
        		String appid = "YOUR_APP_ID";
        		if ( token.length == 2 )
        			appid = token[0];
        		// Both values are URL-encoded so that a link containing "&" or "=" stays a single
        		// parameter. The finished URL is also the cache key in DatabaseManager.
        		String url = String.format("http://apps.vendor.example/rest/index.php/search.json?appid=%s&link=%s", encodeParam(appid), encodeParam(link));
        		// This non-forced task shows the cached menu at once when one exists.
        		new DownloadTask(false).execute(url);
        		// 600000 ms is 10 minutes after the cached copy's recorded time.
        		force(getApplicationContext(), url, 600000);  // Update 10 Min after last update
        	}				
        }
  
        
        mainListView = (ListView) findViewById( R.id.menu_listview );        
        mainListView.setItemsCanFocus(true);
        mainListView.setAdapter(adapter);
        // Same dispatch as the text listener above, but the position comes straight from the list.
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            	Intent i = null;
            	MenuListItem item = items.get(pos);
            	String link = item.getAppmenulink();
              if(item.isValid()) {
                	switch (item.getAppmenutype()) {
		            case 0:
	                  	i = new Intent(getApplicationContext(), ContentViewActivity.class);
			            break;
		            case 2:
	                  	i = new Intent(getApplicationContext(), MenuActivity.class);
			            break;
		            default:
			            return;
                 	}
              	i.putExtra("link", link);
              	startActivity(i);		
              }
            }
        });
        
		Button button = (Button) findViewById(R.id.pocketlaw);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		  		// Reopens this activity showing the fixed local menu.
		  		goTo(2, "pocketlaw-menu");	                
			}
		});
		
		Button button1 = (Button) findViewById(R.id.search);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		  		goTo(5, getResources().getString(R.string.searchUrl));	                
			}
		});	
		
        ImageButton back = (ImageButton)findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {		
            public void onClick(View v) {
            	finish();
            }
        });		

    }
    
    /**
     * UTF-8 is always supported, so the checked exception is rethrown unchecked rather than passed
     * on to callers.
     */
    private static String encodeParam(String value) {
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
     * Only types 2 and 5 are mapped to an activity.
     */
    public void goTo(int type, String link) { 
    	Intent i = null;
    	switch (type) {
    	case 2:        	
	    	i = new Intent(getApplicationContext(), MenuActivity.class);
	    	break;
    	case 5:        	
	    	i = new Intent(getApplicationContext(), SearchActivity.class);
	    	break;
    	}
    	i.putExtra("link", link);
        startActivity(i);  
    }
    
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks each cached row for link whose column 3 is 0 and reads its time from column 4. If now
     * is later than that time plus force ms, a forced download is posted 3 seconds later. Example:
     * stored 12:00:00 and force 600000 means a refresh happens only after 12:10:00.
     */
    public void force(Context context, String link, long force) {
 	   DatabaseManager d = new DatabaseManager(context);
 	   Cursor c = d.cursorSelect(link);
 	   
 	   if (c.moveToFirst()) {
           do {
        	   String lastdate;       	   
        	   int scope = c.getInt(3);
        	   if ( scope == 0) {
	        	   lastdate = c.getString(4);
			       Date dt = new Date();
			       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
			       try {
						dt = sdf.parse(lastdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
											
			       Date d1 = new Date(); // now
			       Date d2 = new Date(dt.getTime()+force); // lastupdate + force interval
			       
			       if ( d1.getTime() > d2.getTime() ) {
			    	    // The Handler binds to the calling thread's looper, so the task is started
			    	    // from the thread that called force.
			    	    Handler handler = new Handler();
			    	    final Runnable r = new Runnable()
			    	    {
			    	        public void run() 
			    	        {
			    	    		new DownloadTask(true).execute(link);
			    	        }
			    	    };
			    	    handler.postDelayed(r, 3000);
			       }
        	   }
           } while (c.moveToNext());
        }
 	   // The cursor is closed before the database so that no open cursor outlives its connection.
 	   if (c != null && !c.isClosed()) {
           c.close();
       }
 	   d.close();
     }       
    
    /**
     * Returns the menu JSON text for one URL. The force flag skips the cache read so that fresh
     * data is always requested.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
    	
    	private boolean force = false;
    	
    	public DownloadTask(boolean force) {
    		this.force = force;
    	}
    	
        protected String doInBackground(String... urls) {
        	
			DatabaseManager d;
			String text = "";
		    d = new DatabaseManager(getApplicationContext());
 	
    		String link = urls[0];
    		//Get data from DB
    		if ( !force ) {
		    	Cursor c = d.cursorSelect(link);
		   	    if (c.moveToFirst()) {
		            do {
		           	   // If several rows match, the last one's column 2 is used.
		           	   text = c.getString(2);
		            } while (c.moveToNext());
		        }
		   	    if (c != null && !c.isClosed()) {
		            c.close();
		        }
    		}
	   	 	
	   	 	//If no data in database found -> Get fresh data from internet
	   	 	if ( text.length() == 0 && isOnline() ) {
			    HttpGet httpget = new HttpGet(link);
			    HttpResponse response = null;
			    DefaultHttpClient httpClient = new DefaultHttpClient();
			    ResponseHandler<String> responseHandler = new BasicResponseHandler();
			    // Starts as a non-OK code so that a failed request skips reading the response.
			    int statusCode = 400;

				try {
					response = httpClient.execute(httpget);
				    statusCode = response.getStatusLine().getStatusCode();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if ( statusCode == HttpStatus.SC_OK ) {
				    try {
						text = responseHandler.handleResponse(response);
						// Stored with 0 in the same field that force checks before scheduling a
						// refresh.
						d.update(link, text, 0);	
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
	   	 	}
		    d.close();
		    return text;
        }
        
        protected void onPostExecute(String txtResult) {
        	// A forced refresh that got nothing keeps the list already on screen instead of
        	// replacing it with the error entry.
        	if ( force && txtResult.length() == 0 ) return;
        	if ( items == null )
        		items = new ArrayList<MenuListItem>();
        	items.clear();
        	String txtMenuLink = null;
        	int intMenuType = -1;
			JSONObject json;

			try {
			    JSONArray menus;
			    // Expects an object whose "menus" array holds appmenutype, appmenulink and
			    // appmenutitle. If a JSONException occurs partway through, the entries parsed
			    // before it are kept.
			    if ( txtResult != null && txtResult.length() > 0 ) {
			    json = new JSONObject(txtResult);
			    menus = json.getJSONArray("menus");
			    int max = menus.length()-1;
				    for(int i=0; i<=max; i++){
				    	JSONObject e = menus.getJSONObject(i);
				        intMenuType = e.getInt("appmenutype");
				        txtMenuLink = e.getString("appmenulink");
				        String txtMenuTitle = e.getString("appmenutitle");
				        items.add(new MenuListItem(intMenuType, txtMenuLink, txtMenuTitle));
				    }
			    }			    
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// An empty result becomes a single title-only entry that shows the connection message
			// and cannot be clicked.
			if ( items.size() == 0 )
    			items.add(new MenuListItem(getResources().getString(R.string.internet_connection_broken_pocketlaw)));
			// onPostExecute runs on the UI thread, so the adapter can be told about the new items
			// here.
			adapter.notifyDataSetChanged();
        	hourglass.dismiss();
        }    	
    }
}
