/*
 * Download progress dialog that maps DownloadDialog's progress calls onto a layout with a title, a
 * message, a progress bar and a percent label. The constructor inflates the layout, makes the
 * dialog non-cancelable and looks up the views. Callers then drive it through setMax, setProgress
 * or incrementProgressBy. setSize fills a number into the current message, so a message holding a
 * format pattern has to be set first.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class MyDownloadDialog extends DownloadDialog {

	private ProgressBar pb;
	private TextView tvTitle, tvMessage, tvProgress;
	
	public MyDownloadDialog(Context context) {
		super(context);
		setContentView(R.layout.download_dialog);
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
	}

	@Override
	public void setMax(int max) {
		pb.setMax(max);
	}
	
	@Override
	public int getMax() {
		return (pb!=null)?pb.getMax():0;
	}
	
	@Override
	public void setProgress(int progress) {
		if(pb!=null){
			pb.setProgress(progress);
			
			// Percent comes from the bar's stored values, which ProgressBar keeps within 0..max.
			// With max 200 and progress 50 this gives 0.25*100 = 25, shown as "25%".
			float percent = ((float)pb.getProgress()/(float)pb.getMax())*100;
			Log.d("receiver", "percent = "+pb.getProgress()+"/"+pb.getMax());
			tvProgress.setText((int)percent+"%");
		}
	}
	
	@Override
	public int getProgress() {
		return (pb!=null)?pb.getProgress():0;
	}
	
	@Override
	public void setIndeterminate(boolean value) {
		if(pb!=null){
			pb.setIndeterminate(value);
			// Turning indeterminate mode on hides the percent label; turning it off leaves the
			// label as it is.
			if(value){
				if(tvProgress!=null){
					tvProgress.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void setDialogTitle(String title) {
		if(Toolkit.isNullOrEmpty(title)){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		
	}
	@Override
	public void setMessage(String message) {
		tvMessage.setText(message);
	}
	
	@Override
	public void incrementProgressBy(int inc) {
		if(pb!=null){
			pb.incrementProgressBy(inc);
		}
	}
	
	@Override
	public MyDownloadDialog setSize(int sizeMb) {
		// The current message is used as the format string, so "%d MB" with sizeMb 12 becomes "12
		// MB"; returning this lets calls be chained.
		String text = String.format(tvMessage.getText().toString(), sizeMb);
		tvMessage.setText(text);
		return this;
	}
}
