/*
 * Stand-in for the android-wheel library, which no registry here serves: a small working
 * replacement with only what the app calls.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
