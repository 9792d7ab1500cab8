/*
 * Plain stand-in for the Google Maps v1 add-on, which is no served package: it draws no tiles and
 * fetches nothing, and only keeps what the app sets so that it can be read back.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	/**
	 * Keeps both as given; the add-on clamps latitude.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
