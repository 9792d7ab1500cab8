/*
 * Holds one contact row as strings from the JSON, plus a distance in km that the caller sets
 * later. Latitude and longitude are kept as text and converted to double on every read.
 */
package de.talsafen.schleswigholstein;

/**
 * One contact of the search list, as read from the JSON of SearchActivity.
 */
public class ContactListItem {
	private String contactName;
	private String contactTitle;
	private String contactLat;
	private String contactLng;
	private String contactPlz;
	private String contactImage;
	private String contactLink;
	// Distance in km from the last location, -1 while none is known.
	private double contactDistance = -1;

	public ContactListItem(String contactName, String contactTitle, String contactLat, String contactLng,
			String contactPlz, String contactImage, String contactLink) {
		this.contactName = contactName;
		this.contactTitle = contactTitle;
		this.contactLat = contactLat;
		this.contactLng = contactLng;
		this.contactPlz = contactPlz;
		this.contactImage = contactImage;
		this.contactLink = contactLink;
	}

	public String getContactName() {
		return contactName;
	}
	public String getContactTitle() {
		return contactTitle;
	}
	public double getContactLat() {
		// Parsed on each call; a non-numeric value such as "abc" throws NumberFormatException, and
		// null throws NullPointerException.
		return Double.parseDouble(contactLat);
	}
	public double getContactLng() {
		return Double.parseDouble(contactLng);
	}
	public String getContactPlz() {
		return contactPlz;
	}
	public String getContactImage() {
		return contactImage;
	}
	public String getContactLink() {
		return contactLink;
	}
	public double getContactDistance() {
		return contactDistance;
	}
	/**
	 * LazyAdapter shows any negative value as an empty distance.
	 */
	public void setContactDistance(double contactDistance) {
		this.contactDistance = contactDistance;
	}
}
