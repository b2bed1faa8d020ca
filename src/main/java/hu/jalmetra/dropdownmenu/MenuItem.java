/*
 * Represents one dropdown-menu row. Each constructor inflates the menu_item layout, fills its icon
 * and text, and stores a value of type T plus a MenuAction that doAction runs on that value. The
 * constructors differ only in icon source (resource id, Drawable, or a file path decoded to a
 * bitmap) and in whether the count label is shown. The styling setters return the item so calls
 * can be chained, and getRow supplies the view the caller places in a menu.
 */
package hu.jalmetra.dropdownmenu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.dropdownmenu.R;

import java.io.FileInputStream;
import java.io.IOException;

public class MenuItem<T> {
	/**
	 * Value handed to action.execute by doAction.
	 */
	private T t;
	private MenuAction<T> action;
	/**
	 * Root of the inflated row; the text, icon and count views are looked up inside it.
	 */
	protected RelativeLayout row;
	protected TextView textView;
	protected ImageView icon;
	/**
	 * Count label, hidden by the first three constructors and shown with a number by the last one.
	 */
	protected TextView tvCount;
	public MenuItem(Context context, int resourceIcon, String text, T t, MenuAction<T> action) {
		this.action = action;
		this.t = t;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with no parent, so the row appears only once the caller adds
		// getRow() to a layout.
		row = (RelativeLayout)vi.inflate(R.layout.menu_item, null);
		textView = (TextView)row.findViewById(R.id.text);
		icon = (ImageView)row.findViewById(R.id.icon);
		icon.setImageResource(resourceIcon);
		textView.setText(text);
		tvCount=((TextView)row.findViewById(R.id.tv_number));
		// INVISIBLE rather than GONE keeps the count's space in the row, so text placement matches
		// rows that show a count.
		tvCount.setVisibility(View.INVISIBLE);
	}
	
	public MenuItem(Context context, Drawable drawableIcon, String text, T t, MenuAction<T> action) {
		this.action = action;
		this.t = t;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		row = (RelativeLayout)vi.inflate(R.layout.menu_item, null);
		textView = (TextView)row.findViewById(R.id.text);
		icon = (ImageView)row.findViewById(R.id.icon);
		icon.setImageDrawable(drawableIcon);
		textView.setText(text);
		tvCount=((TextView)row.findViewById(R.id.tv_number));
		tvCount.setVisibility(View.INVISIBLE);
	}
	
	public MenuItem(Context context, String iconUri, String text, T t, MenuAction<T> action) {
		this.action = action;
		this.t = t;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		row = (RelativeLayout)vi.inflate(R.layout.menu_item, null);
		
		icon = (ImageView)row.findViewById(R.id.icon);
		textView = (TextView)row.findViewById(R.id.text);
		//set the  icon from the image path
		try (FileInputStream in = new FileInputStream(iconUri)) {
			icon.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {

			e.printStackTrace();
		}

		tvCount=((TextView)row.findViewById(R.id.tv_number));
		tvCount.setVisibility(View.INVISIBLE);
		textView.setText(text);
	}
	
	/**
	 * Same as the path constructor, but tvCount stays visible and shows count as text; for
	 * example, 5 shows "5".
	 */
	public MenuItem(Context context, String iconUri, String text,  int count, T t, MenuAction<T> action) {
		this.action = action;
		this.t = t;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		row = (RelativeLayout)vi.inflate(R.layout.menu_item, null);
		
		icon = (ImageView)row.findViewById(R.id.icon);
		textView = (TextView)row.findViewById(R.id.text);
		tvCount=((TextView)row.findViewById(R.id.tv_number));
		//set the  icon from the image path
		try (FileInputStream in = new FileInputStream(iconUri)) {
			icon.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {

			e.printStackTrace();
		}
		textView.setText(text);
		tvCount.setText(count+"");
		
	}

	/**
	 * The size is taken in scaled pixels, the default unit of TextView.setTextSize.
	 */
	public MenuItem<T> setTextSize(int size){
		textView.setTextSize(size);
		return this;
	}
	public RelativeLayout getRow() {
		return row;
	}

	public MenuItem<T> setBackgroundColor(int color){
		if(row!=null)
			row.setBackgroundColor(color);
		return this;
	}
	
	public MenuItem<T> setTextColor(int color){
		if(textView!=null)
			textView.setTextColor(color);
		
		return this;
	}

	/**
	 * Does nothing when no action is set; otherwise runs it with the stored value.
	 */
	public void doAction(){
		if(action!=null)
			action.execute(t);
	}
	public MenuAction<T> getAction() {
		return action;
	}

	/**
	 * Passing null makes later doAction calls do nothing.
	 */
	public void setAction(MenuAction<T> action) {
		this.action = action;
	}

}
