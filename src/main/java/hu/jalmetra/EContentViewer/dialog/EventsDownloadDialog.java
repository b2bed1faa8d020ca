/*
 * Drives a DownloadDialog from broadcasts with the action "receiver", so background work can show,
 * update and close the progress UI without holding a reference to it. Each constructor registers a
 * new receiver on the given context, and a broadcast carrying "close" dismisses the dialogs and
 * unregisters that receiver. One intent may carry several instructions, applied in a fixed order:
 * spinner start, spinner stop, show, max, progress, progress2, title, message, increment, close.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import hu.jalmetra.EContentViewerLib.R;

public class EventsDownloadDialog {
	private DownloadDialog dd;
	private DownloadReceiver receiver;
	private Context context;
	private ProgressDialog loadingDialog;

	public EventsDownloadDialog(Context context) {
		this.context = context;

		receiver = new DownloadReceiver();
		dd = new DownloadDialog(context);
		
		// Registration happens at construction, so each instance listens until a close broadcast
		// arrives.
		context.registerReceiver(receiver, new IntentFilter("receiver"));
	}

	/**
	 * Lets the caller pass in a DownloadDialog that it has already set up, such as with colors,
	 * instead of a default one.
	 */
	public EventsDownloadDialog(Context context, DownloadDialog dd) {
		this.context = context;
		receiver = new DownloadReceiver();
		this.dd = dd;
		context.registerReceiver(receiver, new IntentFilter("receiver"));
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing or zero max or progress means leave it unchanged, so an intent cannot set
			// progress back to 0. progress2 defaults to -1, which clears its label.
			int max = intent.getIntExtra("max", 0);
			int progress = intent.getIntExtra("progress", 0);
			int progress2 = intent.getIntExtra("progress2", -1);
			String dialogTitle = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");

			boolean close = intent.getBooleanExtra("close", false);
			boolean increment = intent.getBooleanExtra("increment", false);
			intent.getBooleanExtra("spin", false);
			boolean show = intent.getBooleanExtra("show", false);
			boolean startIndeterminateLoading = intent.getBooleanExtra("startIndeterminate", false);
			boolean stopIndeterminateLoading = intent.getBooleanExtra("stopIndeterminate", false);

			if (startIndeterminateLoading) {
				// Shows a separate indeterminate ProgressDialog with the connecting-to-server
				// text; it is built on the context given at construction.
				loadingDialog = new ProgressDialog(context, R.style.MyTheme);
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage(context.getString(R.string.lbl_connecting_to_server));
				loadingDialog.setIndeterminate(true);
				try {
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Has no effect without an earlier startIndeterminate broadcast, since loadingDialog is
			// only created there.
			if (stopIndeterminateLoading && loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (show) {
				try {
					dd.show();

				} catch (Exception e) {

				}
			}

			// Max is applied before progress within the same intent, so the percent is computed
			// against the new total.
			if (max != 0) {
				dd.setMax(max);
			}

			if (progress != 0) {
				dd.setProgress(progress);
			}
			// Applied on every broadcast, so an intent without progress2 clears that label.
			dd.setProgress2(progress2);

			if (dialogTitle != null) {
				dd.setDialogTitle(dialogTitle);

			}

			if (message != null) {
				dd.setMessage(message);
			}

			if (increment) {
				// Steps up by exactly one through setProgress so the percent label refreshes,
				// which incrementProgressBy would not do.
				dd.setProgress(dd.getProgress() + 1);
			}

			if (close) {
				dd.dismiss();
				try {
					// loadingDialog is null unless a spinner was started; the catch absorbs that
					// case.
					loadingDialog.dismiss();
				} catch (Exception e) {

				}
				try {
					// Unregistering a receiver that is no longer registered throws
					// IllegalArgumentException, so a second close is caught here.
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
