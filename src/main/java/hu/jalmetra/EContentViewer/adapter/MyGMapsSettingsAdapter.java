/*
 * Shows GPS categories as rows with a name, a scaled icon and a checkbox, and keeps a list of
 * selected category ids in step with the checkboxes. The selection list passed to the constructor
 * is stored by reference, edited in place by the checkbox listeners and returned as is by
 * getCheckedCategories, so the caller sees those edits. Icons are loaded from file paths keyed by
 * category id, except for category 0, which uses a built-in marker.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyGMapsSettingsAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView tagtext;
		ImageView image;
		CheckBox checkbox;
		int tagId;
		LinearLayout listItem;
	}

	private static final String TAG = "GMapsSettingsAdapter";

	private LayoutInflater mInflater;

	private ArrayList<GpsCategories> mGpsCategories;
	Context context;

	ArrayList<Integer> mSelectedCategories;
	int[] mytags;
	Hashtable<Integer, Drawable> categoryIcons = new Hashtable<Integer, Drawable>();
	Hashtable<Integer, String> categoryIconPaths;
	TypeFaceHandler tfh;
	public MyGMapsSettingsAdapter(Context context, Hashtable<Integer, String> categoryIconPaths, ArrayList<GpsCategories> data, SparseIntArray hashmap, ArrayList<Integer> selectedCategories) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGpsCategories = data;
		this.categoryIconPaths = categoryIconPaths;
		mSelectedCategories = selectedCategories;
		tfh = new TypeFaceHandler(context);
	}

	public int getCount() {
		return mGpsCategories.size();
	}

	public Object getItem(int position) {
		
		return mGpsCategories.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the category ids, not positions.
		return  Long.valueOf(mGpsCategories.get(position).getGpsCategoryId());
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null)
			v = mInflater.inflate(R.layout.my_tag_item_cb, null);

		final GpsCategories item = mGpsCategories.get(position);
		final ViewHolder holder = new ViewHolder();
		holder.tagtext = (TextView) v.findViewById(R.id.textView);
		holder.image = (ImageView) v.findViewById(R.id.imageView);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkBox);
		holder.listItem = (LinearLayout) v.findViewById(R.id.tag_item_listitem);
		
		v.setTag(holder);
		
		
		holder.tagtext.setText(item.getName());
		holder.tagtext.setTypeface(TypeFaceHandler.getUbuntuLight(context));

		// category 0 uses the built-in marker icon
		Drawable bitmap;
		if (item.getGpsCategoryId()==0) {
			bitmap = context.getResources().getDrawable(R.drawable.jelolo2);
		} else {
			bitmap = BitmapDrawable.createFromPath(categoryIconPaths.get(item.getGpsCategoryId()).replace("file://", ""));
		}
		// The icon is fitted into a square one fourteenth of the device height, taken as dp and
		// converted to pixels by dpToPx.
		holder.image.setImageDrawable(scaleOverlayIcon(bitmap, ApplicationContext.getDeviceHeight() / 14));

		final int finaltagid = item.getGpsCategoryId();
		// The listener is replaced before setChecked below, so on a recycled view the state change
		// fires this row's listener rather than one left over from another category; that call
		// adds or removes an id the list already matches, leaving the list unchanged.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					if (!mSelectedCategories.contains(finaltagid))
						mSelectedCategories.add(finaltagid);
				} else {
					if (mSelectedCategories.contains(finaltagid))
						mSelectedCategories.remove(mSelectedCategories.indexOf(finaltagid));
				}
				
			}
		});
		if (mSelectedCategories.contains(item.getGpsCategoryId()))
			holder.checkbox.setChecked(true);
		else
			holder.checkbox.setChecked(false);

		return v;
	}

	/**
	 * Scales both axes by the smaller of the two ratios, so the longer side fills the box: with a
	 * bound of 182 px, a 100x50 bitmap gets scale 1.82 rather than 3.64 and becomes 182x91. If the
	 * drawable is null or not a BitmapDrawable, the exception is caught and the original drawable
	 * is returned unchanged.
	 */
	private Drawable scaleOverlayIcon(Drawable drawable, int squareSize) {

		try {
			Bitmap d = ((BitmapDrawable) drawable).getBitmap();
			int width = d.getWidth();
			int height = d.getHeight();
			int bounding = dpToPx(squareSize);

			float xScale = ((float) bounding) / width;
			float yScale = ((float) bounding) / height;
			float scale = (xScale <= yScale) ? xScale : yScale;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			Bitmap scaledBitmap = Bitmap.createBitmap(d, 0, 0, width, height,
					matrix, true);
			width = scaledBitmap.getWidth();
			height = scaledBitmap.getHeight();
			BitmapDrawable result = new BitmapDrawable(scaledBitmap);
			drawable = result.getCurrent();
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return drawable;
	}
	private int dpToPx(int dp) {
		float density =  context.getResources().getDisplayMetrics().density;
		// Multiplies by the display density and rounds, e.g. 91 dp at density 2.0 gives 182 px.
		return Math.round(dp * density);
	}
	public ArrayList<Integer> getCheckedCategories() {
		return mSelectedCategories;
	}
	
	

}
