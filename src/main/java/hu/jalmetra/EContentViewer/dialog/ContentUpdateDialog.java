/*
 * A non-cancelable prompt offering to update content now or later; subclasses decide what onUpdate
 * and onLater do. The layout's message text is a format template that setSize fills with the
 * download size. setUpdateMessage shows or hides an optional extra message line. Both buttons
 * dismiss the dialog before calling their callback.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewerLib.R;

public abstract class ContentUpdateDialog extends Dialog {

	private TextView tvMessage,tvUpdateMessage,tvHeader;
	private Button btUpdate;
	private Button btLater;

	public ContentUpdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A transparent window background leaves only the layout's own background visible, without
		// the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		
		setContentView(R.layout.dialog_content_update);
		// With cancel disabled, back presses and outside taps do nothing, so the two buttons are
		// the only way out.
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btUpdate = (Button) findViewById(R.id.bt_update);
		btLater = (Button) findViewById(R.id.bt_later);
		tvUpdateMessage = (TextView) findViewById(R.id.tv_update_message);
		tvHeader=(TextView)findViewById(R.id.tv_header);

		btUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss comes first, so the callback runs with this dialog already closing.
				dismiss();
				onUpdate();
			}
		});

		btLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onLater();
			}
		});
	}

	/**
	 * Treats the current message text as a template with one %s. For example, "Download %s MB?"
	 * with 12.34f becomes "Download 12.3 MB?"; the decimal separator follows the default locale.
	 * The result replaces the template.
	 */
	public ContentUpdateDialog setSize(float sizeMb) {
		String text = String.format(tvMessage.getText().toString(), String.format("%.1f", sizeMb));
		tvMessage.setText(text);
		return this;
	}
	
	public void setUpdateMessage(String message){
		// A null or empty message hides the line altogether.
		if (!Toolkit.isNullOrEmpty(message)) {
			tvUpdateMessage.setVisibility(View.VISIBLE);			
			tvUpdateMessage.setText(message);
		} else {
			tvUpdateMessage.setVisibility(View.GONE);
		}
	}
	public void setButtonsColor(int color){
		if (btLater != null) {
			btLater.setBackgroundColor(color);
		}
		if (btUpdate != null) {
			btUpdate.setBackgroundColor(color);
		}
	}
	
	public void setHeaderColor(int color){
		if (tvHeader != null) {
			tvHeader.setBackgroundColor(color);
		}
	}

	public abstract void onUpdate();
	public abstract void onLater();
}
