package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * CheckBox drawn with the two images given to setDrawable. The listener fires on every change of
 * the checked state, from a tap or from setChecked; a setChecked made inside the listener changes
 * the state without firing it again.
 */
public class MyCheckBox extends CheckBox {

	public interface MyCheckBoxListener {
		public void onChecked(boolean isChecked);
	}

	public MyCheckBox(Context context) {
		super(context);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public void setDrawable(int checkedResId, int uncheckedResId) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(checkedResId));
		d.addState(new int[] {}, getResources().getDrawable(uncheckedResId));
		setButtonDrawable(d);
	}

	public void setListener(final MyCheckBoxListener listener) {
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onChecked(isChecked);
			}
		});
	}
}
