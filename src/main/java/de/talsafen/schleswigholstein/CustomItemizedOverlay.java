/*
 * Keeps the map markers in a list that the base ItemizedOverlay reads through size and createItem.
 */
package de.talsafen.schleswigholstein;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The markers shown on the map.
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(Drawable marker, Context context) {
		super(marker);
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate must follow every change so the base class reads the new size and items again;
		// without it the added marker is not shown.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
