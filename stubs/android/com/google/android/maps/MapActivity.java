/*
 * Plain stand-in for the Google Maps v1 add-on, which is no served package: it draws no tiles and
 * fetches nothing, and only keeps what the app sets so that it can be read back.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
