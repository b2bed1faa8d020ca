/*
 * Follows the same download flow as ContentUpdateDownload, with these differences. The downloading
 * message goes through ProgressDialogHandler, and no show call is made. The forced flag affects
 * only downloadProjects; there is no last-update reset on the application-data path. Any exception
 * thrown while showing the error dialog is swallowed, while the stack trace is still printed. TAG
 * uses ContentUpdateDownload's class name, so both classes share that log tag.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.ProgressDialogHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class ContentUpdateDownload2 extends AsyncTask<Integer, Integer, Boolean> {

    final static String TAG = ContentUpdateDownload.class.getName();
    Exceptions.ApplicationException e = null;
    ArrayList<String> mZipList;
    ArrayList<Integer> mProjIds;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;
    /**
     * Read only by downloadProjects; the application-data branch ignores it.
     */
    boolean mForced = false;

    public ContentUpdateDownload2(Activity caller, Runnable onPostExec) {
        if (caller == null) {
            caller = ApplicationContext.getInstance().getActiveActivity();
        }
        this.mActivity = caller;
        this.mCtx = ApplicationContext.getAppContext();
        this.mPostExec = onPostExec;
    }

    public ContentUpdateDownload2(Activity caller, Runnable onPostExec, boolean forced) {

        this(caller, onPostExec);
        mForced = forced;
    }

    @Override
    protected void onPreExecute() {

        // The lists are recreated on the UI thread before doInBackground fills them, so each run
        // starts empty.
        this.mZipList = new ArrayList<String>();
        this.mProjIds = new ArrayList<Integer>();
        ApplicationContext.updateLanguage();
        ProgressDialogHandler.sendMessage(mCtx.getString(R.string.msg_downloading));
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        boolean result = false;
        try {

            // The same case-insensitive version test is repeated in onPostExecute to decide
            // whether to unzip.
            if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
                for (int i = 0; i < params.length; i++) {
                    mProjIds.add(params[i]);
                }

                // A single call covers all the project ids and returns at most one zip path; null
                // or empty adds nothing.
                String zipFile = Conn.downloadProjects(mProjIds, mForced);
                if (!Toolkit.isNullOrEmpty(zipFile)) {

                    mZipList.add(zipFile);
                }
            } else {
                // Unlike ContentUpdateDownload, no last-update reset happens here even when
                // forced.
                ApplicationContext.getInstance().downloadApplicationData(true);
            }
            result = true;
        } catch (Exceptions.ApplicationException e) {
            this.e = e;
        } catch (Exception e) {
            this.e = new Exceptions.ApplicationException("Exception", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (this.e == null) {

            // With no zip path, or a version other than "1" or "2", the task finishes directly
            // instead of chaining to ContentPackageUnzipTask.
            if (mZipList.size() != 0 && (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))) {

                new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, this.mZipList.size()).execute(this.mZipList.toArray(new String[this.mZipList.size()]));
            } else {

                // Set only on the paths that end here; the unzip task manages the ready flag
                // itself.
                ApplicationContext.setReady(true);
                if (mPostExec != null) {

                    mPostExec.run();
                } else {

                    if (mActivity != null) {

                        new StartMainActivity(mActivity).execute();
                    }
                }
            }
        } else {

            ApplicationContext.setReady(true);
            AlertDialog d = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_download_content), e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            mActivity.finish();
                        }
                    })
                    .create();
            // The window manager throws BadTokenException when the activity's window is no longer
            // valid. Catching it means no dialog appears and the activity is not finished; only
            // the stack trace below is logged.
            try {
                d.show();
            }
            catch(WindowManager.BadTokenException e) {}
            catch(Exception e) {}
            this.e.printStackTrace();
        }
    }
}
