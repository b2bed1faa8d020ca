/*
 * Base for a dialog with a title, a message and up to two buttons, built on the dialog_base
 * layout. Subclasses decide what the positive and negative buttons do and may add their own views
 * to the body. The constructor inflates the layout, looks up the views and wires the buttons, so
 * the color and content setters work any time after construction. Each button runs its subclass
 * callback first and then dismisses the dialog.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewerLib.R;

public abstract class BaseDialog extends Dialog {

	TextView tvMessage;
	TextView tvTitle;
	TextView tvQuestion;
	Button btn1, btn2;
	LinearLayout llButtons;
	LinearLayout layout_2;

	public BaseDialog(Context context, String title, String posBtnText, String negBtnText) {
		super(context);
		// FEATURE_NO_TITLE has to be requested before setContentView; the layout's own tvTitle
		// takes the place of the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		// Called after the content is set, so the dialog spans the full width and is only as tall
		// as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvQuestion = (TextView) findViewById(R.id.textView);
		layout_2 = (LinearLayout) findViewById(R.id.layout);
		llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
		btn1 = (Button) findViewById(R.id.btnSend);
		btn2 = (Button) findViewById(R.id.btn2);
		// A null or empty title hides the header view rather than showing an empty bar.
		if (Toolkit.isNullOrEmpty(title)) {
			hideTitle();
		} else {
			tvTitle.setText(title);
		}
		btn1.setText(posBtnText);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog's views are still on screen.
				onSend();
				dismiss();
			}
		});
		
		// The second button appears only when its text is non-empty; passing null or "" gives a
		// single-button dialog whose onNegativeButtonClicked never fires.
		if(!Toolkit.isNullOrEmpty(negBtnText)){
			btn2.setVisibility(View.VISIBLE);
			btn2.setText(negBtnText);
			btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNegativeButtonClicked();
					dismiss();
				}
			});
		} else {
			btn2.setVisibility(View.GONE);
		}
	}
	
	public void setTitleColor(int color) {
		if (tvTitle != null) {
			tvTitle.setTextColor(color);
		}
	}
	
	public void setMessageColor(int color) {
		if (tvQuestion != null) {
			tvQuestion.setTextColor(color);
		}
	}
	
	/**
	 * Colors both the body container and the button row so they read as one surface; the header is
	 * colored separately through setHeaderColor.
	 */
	public void setBackgroundColor(int color) {
		if (layout_2 != null) {
			layout_2.setBackgroundColor(color);
		}
		if (llButtons != null) {
			llButtons.setBackgroundColor(color);
		}
	}
	
	public void setHeaderColor(int color){
		if (tvTitle != null) {
			tvTitle.setBackgroundColor(color);
		}
	}
	
	public void setButtonsColor(int color){
		if (btn1 != null) {
			btn1.setBackgroundColor(color);
		}
		if (btn2 != null) {
			btn2.setBackgroundColor(color);
		}
	}
	
	public void setNegativeButtonColor(int color){
		if (btn2 != null) {
			btn2.setBackgroundColor(color);
		}
	}
	
	/**
	 * The same Drawable instance is set as the background of both buttons.
	 */
	public void setButtonsDrawable(Drawable background){
		if (btn1 != null) {
			btn1.setBackgroundDrawable(background);
		}
		if (btn2 != null) {
			btn2.setBackgroundDrawable(background);
		}
	}
	
	public void setPositiveButtonColor(int color){
		if (btn1 != null) {
			btn1.setBackgroundColor(color);
		}
	}

	/**
	 * Appends the view after the existing children of the body container.
	 */
	public void addView(View view) {
		layout_2.addView(view);
	}

	public void hideTitle() {
		tvTitle.setVisibility(View.GONE);
	}

	public void setQuestion(String question) {
		// Makes the question view visible before setting its text, so it shows even if it was
		// hidden before.
		tvQuestion.setVisibility(View.VISIBLE);
		tvQuestion.setText(question);
	}

	public abstract void onSend();
	public abstract void onNegativeButtonClicked();

}
