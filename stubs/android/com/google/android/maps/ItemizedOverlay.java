/*
 * Plain stand-in for the Google Maps v1 add-on, which is no served package: it draws no tiles and
 * fetches nothing, and only keeps what the app sets so that it can be read back.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Markers drawn with one drawable; populate() takes the items that the subclass creates. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/**
	 * Only stored: nothing here draws it, whereas the add-on draws it at each item.
	 */
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}
}
