/*
 * Runs the first-start or forced content download on a background thread, then hands off to the
 * next startup step. onPreExecute resets the package and project lists, posts a waiting title and
 * message through Conn and clears the ready flag. doInBackground either downloads application data
 * directly or, for framework versions "1" and "2", gathers preinstalled and downloaded zip
 * packages. onPostExecute restores the ready flag and then does one of three things: shows an
 * error dialog that finishes the activity, starts ContentPackageUnzipTask on the collected zips,
 * or closes the message and starts StartMainActivity. Background errors are kept in the e field so
 * the UI thread can report them.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.AssetManagerHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class FirstRunDownload extends AsyncTask<Void, Integer, Boolean> {

	static final String TAG = FirstRunDownload.class.getName();

	/**
	 * Set only by doInBackground when it catches an exception; onPostExecute checks it before the
	 * result, so a stored error always takes precedence over the returned flag.
	 */
	Exceptions.ApplicationException e = null;

	Context mCtx = null;
	Activity mActivity = null;
	Runnable mPostExec = null;
	/**
	 * Paths of zip packages to unzip in the framework 1/2 path; created in onPreExecute, which
	 * AsyncTask runs before doInBackground, so the background code can add to it directly.
	 */
	ArrayList<String> mZipList;


	/**
	 * Project ids handed to ContentPackageUnzipTask; after the update check it holds only the ids
	 * of modified projects.
	 */
	ArrayList<Integer> mProjIds;



	/**
	 * The activity is kept for dialogs, strings and the follow-up tasks; onPostExec is passed on
	 * to ContentPackageUnzipTask and is not run by this class itself.
	 */
	public FirstRunDownload(Activity caller, Runnable onPostExec) {
		mActivity = caller;
		mCtx = caller.getApplicationContext();
		mPostExec = onPostExec;		
	}

	@Override
	protected Boolean doInBackground(Void... params) {


		try{
			// Any version other than "1" or "2" (compared ignoring case) takes the direct download
			// path and skips the zip handling, leaving mZipList empty.
			if(!ApplicationContext.getFWVersion().equalsIgnoreCase("1") &&
					!ApplicationContext.getFWVersion().equalsIgnoreCase("2")){
				ApplicationContext.getInstance().downloadApplicationData(false);
			}

			else{

				ArrayList<String> projectfiles = ApplicationContext.getInstance().checkPreinstallPackage();

				AssetManagerHelper assmng = new AssetManagerHelper(mActivity);
				// Only files whose names end in .zip, in any letter case, are copied from the
				// preinstall asset folder into the application path.
				assmng.copyAssetsFolder("preinstall", ApplicationContext.getAppPath(), "^.+\\.(?:[zZ][iI][pP])$");

				mZipList.addAll(projectfiles);				
				ApplicationContext.setFirstRun(true);
				Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());

				// The network download runs only when no preinstalled package was found; with at
				// least one package, only the preinstalled zips are unzipped.
				if(projectfiles.size() == 0){
					mProjIds = Conn.downloadApplicationFW2();

					// No project ids means nothing to download; returning false without setting e
					// makes onPostExecute show the download-content error instead of the
					// unknown-error text.
					if(mProjIds.size() == 0) return false;

					ArrayList<ProjectUpdateData> modifiedProjects = Conn.checkProjectsUpdate(mProjIds);

					// The list is refilled in place with just the ids reported as modified, e.g.
					// ids [3, 5, 8] with only 5 modified leave [5], so the download and the unzip
					// task both see the filtered set.
					mProjIds.clear();
					for (ProjectUpdateData project : modifiedProjects){
						mProjIds.add(project.getId());
					}



					if(mProjIds.size() == 0) return false;

					// All modified projects come back as a single zip path, added after any
					// preinstalled entries.
					String zipFile = Conn.downloadProjects(mProjIds,false);
					mZipList.add(zipFile);

				}

			}

			return true;

		}

		catch(Exceptions.ApplicationException e){
			this.e = e;
		}
		catch(Exception e){
			// Other exceptions are wrapped so onPostExecute can read them through getError like
			// any stored application error.
			this.e = new Exceptions.ApplicationException("Exception",e);
		}
		return false;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		// The flag is cleared in onPreExecute and restored here first, so it is set again
		// whichever branch follows.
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
		}
		else{
			if(result){
				//Start Unzip packages...
				if(ApplicationContext.getFWVersion().equalsIgnoreCase("1") ||
						ApplicationContext.getFWVersion().equalsIgnoreCase("2")){
					Log.d(TAG, "ContentPackageUnzipTask");
					ContentPackageUnzipTask unzipper = new ContentPackageUnzipTask(mActivity,mProjIds,mPostExec,mZipList.size());
					unzipper.execute(mZipList.toArray(new String[mZipList.size()]));	
				}
				else{
					// In the direct-download path no unzip step follows, so the Conn message is
					// closed and StartMainActivity takes over.
					Conn.sendClose();
					if(mActivity != null){
						StartMainActivity runMain = new StartMainActivity(mActivity);
						runMain.execute();
					}
					else{
						AlertDialog d = new AlertDialog.Builder(mActivity)
						.setTitle(R.string.app_name)
						.setMessage(R.string.err_download_content)
						.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						}).create();
						d.show();
					}			
				}
			}
			else{
				AlertDialog d = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.err_download_content)
				.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mActivity.finish();
					}
				}).create();
				d.show();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<Integer>();

		ApplicationContext.updateLanguage();
		
		if(ApplicationContext.isFirstRun()){
			Conn.sendTitle(mActivity.getString(R.string.msg_firstrun_wait));
			if(ApplicationContext.getAvailableContentLang().size() > 1)
				Conn.sendMessage(mActivity.getString(R.string.msg_firststart));
			else
				Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang));
		}
		else{
			Conn.sendTitle(mActivity.getString(R.string.msg_force_update_title));
			Conn.sendMessage(mActivity.getString(R.string.msg_force_update) );
		}

		ApplicationContext.setReady(false);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// Repeats the first-start message with the downloading line appended, choosing the text by
		// the number of available content languages as onPreExecute does.
		ApplicationContext.updateLanguage();
		if(ApplicationContext.getAvailableContentLang().size() > 1)
			Conn.sendMessage(mActivity.getString(R.string.msg_firststart) + "\n" + mActivity.getString(R.string.msg_downloading));
		else
			Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang) + "\n" + mActivity.getString(R.string.msg_downloading));
	}

}
