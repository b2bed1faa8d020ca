/*
 * Prepares the app for its main content screen and launches it from a background task.
 * onPreExecute loads the default project's help page and id into ApplicationContext.
 * doInBackground optionally prunes old events, copies assets, refreshes the RSS items when online,
 * copies the database in debug mode and starts the content view activity. onPostExecute shows any
 * stored error or, when automatic update checks are on and the connection type is 1 or 2, runs
 * ContentUpdateCheck before the calling activity is finished. The ready flag is cleared in
 * onPreExecute and set again in onPostExecute.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

import java.io.File;
import java.util.ArrayList;

public class StartMainActivity extends	AsyncTask<Void, Void, Boolean> {

	static final String TAG = StartMainActivity.class.getName();

	Exceptions.ApplicationException e = null;

	ProgressDialog pd = null;
	Context mCtx = null;
	Activity mActivity = null; 

	public StartMainActivity(Activity caller) {
		// A null caller falls back to the activity ApplicationContext reports as active, so
		// callers without an activity can still start this task.
		mActivity = (caller == null ? ApplicationContext.getInstance().getActiveActivity() : caller);		
		mCtx = ApplicationContext.getAppContext();
	}	

	@Override
	protected Boolean doInBackground(Void... params) {
		// An error recorded by onPreExecute skips all background work and returns false, leaving
		// onPostExecute to show that error.
		if(e==null){
			try {
				if (ApplicationContext.getAutoRemoveOldEvents()){ 
					EventDAO.getInstance(mCtx).deleteOldEvents();
					Log.d(TAG,"Old events removed automatically.");						
				}


				Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());	

				// Any non-zero isOnline value counts as online here, while onPostExecute starts
				// the update check only for values 1 and 2.
				if (Conn.isOnline() != 0 && ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss()){
					
					//előző rss táblája törlése a hozzátartozókkal együtt
					if (RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()){ 
						// The image files are removed while the old table still exists, because
						// their paths are read from it and the table is dropped just after.
						ArrayList<String> ImgPaths = RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths();
						for (String filePath : ImgPaths){
							File file = new File(filePath);
							file.delete();
						}
					}

					// The drop and recreate run even when checkIfTableExist was false; only the
					// image cleanup depends on that check.
					RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).dropRssFeedItemsTable();
					
					
					RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).createRssFeedItemsTable();
					ApplicationContext.downloadRssFeedItems();

				}				

				if (ApplicationContext.isDebugMode()) {
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
						// Only runs when external storage is mounted; the copy goes into a temp
						// folder under the external storage directory.
						DatabaseHandler.getInstance(mCtx).copyDb(Environment.getExternalStorageDirectory() + "/temp/"); 	
					}
				}

				Intent i = new Intent(mActivity , ApplicationContext.getContentViewActivityClass());
				mActivity.startActivity(i);

				return true;
			} catch (Exception e) {
				this.e = new Exceptions.ApplicationException("Exception", e);
			} 
		}
		return false;
	}


	@Override
	protected void onPostExecute(Boolean result) {

		ApplicationContext.setReady(true);
		if(e != null){
			AlertDialog d = new AlertDialog.Builder(mActivity)
			.setTitle(R.string.app_name)
			.setMessage(String.format("%s\r\n%s",mActivity.getString(R.string.err_unknown), e.getError()))
			.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();			
					mActivity.finish();
				}
			}).create();
			d.show();
			e.printStackTrace();
		}
		else {

			boolean updateCheck = ApplicationContext.getAutoUpdateCheck();

			if(updateCheck){
				int conntype = Conn.isOnline();
				if(conntype == 1 || conntype == 2){
					// The checker gets no activity and a callback that finishes the calling
					// activity when it completes, so the caller stays open during the check.
					ContentUpdateCheck checker = new ContentUpdateCheck(null, new Runnable() {
						@Override
						public void run() {					
							mActivity.finish();
						}
					});
					checker.execute();
				}
				else{
					mActivity.finish();
				}
			}
			else{
				mActivity.finish();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		try{



			ApplicationContext.setReady(false);
			// getDefaultProject supplies the id; if no project is found, the default help and
			// project are left unchanged.
			Project def_project = ProjectDAO.getInstance(mCtx).selectByIdNoLang(ProjectDAO.getInstance(mCtx).getDefaultProject());



			if(def_project != null){
				ApplicationContext.setDefaultHelp(def_project.getHelp_page());
				ApplicationContext.setDefaultProject(def_project.getId());

			}
			ApplicationContext.updateLanguage();

		}
		catch(Exception ex){
			ex.printStackTrace();
			// Stored so that doInBackground skips its work and onPostExecute shows the error
			// dialog.
			this.e = new Exceptions.ApplicationException("Exception", ex);
		}
	}
}
