package hu.jalmetra.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.dropdownmenu.R;

/**
 * Popup that drops down under the anchor view (the header's menu icon) and lists the rows of the menu's items. A
 * click on a row closes the popup and runs the item's action. Back or a touch outside closes it too.
 */
public class MenuWindow<T> {
	private final View anchor;
	private final LinearLayout list;
	private final PopupWindow popup;

	public MenuWindow(Context context, View anchor) {
		this.anchor = anchor;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundResource(R.drawable.round);
		popup = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background is needed for the outside touch to close the popup on old Android versions.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.menu_anim_style);
	}

	public void setBackground(int resource) {
		list.setBackgroundResource(resource);
	}

	/**
	 * Drawn between the rows.
	 */
	public void setDivider(int resource) {
		list.setDividerDrawable(list.getResources().getDrawable(resource));
		list.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}

	/**
	 * Replaces the listed rows with those of the menu.
	 */
	public void setMenu(Menu<T> menu) {
		list.removeAllViews();
		for (final MenuItem<T> item : menu.getItems()) {
			item.getRow().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					item.doAction();
				}
			});
			list.addView(item.getRow());
		}
	}

	public void show() {
		popup.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}
}
