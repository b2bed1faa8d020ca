/*
 * Shows one drawable resource in a dialog with no title bar, a transparent window background and
 * the dialog_animation window style; all setup runs in the constructor, so the dialog is ready to
 * show once built.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import hu.jalmetra.BudakesziVadaspark.R;

public class ImageDialog extends Dialog{

	private Context context;
	private int imageId;

	@SuppressWarnings("deprecation")
	public ImageDialog(Context context, int imageId) {
		super(context);
		this.context = context;
		this.imageId = imageId;
		// This has to come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setLayout(300, 300);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		
		setContentView(R.layout.dialog_image);
		
		ImageView iv = (ImageView) findViewById(R.id.iv);
		iv.setImageResource(imageId);
		
	}
}
