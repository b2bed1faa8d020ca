/*
 * Downloads one file in the background behind a modal progress dialog, then on success records the
 * local path against contentId and asks the hosting activity to display a file. onPreExecute shows
 * the dialog, doInBackground passes the url and the dialog to Conn.downloadFile and keeps the
 * returned path in filePath, and onPostExecute dismisses the dialog, stores the row, shows a toast
 * and reads a path back. onPostExecute casts the context to MyContentViewActivity.
 */
package hu.jalmetra.EContentViewer.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;

public class FileDownload extends AsyncTask<Void, Integer, Boolean> {

	Context context;
	ProgressDialog progressDialog;
	String fileUrl;
	String filePath;
	int contentId;

	public FileDownload(Context context, String fileUrl, int contentId) {
		this.context = context;
		this.fileUrl = fileUrl;
		this.contentId = contentId;
		
		// The dialog is built when the task is constructed; it is indeterminate and not
		// cancelable, so the user cannot close it while the download runs.
		progressDialog  = new ProgressDialog(context);
		progressDialog.setMax(1);
		progressDialog.setProgress(1);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getString(R.string.msg_downloading));
		progressDialog.setMessage(context.getString(R.string.msg_loadwait));
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {		
		progressDialog.show();
	}



	@Override
	protected Boolean doInBackground(Void... params) {		
		try {
			filePath = Conn.downloadFile(fileUrl, progressDialog);
			// An empty returned path counts as failure; an ApplicationException is printed and
			// also ends in false.
			if(!filePath.equalsIgnoreCase("")){
				return true;
			}				
		} catch (Exceptions.ApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}



	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Dismissal is guarded so a dialog that is already gone is not dismissed again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			DownloadedFile item = new DownloadedFile();
			item.setContentId(contentId);
			item.setImgPath(filePath);
			DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(item);
			Toast.makeText(
					context,
					ApplicationContext
							.getAppContext()
							.getString(
									hu.jalmetra.EContentViewerLib.R.string.msg_download_files_successful),
					Toast.LENGTH_SHORT).show();
			// The path to show is looked up by the activity's mContentId, and the file is opened
			// only when that lookup finds a non-empty path.
			String filePath = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(((MyContentViewActivity)context).mContentId);
			if(!Toolkit.isNullOrEmpty(filePath)){
				((MyContentViewActivity)context).showFile(filePath);
			}
		} else {
			Toast.makeText(
					context,
					ApplicationContext
							.getAppContext()
							.getString(
									hu.jalmetra.EContentViewerLib.R.string.msg_download_files_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
