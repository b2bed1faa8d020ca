/*
 * Takes the row views built by KeyValueAdapter and only changes their typeface, using the single
 * Ubuntu Light font kept by TypeFaceHandler.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.TypeFaceHandler;

import java.util.Hashtable;

/* > projektfüggő változat */
/**
 * KeyValueAdapter whose rows, closed and dropped down, use the app's Ubuntu Light font.
 */
public class MyKeyValueAdapter extends KeyValueAdapter {

	public MyKeyValueAdapter(Context context, Hashtable<String, String> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both getters cast the parent's row to TextView, so the parent must build its rows as
		// TextViews or the cast throws ClassCastException.
		View v = super.getView(position, convertView, parent);
		((TextView) v).setTypeface(TypeFaceHandler.getUbuntuLight(context));
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		((TextView) v).setTypeface(TypeFaceHandler.getUbuntuLight(context));
		return v;
	}
}
