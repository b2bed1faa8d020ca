/*
 * Shows content categories as checkbox rows with a name and an optional icon, recording checked
 * category ids in a list that is shared with the caller by reference. The optional array decides
 * per position whether a box may be changed, and each box starts checked when its category's id is
 * already in the selection list.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyMultiChoiceAdapter extends BaseAdapter {

	protected static final String TAG = "MultiChoiceAdapter";
	Context context;
	ArrayList<ContentCategory> contentCategories;
	boolean[] optional;
	LayoutInflater inflater;
	int contentId;
	ArrayList<Integer> selectedCategories;
	Hashtable<Integer, String> categoryIconPaths;

	public MyMultiChoiceAdapter() {
	}

	public MyMultiChoiceAdapter(Context context, ArrayList<ContentCategory> contentCategories,
			boolean[] optional, int contentId, ArrayList<Integer> selectedCategories,
			Hashtable<Integer, String> categoryIconPaths) {
		super();
		this.context = context;
		this.contentCategories = contentCategories;
		this.optional = optional;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentId = contentId;
		this.selectedCategories = selectedCategories;
		this.categoryIconPaths = categoryIconPaths;
	}

	public ArrayList<Integer> getSelectedCategories() {
		return selectedCategories;
	}

	@Override
	public int getCount() {
		return contentCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return contentCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view is ignored, so no state from
		// another position carries over.
		View view = inflater.inflate(R.layout.my_tag_item_cb, null);
		final MyCheckBox cb = (MyCheckBox) view.findViewById(R.id.checkBox);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView);
		tv.setText(contentCategories.get(position).getName());
		tv.setTypeface(TypeFaceHandler.getUbuntuLight(context));
		cb.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
				hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);
		// optional is indexed by position, so it needs at least as many entries as
		// contentCategories.
		cb.setEnabled(optional[position]);
		cb.setChecked(selectedCategories.contains(contentCategories.get(position).getId()));
		// A click listener, unlike a checked-change listener, does not fire on the setChecked
		// above, so setting the initial state never edits the list; by the time onClick runs the
		// box has already toggled, so isChecked gives the new state.
		cb
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						

						if (cb.isChecked()) {
							selectedCategories.add(contentCategories.get(position).getId());
							Log.d(TAG, selectedCategories.toString());
						}
						else {
							// Integer.valueOf makes remove work by value; a plain int argument
							// would remove by position.
							selectedCategories.remove(Integer.valueOf(contentCategories.get(position).getId()));
							Log.d(TAG, selectedCategories.toString());
						}
					}
				});
		String pathName = categoryIconPaths.get(contentCategories.get(position).getId());
		// Categories without a stored path keep the layout's default image.
		if (pathName != null) {
			Drawable bitmap = BitmapDrawable.createFromPath(pathName.replace("file://", ""));
			iv.setImageDrawable(bitmap);
		}

		return view;
	}

}
