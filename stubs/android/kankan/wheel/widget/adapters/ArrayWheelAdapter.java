/*
 * Stand-in for the android-wheel library, which no registry here serves: a small working
 * replacement with only what the app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of a wheel, shown as their text.
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range index throws here; android-wheel returns null.
		return items[index].toString();
	}
}
