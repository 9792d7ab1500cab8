/*
 * Forwards at once to the search screen with the search URL and a forced download, then finishes
 * so that Back does not return to this empty screen.
 */
package de.talsafen.schleswigholstein;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the search list with the app's search URL.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		intent.putExtra("link", getResources().getString(R.string.searchUrl));
		intent.putExtra("force", true);
		startActivity(intent);
		finish();
	}
}
