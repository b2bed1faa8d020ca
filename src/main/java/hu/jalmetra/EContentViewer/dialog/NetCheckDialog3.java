/*
 * Connection error dialog with three buttons, to retry, to open connection settings and to exit.
 * Retry dismisses the dialog and then calls the subclass's onAgain. Settings calls onSettings and
 * leaves the dialog open, and exit only dismisses, with no callback.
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

import hu.jalmetra.BudakesziVadaspark.R;

public abstract class NetCheckDialog3 extends Dialog {

	private Button btAgain, btConnectionSettings, btExit;
	private TextView tvMessage, tvTitle;
	
	@SuppressWarnings("deprecation")
	public NetCheckDialog3(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_netcheck3);
		// Back presses and outside taps cannot close it, so the three buttons are the only way
		// out.
		setCancelable(false);
		initUI();
	}
	
	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		btAgain = (Button) findViewById(R.id.bt_again);
		btConnectionSettings = (Button) findViewById(R.id.bt_settings);
		btExit = (Button) findViewById(R.id.bt_exit);
		
		btAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				onAgain();
			}
		});
		
		btConnectionSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed, so it is still showing when the user comes back
				// from settings and can retry.
				onSettings();
			}
		});
		
		btExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public abstract void onAgain();
	public abstract void onSettings();
}
