/*
 * Shows one content entry in a WebView. The intent's link extra becomes a query URL, and a
 * DownloadTask answers it from the SQLite cache in DatabaseManager or, when nothing is cached,
 * from the network, storing fresh responses back. Alongside, force checks how old the cached row
 * is and, past the ten-minute limit, schedules a second DownloadTask three seconds later that
 * skips the cache and redraws the page only if it got data. The JSON answer's appheader and
 * apptext become an HTML page, and the Hourglass progress bar shows from initialize until the
 * first page is drawn.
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
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class to display conten of a menu item
 */
public class ContentViewActivity extends Activity
{
    /**
     * Created in initialize after the layout is set, because it looks up the progress bar by id;
     * onPostExecute dismisses it.
     */
    Hourglass hourglass;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contentview);

        // Any exception thrown while wiring up the screen is shown in an alert dialog instead of
        // ending the activity.
        try
        {
            initialize();
        }
        catch (Exception e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(ContentViewActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage(e.toString() + " Message: " + e.getMessage());
            alertDialog.show();
        }
    }

    /**
     * Must run after setContentView because every view is found by id. The WebView stays hidden
     * until onPostExecute has content to put in it.
     */
    public void initialize() {
        WebView wv = (WebView)findViewById(R.id.webView);
        wv.setVisibility(View.INVISIBLE);
        wv.getSettings().setDefaultFontSize(14);
        this.hourglass = new Hourglass(this, R.id.progressBar);
        hourglass.show();

        // Get data
        Bundle extras = getIntent().getExtras();

        if (extras != null){
            String link = extras.getString("link");
            String[] token = link.split("--");

            String appid = "YOUR_APP_ID";

            // A link like "abc--7" splits into exactly two tokens and "abc" becomes the appid; any
            // other shape, such as "a--b--c" or a link without "--", keeps the default appid.
            if (token.length == 2) {
                appid = token[0];
            }

            // The whole link, not just its second token, goes into the query, and this exact URL
            // string is also the key under which the response is cached.
            String url = String.format("http://api.example/rest/index.php/search.json?appid=%s&link=%s", appid, link);
            new DownloadTask(false).execute(url);

            // The first load may come from the cache; this check then compares the cached row's
            // age against 600*1000 ms, ten minutes.
            force(getApplicationContext(), url, 600*1000);
        }

        // Pocketlaw button
        Button button = (Button)findViewById(R.id.pocketlaw);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goTo(2, "pocketlaw-menu");
            }
        });

        // Search button
        Button button1 = (Button)findViewById(R.id.search);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goTo(5, getResources().getString(R.string.searchUrl));
            }
        });

        // Back button
        ImageButton back = (ImageButton)findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Type 2 opens MenuActivity and type 5 opens SearchActivity, each started with link as its
     * "link" extra.
     */
    public void goTo(int type, String link) {
        Intent intent = null;

        switch (type) {
            case 2:
                // Pocketlaw
                intent = new Intent(getApplicationContext(), MenuActivity.class);
                break;
            case 5:
                // search
                intent = new Intent(getApplicationContext(), SearchActivity.class);
                break;
        }

        intent.putExtra("link", link);

        startActivity(intent);
    }

    /**
     * Called on the background thread before any request; no active network counts as offline,
     * while a network still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    // Check if delay
    public void force(Context context, final String url, long time) {
        // Reads every cache row for url and, for rows with scope 0, compares modified plus time
        // with now. A row written at 12:00:00 with time 600000 is due at 12:10:00, so a call at
        // 12:15 schedules a forced reload. Opens and closes its own DatabaseManager, apart from
        // the one the task uses.
        DatabaseManager db = new DatabaseManager(context);
        Cursor cursor = db.cursorSelect(url);

        if (cursor.moveToFirst()) {
            do {
                int scope = cursor.getInt(3);

                if (scope == 0) {
                    String dateTime = cursor.getString(4);

                    Date date = new Date();
                    DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        // If the stored text does not parse, date keeps the current time, so the
                        // row counts as fresh and nothing is scheduled.
                        date = iso8601Format.parse(dateTime);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // date + delay < current date ?
                    long now = new Date().getTime();
                    long due = date.getTime() + time;

                    if (now > due) {
                        // force refresh
                        // create Handler
                        // 3 second delay
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                new DownloadTask(true).execute(url);
                            }
                        };

                        handler.postDelayed(r, 3 * 1000);
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && ! cursor.isClosed()) {
            cursor.close();
        }

        db.close();
    }

    /**
     * Task that loads content from the cache or the network
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * When true, the cache read is skipped, and an empty result leaves the page already shown
         * untouched.
         */
        private boolean force = false;

        public DownloadTask(boolean force) {
            this.force = force;
        }

        /**
         * Runs off the main thread. Without force it takes json from the cache rows for url,
         * keeping the last one in pkid order. Only an empty result leads to a network request, and
         * only a 200 response body is returned and written back with scope 0, which also resets
         * its modified time. Anything else returns "".
         */
        @Override
        protected String doInBackground(String... url) {
            DatabaseManager db = new DatabaseManager(getApplicationContext());
            String result = "";

            if (! force) {
                // Select
                Cursor cursor = db.cursorSelect(url[0]);

                if (cursor.moveToFirst()) {
                    do {
                        result = cursor.getString(2);
                    } while (cursor.moveToNext());
                }

                if (cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Only if there is no cache
            if (result.length() == 0) {
                if (isOnline()) {
                    HttpResponse response = null;
                    HttpGet request = new HttpGet(url[0]);
                    DefaultHttpClient client = new DefaultHttpClient();
                    ResponseHandler <String> resHandler = new BasicResponseHandler();

                    // Starts at a non-200 value so that a request which throws, leaving response
                    // null, never reaches the body read.
                    int statusCode = 400;

                    try {
                        response = client.execute(request);
                        statusCode = response.getStatusLine().getStatusCode();
                    }
                    catch(ClientProtocolException e) {
                        e.printStackTrace();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }

                    if(statusCode == HttpStatus.SC_OK)
                    {
                        try
                        {
                            result = resHandler.handleResponse(response);

                            // Cache the response
                            db.update(url[0], result, 0);
                        }
                        catch(ClientProtocolException e) {
                            e.printStackTrace();
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            db.close();

            return result;
        }

        // onPostExecute displays the results of the doInBackground() and also
        // hides the progress bar.
        @Override
        protected void onPostExecute(String result) {
            // A forced reload that brought nothing back must not replace the page already shown
            // with the error notice.
            if (force && result.length() == 0) {
                return;
            }
            WebView wv = (WebView)findViewById(R.id.webView);
            String ERROR = getResources().getString(R.string.internet_connection_broken_pocketlaw);
            // Drops the alpha byte and prints six hex digits, so a color 0xFF336699 becomes
            // "#336699".
            String fontColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.startColor)));

            // The notice stays when result is empty, not JSON, or lacks appheader or apptext,
            // since each case throws JSONException before item is replaced.
            ContentItem item = new ContentItem("Hinweis", ERROR);

            try {
                JSONObject jsonObject = new JSONObject(result);
                String header = jsonObject.getString("appheader");
                String text = jsonObject.getString("apptext");

                item = new ContentItem(header, text);
            } catch (JSONException e) {
                Log.d("ContentViewActivity", "JSON parsing error:" + e.getMessage());
            }

            // The header goes into an h2 in the computed color, while apptext is placed into the
            // body as raw HTML.
            String content = "<html><head><style>body{padding:5px;} ul { margin-left: 0.7em; padding-left: 0.7em; }</style></head><body>";
            content += "<h2><font color='" + fontColor + "'>" + item.getAppheader() + "</font></h2>";
            content += item.getApptext();
            content += "</body></html>";
            wv.setVisibility(View.VISIBLE);
            wv.getSettings().setJavaScriptEnabled(false);
            wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            // Also runs after a forced reload, when the bar is already hidden.
            hourglass.dismiss();
        }
    }
}
