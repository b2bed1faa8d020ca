/*
 * A non-cancelable progress dialog with a title, a message, a progress bar, a percent label and a
 * second counter label. The percent text is recomputed only in setProgress, from the bar's current
 * max. setMax therefore has to come before setProgress for the percent to be right, and
 * incrementProgressBy moves the bar without updating the percent. EventsDownloadDialog drives this
 * dialog from broadcasts.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewerLib.R;

public class DownloadDialog extends Dialog {

	private ProgressBar pb;
	private TextView tvTitle, tvMessage, tvProgress, tvProgress2;
	private Context context;

	/**
	 * Kept separately from the bar; it only feeds the second label.
	 */
	private int progress2;

	public DownloadDialog(Context context) {
		super(context);
		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_download_progress);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		pb = (ProgressBar) findViewById(R.id.pb);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		tvProgress2 = (TextView) findViewById(R.id.tv_progress2);
	}

	public void setMax(int max) {
		pb.setMax(max);
	}

	public int getMax() {
		return pb != null ? pb.getMax() : 0;
	}

	/*
	 * Set Progress
	 */
	public void setProgress(int progress) {
		if (pb != null) {
			pb.setProgress(progress);
			// Uses the bar's stored progress and max. For example, progress 45 of max 120 gives
			// 37.5, shown as "37%" because the cast truncates. With max 0 the division is NaN,
			// which casts to 0 and shows "0%".
			float percent = (float) pb.getProgress() / (float) pb.getMax() * 100;
			tvProgress.setText(((int) percent) + "%");
		}
	}

	public int getProgress() {
		return pb != null ? pb.getProgress() : 0;
	}

	public void setProgress2(int progress) {
		this.progress2 = progress;
		// Negative values, such as the -1 that EventsDownloadDialog sends when no progress2 extra
		// is present, clear the label.
		if (progress2 >= 0) {
			tvProgress2.setText(progress + "");
		} else {
			tvProgress2.setText("");
		}
	}

	public int getProgress2() {
		return this.progress2;
	}

	public void setIndeterminate(boolean value) {
		if (pb != null) {
			pb.setIndeterminate(value);
			// Turning indeterminate mode on hides the percent label; turning it off does not show
			// the label again.
			if (value && tvProgress != null) {
				tvProgress.setVisibility(View.GONE);
			}
		}
	}

	public void setDialogTitle(String title) {
		if (Toolkit.isNullOrEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setMessage(String string) {
		tvMessage.setText(string);
	}

	public void incrementProgressBy(int i) {
		if (pb != null) {
			pb.incrementProgressBy(i);
		}
	}

	public void setProgressTextColor(int color) {
		// Colors the percent label's background shape, not its text. The cast requires that
		// background to be a GradientDrawable.
		GradientDrawable dr = (GradientDrawable) tvProgress.getBackground();
		dr.setColor(color);
	}

	public void setHeaderBackground(int color) {
		tvTitle.setBackgroundColor(color);
	}

	/**
	 * Treats the current message text as a template with an integer specifier; for example, "%d
	 * MB" with 5 gives "5 MB". The result replaces the template.
	 */
	public DownloadDialog setSize(int sizeMb) {
		String text = String.format(tvMessage.getText().toString(), sizeMb);
		tvMessage.setText(text);
		return this;
	}
}
