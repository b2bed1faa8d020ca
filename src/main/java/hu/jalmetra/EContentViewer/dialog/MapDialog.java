/*
 * Shows a bitmap across the whole screen in a dialog with no title bar, a transparent background
 * and the dialog_animation style. Tapping the image closes the dialog and then calls the
 * subclass's onDismiss hook.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import hu.jalmetra.BudakesziVadaspark.R;

public abstract class MapDialog extends Dialog {

	@SuppressWarnings("deprecation")
	public MapDialog(Context context, Bitmap bmp) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		setContentView(R.layout.dialog_map);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ImageView iv = (ImageView) findViewById(R.id.iv_image);
		iv.setAdjustViewBounds(true);
        // With adjusted bounds and CENTER_INSIDE the whole bitmap stays visible. It is scaled down
        // evenly if it is larger than the view, and never enlarged.
        iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setImageBitmap(bmp);
		iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDismiss runs only on this tap; closing by the back key dismisses the dialog
                // without calling it.
                dismiss();
				onDismiss();
            }
        });
	}
	
	/** Called when the dialog is dismissed */
	public abstract void onDismiss();
}
