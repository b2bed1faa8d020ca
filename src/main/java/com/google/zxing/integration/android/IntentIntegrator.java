package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import hu.jalmetra.EContentViewerLib.R;

import java.util.Collection;

/**
 * Starts a scan in the Barcode Scanner app (or any app answering its SCAN intent) and reads the result the app hands
 * back to the activity's onActivityResult. When no scanner app is installed it shows the dialog given to setDialog
 * (e.g. one that opens the store page), or else a dialog offering the scanner's store page.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;
	/** No format list: the scanner reads every code type. */
	public static final Collection<String> ALL_CODE_TYPES = null;

	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	private static final String ACTION_SCAN = SCANNER_PACKAGE + ".SCAN";

	private final Activity activity;
	private Dialog dialog;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void initiateScan() {
		initiateScan(ALL_CODE_TYPES);
	}

	/**
	 * The result arrives in the activity's onActivityResult with REQUEST_CODE; read it with parseActivityResult.
	 */
	public void initiateScan(Collection<String> desiredBarcodeFormats) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (desiredBarcodeFormats != null) {
			intent.putExtra("SCAN_FORMATS", TextUtils.join(",", desiredBarcodeFormats));
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			showDownloadDialog();
		}
	}

	private void showDownloadDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.bar_code_install_message)
					.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
						}
					})
					.setNegativeButton(R.string.btn_cancel, null)
					.create();
		}
		dialog.show();
	}

	/**
	 * Returns null unless requestCode is the scanner's. A scan that was not completed (result not RESULT_OK) gives
	 * an IntentResult without contents and format.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
		}
		return new IntentResult(null, null);
	}
}
