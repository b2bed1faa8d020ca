package hu.jalmetra.EContentViewer;

import android.view.View;

/**
 * Receives the horizontal swipes that CustomGestureDetector recognises on a view.
 */
public interface SwipeInterface {
	void onLeftToRight(View v);

	void onRightToLeft(View v);
}
