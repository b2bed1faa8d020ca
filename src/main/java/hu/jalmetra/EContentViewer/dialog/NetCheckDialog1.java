package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import hu.jalmetra.BudakesziVadaspark.R;

/**
 * "No connection" dialog with a settings and an exit button. Because setCancelable(false) is set,
 * only its buttons can close it.
 */
public abstract class NetCheckDialog1 extends Dialog {

	private Button btConnectionSettings, btExit;

	@SuppressWarnings("deprecation")
	public NetCheckDialog1(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_netcheck1);
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		btConnectionSettings = (Button) findViewById(R.id.bt_settings);
		btExit = (Button) findViewById(R.id.bt_exit);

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

	public abstract void onSettings();
	public abstract void onExit();
}
