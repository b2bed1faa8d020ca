package hu.jalmetra.EContentViewer;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

/**
 * Web view of the page activities. Back steps back in the page history except on the first
 * page; touches go to the gesture detector first, if one is set.
 */
public class MyWebView extends CordovaWebView {
	private boolean mFirstPage;
	private GestureDetector mGestureDetector;

	public MyWebView(CordovaActivity cordova) {
		super(cordova);
	}

	public void setFirstPage(boolean firstPage) {
		mFirstPage = firstPage;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !mFirstPage && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
