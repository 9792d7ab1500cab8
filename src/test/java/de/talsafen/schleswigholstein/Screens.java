/*
 * Helpers shared by the screen tests. open starts ContentServer, builds the activity and polls
 * until it has hidden its progressBar, which the screens do once their download is shown. waitFor
 * drives the main looper while background tasks run on other threads, and row lays out a ListView
 * so that its child views exist.
 */
package de.talsafen.schleswigholstein;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.robolectric.Robolectric;

/** Starts the content stand-in and waits for the screens' background work. */
final class Screens {
	private Screens() {
	}

	/** Starts the content stand-in and a screen with intent, and waits until its download is shown. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// Started before every screen so that its downloads have an answer.
		ContentServer.start();
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		return activity;
	}

	/** Runs the main looper until condition holds, for at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 25 ms give the 10 s limit; idle runs posted callbacks such as
		// onPostExecute, and the sleep gives background threads time.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Checked once more so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row that the list shows at position, laid out as the screen lays it out. */
	static View row(ListView list, int position) {
		// Without a measure and layout the ListView has no children; 4000 px of height lets every
		// row of these short lists be created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position, not from the adapter's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
