/*
 * Copies latitude and longitude out of a Location so they can travel in Intent extras; CREATOR
 * rebuilds the object from a Parcel on the receiving side.
 */
package de.talsafen.schleswigholstein;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latitude and longitude of a location fix, passed to the next screen in the extras.
 */
public class ParcelableLocation implements Parcelable {
	private double latitude;
	private double longitude;

	public ParcelableLocation(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	private ParcelableLocation(Parcel in) {
		// Read in the same order writeToParcel writes them, latitude first; changing the order on
		// one side only would swap the coordinates.
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}

	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<ParcelableLocation> CREATOR = new Parcelable.Creator<ParcelableLocation>() {
		public ParcelableLocation createFromParcel(Parcel in) {
			return new ParcelableLocation(in);
		}

		public ParcelableLocation[] newArray(int size) {
			return new ParcelableLocation[size];
		}
	};
}
