/*
 * Binds ContactListItem rows to the row layout, reusing recycled views, and loads each contact
 * picture through displayImage. Loaded bitmaps go into a static map keyed by URL that every
 * instance and ContactActivity's header share, so a picture loaded once is shown at once
 * afterwards.
 */
package de.talsafen.schleswigholstein;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Rows of the search list. Pictures are loaded in the background and kept in memory by URL.
 */
public class LazyAdapter extends BaseAdapter {

	/**
	 * Synchronized because onPostExecute fills it while every displayImage call reads it; this
	 * code adds entries and never removes them.
	 */
	private static final Map<String, Bitmap> images = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private LayoutInflater inflater;
	/**
	 * Replaced by setList, which does not call notifyDataSetChanged itself.
	 */
	private List<ContactListItem> list;

	public LazyAdapter(Context context, List<ContactListItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public List<ContactListItem> getList() {
		return list;
	}

	public void setList(List<ContactListItem> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused and every field is set again, so nothing of its earlier contact
		// remains.
		if (view == null) {
			view = inflater.inflate(R.layout.row, parent, false);
		}
		ContactListItem item = list.get(position);
		double km = item.getContactDistance();

		((TextView) view.findViewById(R.id.txt_name)).setText(item.getContactName());
		((TextView) view.findViewById(R.id.txt_title)).setText(item.getContactTitle());
		((TextView) view.findViewById(R.id.txt_zipcode)).setText(item.getContactPlz());
		((TextView) view.findViewById(R.id.txt_gps)).setText(km < 0 ? "" : String.format("%.1f km", km));
		displayImage(item.getContactImage(), (ImageView) view.findViewById(R.id.img_profile));

		return view;
	}

	/**
	 * Shows R.drawable.profile until the picture at url is loaded, then the picture, unless the
	 * view shows another url by then.
	 */
	public static void displayImage(final String url, final ImageView view) {
		// The tag records which url the view should show now; a later call on the same recycled
		// view overwrites it.
		view.setTag(url);

		Bitmap bitmap = images.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// The placeholder hides the picture that a recycled view showed for its earlier contact.
		view.setImageResource(R.drawable.profile);

		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return BitmapFactory.decodeStream(response.getEntity().getContent());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A non-200 status or an I/O error yields null; nothing is cached and the next
				// display tries again.
				return null;
			}

			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					images.put(url, bitmap);
					// Skips the view if it was reused for another url meanwhile; the bitmap is
					// still cached for its own url.
					if (url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
