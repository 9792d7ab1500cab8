/*
 * Plain stand-in for the Google Maps v1 add-on, which is no served package: it draws no tiles and
 * fetches nothing, and only keeps what the app sets so that it can be read back.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center;
	private int zoom = 1;

	/**
	 * Jumps at once; the add-on animates the pan.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
