/*
 * A listener to hand to a GestureDetector. It reports each qualifying fling to the SwipeInterface
 * along with the view given at construction, and returns true only for those, leaving other flings
 * unconsumed.
 */
package hu.jalmetra.EContentViewer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on the view into a swipe: mostly horizontal and at least SWIPE_MIN_DISTANCE
 * pixels long.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 100;

	private final SwipeInterface activity;
	private final View view;

	public CustomGestureDetector(SwipeInterface activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// Example: dx = -150, dy = 40 passes and goes to onRightToLeft. dx = 120, dy = 120 fails,
		// since the horizontal distance must be strictly larger.
		if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (dx > 0) {
			activity.onLeftToRight(view);
		} else {
			activity.onRightToLeft(view);
		}
		return true;
	}
}
