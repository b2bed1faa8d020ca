/*
 * Parses each zip path passed to execute through the content parser on a background thread,
 * publishing a progress index before each one. On success it passes the same project ids and
 * callback to ContentPackageProcessTask. onPreExecute sets Conn's progress maximum to the expected
 * package count, the progress to 1 and the message to unzipping, and clears the ready flag.
 * onPostExecute sets the flag again. A captured ApplicationException shows an error dialog whose
 * close button finishes the activity.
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
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class ContentPackageUnzipTask extends AsyncTask<String, Integer, Boolean> {

    final static String TAG = ContentPackageUnzipTask.class.getName();
    Exceptions.ApplicationException e = null;
    ArrayList<Integer> mProjIds;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;
    /**
     * Count of packages started; it is published before each parse, so three zips report 0, 1 and
     * 2, even though onPreExecute had already sent 1.
     */
    int i = 0;
    /**
     * Expected package count from the caller, used only as the progress maximum and in the log
     * line.
     */
    int size = 0;

    public ContentPackageUnzipTask(Activity caller, ArrayList<Integer> projids, Runnable onPostExec, int size) {
        if (caller == null) {
            caller = ApplicationContext.getInstance().getActiveActivity();
        }
        this.size = size;
        this.mProjIds = projids;
        this.mActivity = caller;
        this.mCtx = ApplicationContext.getAppContext();
        this.mPostExec = onPostExec;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
        // Runs on the UI thread and forwards only the first published value to Conn.
        Conn.sendProgress(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Log.d("UnzipTask", "***************  " + size + " **********************");
        Boolean result;
        try {
            // With no paths the result is false but e stays null, so onPostExecute sets ready,
            // shows no dialog, does not chain processing and never runs mPostExec.
            if (params.length == 0) {
                result = false;
            } else {

                // The loop stops at the first package that throws; later packages are not parsed.
                for (String zip : params) {
                	publishProgress(i++);
                    ApplicationContext.getContentParser().parsePackageInZip(zip);
                }
                result = true;
            }
        } catch (Exceptions.ApplicationException e) {
            this.e = e;
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ApplicationContext.setReady(true);
        if (this.e != null) {

            AlertDialog d = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_contentpackage_unzip), e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    })
                    .create();
            d.show();
        } else {

            // Processing is chained only after every package parsed without an exception.
            if (result) {

                new ContentPackageProcessTask(mActivity, mProjIds, mPostExec).execute();
            }
        }
    }

    @Override
    protected void onPreExecute() {

        ApplicationContext.updateLanguage();
        Conn.sendMax(this.size);
        Conn.sendProgress(1);
        Conn.sendMessage(mCtx.getString(R.string.msg_unzipping));
        ApplicationContext.setReady(false);
    }
}
