/*
 * Shows each MenuListItem title on the button of its row and gives every button the same listener,
 * which has to work out from the clicked view which entry was pressed. Rows are recycled, so every
 * call sets the title and listener again.
 */
package de.talsafen.schleswigholstein;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

/**
 * Menu entries as buttons. The button sits directly in the row, so the listener finds the row
 * as its parent.
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MenuListItem> items;
	private View.OnClickListener listener;

	public MenuAdapter(Context context, ArrayList<MenuListItem> items, View.OnClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled view is offered.
			view = inflater.inflate(R.layout.pocketlawitem, parent, false);
		}
		Button button = (Button) view.findViewById(R.id.btn_pocketlaw);
		button.setText(items.get(position).getAppmenutitle());
		// Set on every call, so a recycled row always carries the shared listener.
		button.setOnClickListener(listener);
		return view;
	}
}
