/*
 * Fullscreen dialog that shows a quiz result message with share and cancel buttons. Share starts
 * CaptureActivity with the message under the share_text extra and leaves the dialog open. Cancel
 * dismisses the dialog and finishes the hosting activity.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.camera.CaptureActivity;

public class QuizDialog extends Dialog {

	private TextView tvMessage;
	private Button btShare, btCancel;
	private String message;
	private Context context;
	
	public QuizDialog(Context context, String message) {
		// The theme already makes the dialog fullscreen with no title bar, so no window feature
		// request is needed.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.message = message;
		this.context = context;
		
		setContentView(R.layout.dialog_quiz);
		initUI();
	}
	
	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btShare = (Button) findViewById(R.id.bt_share);
		btCancel = (Button) findViewById(R.id.bt_cancel);
		
		tvMessage.setText(message);
		
		btShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				intent.putExtra("share_text", message);
				getContext().startActivity(intent);
			}
		});
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored context is cast to Activity, so the dialog must be built with an
				// Activity context or this click throws ClassCastException.
				dismiss();
				((Activity)context).finish();
			}
		});
	}
}
