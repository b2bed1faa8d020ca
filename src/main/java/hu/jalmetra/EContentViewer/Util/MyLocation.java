/*
 * Acquires a single device location fix behind a non-cancellable progress dialog, then runs the
 * caller's Runnable. The constructor calls myInit; if GPS is off it only offers the location
 * settings, otherwise it registers this listener with every enabled provider matching the criteria
 * and starts a one-second timer. Tracking ends either when onLocationChanged receives a fix that
 * beats the stored one or when checkLocationTimeout reaches 30 seconds and posts
 * stopLocationTracking to mTimeoutHandler. stopLocationTracking releases the listener, timer and
 * dialog, then runs the Runnable if any fix exists or offers a retry that builds a fresh
 * MyLocation. The fix is kept in the static myLocation, so it is shared by all instances and
 * survives between sessions.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation implements LocationListener {
	// FIELDS
	// Location
	static final long LOCATION_TIMEOUT = 30 * 1000; // 30 sec.
	/**
	 * Ticks every second while tracking; null once stopLocationTracking has cancelled it.
	 */
	Timer mLocationTimer = null; // used for tracking
	/**
	 * Counts fixes delivered in the current session; reset by myInit.
	 */
	int mLocationUpdates = 0;
	/**
	 * Seconds elapsed in the current session, incremented once per timer tick.
	 */
	int mLocationTime = 0;
	private LocationManager mLocationManager = null;
	/**
	 * Shared by all instances and read by other classes; it is never cleared here, so an earlier
	 * fix becomes the baseline the next session must beat.
	 */
	public static Location myLocation;
	public static final String QRCODE_NAVIGATED = "qrcode_navigated";
	public static final String PAGETYPE = "PageType";
	public static final String CONTENTID = "ContentID";
	public static final String CONTENT_ORDERING_ID = "content_ordering_id";
	static String TAG = "MyLocation";
	private static final int LOCATION_SETTINGS_REQUEST_CODE = 1000;
	protected Context context;
	ProgressDialog progressDialog;
	int contentId;
	boolean onMap;
	ArrayList<Integer> resultIds;
	ArrayList<Integer> selectedCategories;

	public Runnable runnable;

	public MyLocation(Context context, Runnable runnable) {
		super();
		this.context = context;
		this.runnable = runnable;

		myInit();

	}

	void myInit() {
		// The LocationManager comes from the application context and is fetched only once per
		// instance.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) ApplicationContext.getAppContext().getSystemService(
					Context.LOCATION_SERVICE);

		}
		// With GPS disabled no tracking starts and the Runnable is not run; answering yes only
		// opens the settings screen.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			createGpsDisabledAlert();
		} else {

			try {
				mLocationUpdates = 0;
				mLocationTime = 0;

				// set up progress dialog
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getResources().getString(R.string.msg_gps_localization));
				progressDialog.setCancelable(false);
				progressDialog.show();

				// select properties for location listener
				Criteria crit = new Criteria();
				// Mobile-data cost follows the app setting; each enabled matching provider gets
				// this listener with no minimum interval and a 10 m minimum distance.
				crit.setCostAllowed(ApplicationContext.isUseMobileData());

				// set up listener
				long minTime = 0;
				float minDist = 10; // 10m

				List<String> providerNames = mLocationManager.getProviders(crit, true); // true: enabled only
				for (String provider : providerNames) {
					mLocationManager.requestLocationUpdates(provider, minTime, minDist, this);
				}

				// timer used for tracking location, cancelled by stopLocationTracking() method
				if (mLocationTimer != null) {
					mLocationTimer.cancel();
				}
				mLocationTimer = new Timer();
				// Delay 0 and period 1000 ms: the first tick runs at once, so mLocationTime
				// reaches 30 at about 29 seconds.
				mLocationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						checkLocationTimeout();
					}
				}, 0, 1000L);
			} catch (Exception e) {
				// On failure the dialog is closed and stopLocationTracking still runs, which
				// either shows the unavailable alert or runs the Runnable with a fix from an
				// earlier session.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
				stopLocationTracking();
			}
		}
	}

	//
	// LOCATION LISTENER
	//

	// triggered 'inner' method of LocationListener INTERFACE
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// A fix that isBetterLocation does not prefer over the stored one is counted and
			// ignored, and listening goes on.
			LocationHelper locationHelper = new LocationHelper(mLocationManager);
			Log.d(TAG, String.format("LOCATION CHANGED. lat: %s, lng: %s", location.getLatitude(),
					location.getLongitude()));
			mLocationUpdates++;

			if (locationHelper.isBetterLocation(location, myLocation)) {
				Log.d(TAG,
						String.format("BETTER LOCATION FOUND. lat: %s, lng: %s", location.getLatitude(),
								location.getLongitude()));

				myLocation = location;

				// The first better fix ends the session immediately.
				stopLocationTracking();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	//
	// LOCATION RELATED METHODS
	//

	public void createGpsDisabledAlert() {
		// Non-cancellable yes/no dialog; yes opens the location settings, no just closes it.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		TextView question = (TextView) dialog.findViewById(R.id.question_text);
		question.setText(R.string.msg_location_settings_question);

		Button positive_button = (Button) dialog.findViewById(R.id.positive_btn);
		positive_button.setText(R.string.btn_yes);
		positive_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showGpsOptions();
				dialog.dismiss();
			}
		});

		Button negative_button = (Button) dialog.findViewById(R.id.negative_btn);
		negative_button.setText(R.string.btn_no);
		negative_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showGpsOptions() {
		// The settings result returns to the Activity's onActivityResult with request code 1000;
		// the context must be an Activity or the cast throws.
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity) context).startActivityForResult(gpsOptionsIntent, LOCATION_SETTINGS_REQUEST_CODE);
	}

	// used in location tracking
	private void checkLocationTimeout() {
		// Runs on the Timer thread, so stopLocationTracking is posted to mTimeoutHandler to touch
		// the dialog and listener on the handler's thread; e.g. tick 30 gives 30 * 1000 >= 30,000
		// and posts the stop.
		mLocationTime++;
		if ((mLocationTime * 1000) >= LOCATION_TIMEOUT) {
			Log.d(TAG, ">>>>> Location Tracking TIMEOUT.");
			mTimeoutHandler.post(new Runnable() {
				@Override
				public void run() {
					stopLocationTracking();
				}
			});
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this Handler is bound to the
	 * constructing thread's Looper before myInit starts; that thread must have a Looper.
	 */
	final Handler mTimeoutHandler = new Handler();

	private void stopLocationTracking() {
		Log.d(TAG, ">>>>> stopLocationTracking called.");
		// RELEASE RESOURCES
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		mLocationManager.removeUpdates(this);
		if (mLocationTimer != null) {
			mLocationTimer.cancel();
			mLocationTimer = null;
		}

		if (myLocation != null) {
			// Age of the fix in milliseconds, used only for the log line below.
			int timeDelta = (int) Math.abs(myLocation.getTime() - System.currentTimeMillis());
			Log.d(TAG, String.format(">>>>> Location time: %s", new Date(myLocation.getTime())));
			Log.d(TAG, String.format(">>>>> Location Tracking time: %ss, Location age: %ss", mLocationTime,
					(timeDelta / 1000)));
		}

		// HIDE DIALOG AND UPDATE SCREEN
		if (myLocation == null) {
			unavailableLocationAlert();
		} else {
			// With an Activity context the Runnable goes to the UI thread; otherwise it runs on
			// whichever thread called stopLocationTracking.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(runnable);
			} else {
				runnable.run();
			}
		}
	}

	public void unavailableLocationAlert() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		TextView question = (TextView) dialog.findViewById(R.id.question_text);
		question.setText(R.string.msg_location_notfound);

		Button positive_button = (Button) dialog.findViewById(R.id.positive_btn);
		positive_button.setText(R.string.btn_yes);
		positive_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry starts a whole new session with the same context and Runnable; this
				// instance has already released its resources.
				new MyLocation(context, runnable);
				dialog.dismiss();
			}
		});

		Button negative_button = (Button) dialog.findViewById(R.id.negative_btn);
		negative_button.setText(R.string.btn_no);
		negative_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
	}
}
