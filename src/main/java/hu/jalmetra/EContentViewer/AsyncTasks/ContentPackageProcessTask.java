/*
 * Runs the last stage of a content update on a background thread. If the database is not flagged
 * up to date, it parses the content XML and calls Conn.updateApplication; otherwise it updates the
 * previous publish dates for the given project ids. In both cases it then updates the file records
 * and starts any registered post-update runnable. onPreExecute clears the ready flag and sends a
 * processing message through Conn. onPostExecute sets the flag again and either shows an error
 * dialog or, on success, records the first-run, last-update and up-to-date flags before running
 * the callback or StartMainActivity.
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
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class ContentPackageProcessTask extends AsyncTask<Void, Integer, Boolean> {

    final static String TAG = ContentPackageProcessTask.class.getName();
    /**
     * Set in doInBackground and read in onPostExecute; a non-null value sends the task down the
     * error-dialog path whatever Boolean was returned.
     */
    Exceptions.ApplicationException e = null;
    ArrayList<Integer> mProjIds;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;

    /**
     * A null caller falls back to the currently active activity, while mCtx is always the
     * application context, so the message lookup in onPreExecute does not depend on the caller.
     */
    public ContentPackageProcessTask(Activity caller, ArrayList<Integer> projids, Runnable onPostExec) {
        if (caller == null) {
            caller = ApplicationContext.getInstance().getActiveActivity();
        }
        this.mProjIds = projids;
        this.mActivity = caller;
        this.mCtx = ApplicationContext.getAppContext();
        this.mPostExec = onPostExec;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean res = false;
        try {
            // The cursor is closed unread, so only the side effect of reaching the database
            // through the handler remains before the up-to-date flag is checked.
            DatabaseHandler.getInstance(mCtx).rawQuery("PRAGMA user_version", null).close();
            Log.d(TAG, "DB up to date: " + ApplicationContext.isDatabaseUpToDate());
            if (!ApplicationContext.isDatabaseUpToDate()) {
                ApplicationContext.getContentParser().parseXml();
                res = Conn.updateApplication();
            } else {
                res = ProjectDAO.getInstance(mCtx).updatePreviousPublishDate(mProjIds);
            }
            // Runs after either branch, whichever one produced res.
            FileDAO.getInstance(mCtx).updateFiles();

            // The runnable gets its own AsyncTask instead of running inline, so this task does not
            // wait for it, and its outcome is never checked.
            final Runnable task = ApplicationContext.getInstance().getRunAfterContentUpdate();
            if (task != null) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        task.run();
                        return true;
                    }
                }.execute();
            }

        } catch (Exceptions.ApplicationException ex) {
            this.e = ex;
            res = false;
        } catch (Exception e1) {
            this.e = new Exceptions.ApplicationException(mActivity.getString(R.string.err_unknown), e1);
            res = false;
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Readiness is restored before branching, so it is set again even when the error dialog is
        // shown.
        ApplicationContext.setReady(true);
        if (this.e != null) {

            AlertDialog d = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_contentpackage_process), this.e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (mActivity != null)
                                mActivity.finish();
                        }
                    })
                    .create();
            d.show();
        } else {
            // A false result with no exception, for example updatePreviousPublishDate returning
            // false, skips the flag updates but still goes on to the callback or the main
            // activity.
            if (result) {
                Log.d(TAG, "setFirstRun(false");
                ApplicationContext.setFirstRun(false);
                ApplicationContext.setLastUpdateInfo();
                ApplicationContext.setDatabaseUpToDate(true);
            }
            // The callback takes precedence over StartMainActivity; with neither a callback nor an
            // activity, nothing further starts.
            if (mPostExec != null) {
                mPostExec.run();
            } else {
                if (mActivity != null) {
                    new StartMainActivity(mActivity).execute();
                }
            }
        }

        // Sent on both the error and success paths, after the dialog or callback has been started.
        Conn.sendClose();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the ready flag cleared here is set again in
        // onPostExecute.
        ApplicationContext.updateLanguage();
        Conn.sendMessage(mCtx.getString(R.string.msg_processing));
        ApplicationContext.setReady(false);
    }
}
