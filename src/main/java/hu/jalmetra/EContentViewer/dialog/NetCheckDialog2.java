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

/**
 * "Only mobile data" dialog: download anyway, open the settings, or exit. Because
 * setCancelable(false) is set, only its buttons can close it.
 */
public abstract class NetCheckDialog2 extends Dialog {

	private Button btDownload, btConnectionSettings, btExit;
	private TextView tvMessage;

	@SuppressWarnings("deprecation")
	public NetCheckDialog2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_netcheck2);
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);

		btDownload = (Button) findViewById(R.id.bt_download);
		btConnectionSettings = (Button) findViewById(R.id.bt_settings);
		btExit = (Button) findViewById(R.id.bt_exit);

		btDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				onDownload();
			}
		});

		btConnectionSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays open, so it is still showing when the user comes back from the settings.
				onSettings();
			}
		});

		btExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				onExit();
			}
		});
	}

	public void setDialogMessage(int resId) {
		tvMessage.setText(resId);
	}

	/**
	 * Adds the expected download size to the end of the message.
	 */
	public void setSize(float megabytes) {
		tvMessage.append("\n" + getContext().getString(R.string.msg_expected_size, String.format("%.1f", megabytes)));
	}

	public abstract void onSettings();
	public abstract void onExit();
	public abstract void onDownload();
}
