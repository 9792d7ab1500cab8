/*
 * Pairs a header with a text, both fixed at construction and read through the two getters.
 */
package de.talsafen.schleswigholstein;

public class ContentItem {
	private String appheader;
	private String apptext;

	public ContentItem(String appheader, String apptext) {
		this.appheader = appheader;
		this.apptext = apptext;
	}

	public String getAppheader() {
		return appheader;
	}
	public String getApptext() {
		return apptext;
	}
}
