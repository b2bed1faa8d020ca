package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Checks that the database opens with the current structure, version and usable data. A sound
 * database goes on to StartMainActivity; otherwise the app is put back into first-run state and
 * the calling splash screen is started again, which then downloads the content anew.
 */
public class DatabaseIntegrityCheck extends AsyncTask<Void, Void, Boolean> {

	static final String TAG = DatabaseIntegrityCheck.class.getName();

	Activity mActivity;

	public DatabaseIntegrityCheck(Activity caller) {
		mActivity = caller;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(mActivity).open();
			return db.isValid() && db.isUpToDate() && db.isRecentVersion();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, "database sound: " + result);
		if (result) {
			new StartMainActivity(mActivity).execute();
		} else {
			ApplicationContext.setFirstRun(true);
			mActivity.startActivity(new Intent(mActivity, mActivity.getClass()));
			mActivity.finish();
		}
	}
}
