/*
 * Reads the project ids known to ProjectDAO, asks Conn.checkProjectsUpdate which of them can be
 * updated and keeps the ids marked updateable. If the check succeeded and at least one id was
 * kept, a yes/no dialog appears on the currently active activity. Yes clears the database
 * up-to-date flag and starts ContentUpdateDownload with those ids through
 * ApplicationContext.doWithCheckNetDialog; no dismisses the dialog and runs the callback. With no
 * updates, or when the check throws, the callback runs directly and the error is never shown to
 * the user.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ContentUpdateCheck extends AsyncTask<Void, Integer, Boolean> {

    final static String TAG = ContentUpdateCheck.class.getName();
    Exceptions.ApplicationException e = null;
    /**
     * Filled by doInBackground, then read on the UI thread by onPostExecute and by the yes button,
     * which passes it to the download task.
     */
    ArrayList<Integer> projids = new ArrayList<Integer>();
    ProgressDialog pd = null;
    Context mCtx = null;
    Activity mActivity = null;
    Runnable mPostExec = null;

    public ContentUpdateCheck(Activity caller, Runnable onPostExec) {
        if (caller == null) {
            caller = ApplicationContext.getInstance().getActiveActivity();
        }
        this.mActivity = caller;
        this.mCtx = ApplicationContext.getAppContext();
        this.mPostExec = onPostExec;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;
        try {
            ArrayList<Integer> projectids = ProjectDAO.getInstance(mCtx).getProjectIdsGrouped();

            ArrayList<ProjectUpdateData> updateables = new ArrayList<ProjectUpdateData>();
            // The server's answer replaces the empty list created above; only entries whose
            // isUpdateable is true contribute ids.
            updateables = Conn.checkProjectsUpdate(projectids);
            for (ProjectUpdateData proj : updateables) {
                if (proj.isUpdateable()) {
                    projids.add(proj.getId());
                }
            }
            // True even when no project is updateable; onPostExecute does not read result and
            // decides from e and projids instead.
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

        if (this.pd != null && this.pd.isShowing())
            this.pd.dismiss();

        // Both the error branch and the no-update branch end the same way, by running mPostExec
        // when it is set; only a non-empty projids with no error shows the question.
        if (this.e == null) {

            if (projids.size() > 0) {

                contentUpdateQuestionDialog();
            } else {

                if (mPostExec != null) {

                    mPostExec.run();
                }
            }
        } else {
            if (mPostExec != null) {
                mPostExec.run();
            }
        }
    }

    private void contentUpdateQuestionDialog() {

        // Replaces the caller with whatever activity is active now, so the dialog and the download
        // task attach to the current screen rather than the one that started the check.
        mActivity = ApplicationContext.getInstance().getActiveActivity();
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yesnoquestion);

        TextView question = (TextView) dialog.findViewById(R.id.question_text);
        question.setText(R.string.msg_content_update_question);

        Button positive_button = (Button) dialog.findViewById(R.id.positive_btn);
        positive_button.setText(R.string.btn_yes);
        positive_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ApplicationContext.setDatabaseUpToDate(false);
                // The ids array becomes the download task's execute parameters. Both callables
                // dismiss the question and run the callback, so either path taken by
                // doWithCheckNetDialog ends the same way; on the download path the callback is
                // instead carried onward by ContentUpdateDownload.
                ApplicationContext.doWithCheckNetDialog(mActivity, new ContentUpdateDownload(mActivity, mPostExec), projids.toArray(new Integer[projids.size()]), new Callable<Void>() {
                    @Override
                    public Void call() {
                        dialog.dismiss();
                        if (mPostExec != null)
                            mPostExec.run();
                        return null;
                    }
                }, new Callable<Void>() {
                    @Override
                    public Void call() {
                        dialog.dismiss();
                        if (mPostExec != null)
                            mPostExec.run();
                        return null;
                    }
                });
                dialog.dismiss();
            }
        });

        Button negative_button = (Button) dialog.findViewById(R.id.negative_btn);
        negative_button.setText(R.string.btn_no);
        negative_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (mPostExec != null)
                    mPostExec.run();
            }
        });

        // Sizing the window has to follow setContentView and lets the custom layout span the full
        // width.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The user can only leave the dialog through one of the two buttons, so mPostExec is
        // always reached, either directly or through the download task.
        dialog.setCancelable(false);

        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
