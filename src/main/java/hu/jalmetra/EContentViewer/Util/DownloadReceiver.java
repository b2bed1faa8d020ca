package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Drives a DownloadDialog from the "receiver" broadcasts that Conn.send* emit. Zero, null or false
 * extras mean "leave unchanged". Broadcasts arriving before a dialog is set are ignored.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private DownloadDialog dialog;

	public void setProgressDialog(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (dialog == null) {
			return;
		}

		int max = intent.getIntExtra("max", 0);
		int progress = intent.getIntExtra("progress", 0);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");

		if (intent.getBooleanExtra("show", false)) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (intent.getBooleanExtra("startIndeterminate", false)) {
			dialog.setIndeterminate(true);
		}
		if (intent.getBooleanExtra("stopIndeterminate", false)) {
			dialog.setIndeterminate(false);
		}
		if (max != 0) {
			dialog.setMax(max);
		}
		if (progress != 0) {
			dialog.setProgress(progress);
		}
		if (intent.hasExtra("progress2")) {
			dialog.setProgress2(intent.getIntExtra("progress2", -1));
		}
		if (title != null) {
			dialog.setDialogTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (intent.getBooleanExtra("increment", false)) {
			dialog.setProgress(dialog.getProgress() + 1);
		}
		// Handled last, after the other values of the same broadcast.
		if (intent.getBooleanExtra("close", false)) {
			dialog.dismiss();
		}
	}
}
