/*
 * Stand-in for the android-wheel library, which no registry here serves: a small working
 * replacement with only what the app calls.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
