/*
 * Base for a dialog with a title, a body and one or two buttons, built from the ml_dialog_base
 * layout. The constructor wires the optional title, the first button and the optional second
 * button, and subclasses supply what each button does. Each button runs its subclass callback
 * first and then dismisses the dialog. Extra content goes into the inner layout through addView,
 * and setQuestion fills in the question text.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public abstract class ML_BaseDialog extends Dialog{

	TypeFaceHandler tfh;
	TextView tvTitle, tvQuestion;
	LinearLayout layout;
	Button btn1, btn2;
	
	public ML_BaseDialog(Context context, String title, String button1, String button2) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view must be set before the findViewById calls below, or they would find
		// nothing.
		setContentView(R.layout.ml_dialog_base);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		tfh = new TypeFaceHandler(context);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvQuestion = (TextView) findViewById(R.id.textView);
		layout = (LinearLayout) findViewById(R.id.layout);
		btn1 = (Button) findViewById(R.id.btnSend);
		btn2 = (Button) findViewById(R.id.btn2);
		
		// A null or empty title hides the title view instead of showing a blank strip.
		if(Toolkit.isNullOrEmpty(title)){
			hideTitle();
		}else{
			tvTitle.setText(title);
			tvTitle.setTypeface(tfh.getRobotoLight());
		}

		btn1.setText(button1);
		btn1.setTypeface(tfh.getRobotoLight());
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSend();
				dismiss();
			}
		});

		// With no second label the button is set to GONE, so it takes no space and
		// onNegativeButtonClicked can never be reached.
		if(!Toolkit.isNullOrEmpty(button2)){
			btn2.setVisibility(View.VISIBLE);
			btn2.setText(button2);
			btn2.setTypeface(tfh.getRobotoLight());
			btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNegativeButtonClicked();
					dismiss();
				}
			});
		}else{
			btn2.setVisibility(View.GONE);
		}		
		
	}
	
	public abstract void onSend();
	
	public abstract void onNegativeButtonClicked();

	public void addView(View view){
		layout.addView(view);
    }
	
	public void hideTitle(){
		tvTitle.setVisibility(View.GONE);
	}
	
	public void setQuestion(String question){
		// The question view is made visible here whatever its state in the layout.
		tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(question);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }
}
