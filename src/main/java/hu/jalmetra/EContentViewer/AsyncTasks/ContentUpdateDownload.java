/*
 * Downloads updated content on a background thread, with the path chosen by
 * ApplicationContext.getFWVersion(). For "1" or "2" (case-insensitive), the project ids passed to
 * execute go to Conn.downloadProjects, and a non-empty zip path is handed to
 * ContentPackageUnzipTask together with the ids and the callback. For any other value, the
 * application data is downloaded through ApplicationContext, and a forced run first resets the
 * last-update time. onPreExecute shows Conn's progress and clears the ready flag; endings that do
 * not chain to unzipping set it again.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class ContentUpdateDownload extends AsyncTask<Integer, Integer, Boolean> {

    final static String TAG = ContentUpdateDownload.class.getName();
    Exceptions.ApplicationException e = null;
    ArrayList<String> mZipList;
    ArrayList<Integer> mProjIds;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;
    /**
     * Passed to downloadProjects on the versioned path; on the other path it triggers the
     * last-update reset.
     */
    boolean mForced = false;

    public ContentUpdateDownload(Activity caller, Runnable onPostExec) {
        if (caller == null) {
            caller = ApplicationContext.getInstance().getActiveActivity();
        }
        this.mActivity = caller;
        this.mCtx = ApplicationContext.getAppContext();
        this.mPostExec = onPostExec;
    }

    public ContentUpdateDownload(Activity caller, Runnable onPostExec, boolean forced) {

        this(caller, onPostExec);
        mForced = forced;
    }

    @Override
    protected void onPreExecute() {

        // The lists are created on the UI thread just before doInBackground fills them, so each
        // execution starts empty.
        this.mZipList = new ArrayList<String>();
        this.mProjIds = new ArrayList<Integer>();
        ApplicationContext.updateLanguage();
        Conn.sendMessage(mCtx.getString(R.string.msg_downloading));
        Conn.sendShow();
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        boolean result = false;
        try {

            if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
                for (int i = 0; i < params.length; i++) {
                    mProjIds.add(params[i]);
                }

                // One call covers all the ids and yields at most one zip path; null or empty means
                // there is nothing to unpack.
                String zipFile = Conn.downloadProjects(mProjIds, mForced);
                if (!Toolkit.isNullOrEmpty(zipFile)) {

                    mZipList.add(zipFile);
                }
            } else {

                if (mForced) {
                    // The reset happens before downloadApplicationData, so the forced value is
                    // already stored when that call runs.
                    ApplicationContext.setApplicationLastUpdate(0L);
                }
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

            // An empty zip list falls through to the finished branch. For example, with version
            // "2" and downloadProjects returning "", the task sets ready and runs the callback
            // without unzipping.
            if (mZipList.size() != 0 && (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))) {

                new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, this.mZipList.size()).execute(this.mZipList.toArray(new String[this.mZipList.size()]));
            } else {

                // Not set on the unzip path, because ContentPackageUnzipTask clears the ready flag
                // and restores it itself.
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
            d.show();
            // The stack trace is printed after the dialog is shown, so logging happens whatever
            // the user does next.
            this.e.printStackTrace();
        }
    }
}
