/*
 * Lists GPS categories, each with an icon, a name and a checkbox. The selection is a list of
 * category ids handed in by the caller; the checkbox listener edits it in place, and
 * getCheckedCategories returns that same list object. Category id 0 gets a bundled marker
 * drawable, and any other id loads its icon from the file path stored for it. Each icon is scaled
 * to fit a square whose side is one fourteenth of the device height, taken as dp.
 */
package hu.jalmetra.EContentViewer.Adapters;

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

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class GMapsSettingsAdapter extends BaseAdapter {

	
	private static final String TAG = "GMapsSettingsAdapter";
	private ArrayList<GpsCategories> mGpsCategories;
	private LayoutInflater mInflater;
	/**
	 * The caller's list of selected category ids. It is edited in place and each id is kept at
	 * most once.
	 */
	ArrayList<Integer> mSelectedCategories;
	
	
	int[] mytags;
	
	

	Context context ;

	public GMapsSettingsAdapter(Context context,Hashtable<Integer, String> categoryIconPaths,ArrayList<GpsCategories> data,SparseIntArray hashmap,ArrayList<Integer> selectedCategories) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGpsCategories = data;
		this.categoryIconPaths = categoryIconPaths;
		this.mSelectedCategories = selectedCategories;

	}
	public int getCount() {
		return this.mGpsCategories.size();
	}
	public Object getItem(int position) {
		return this.mGpsCategories.get(position);
	}
	public long getItemId(int position) {
		return this.mGpsCategories.get(position).getGpsCategoryId();
	}
	Hashtable<Integer, Drawable> categoryIcons = new Hashtable<Integer, Drawable>();
	Hashtable<Integer, String> categoryIconPaths;
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.tag_item, null);

		}
		final GpsCategories item = this.mGpsCategories.get(position);
	
		final ViewHolder holder = new ViewHolder();
	
		holder.tagtext = (TextView) v.findViewById(R.id.textView);
		holder.image = (ImageView) v.findViewById(R.id.imageView);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkBox);
		holder.listItem = ( LinearLayout ) v.findViewById( R.id.tag_item_listitem );
		
		
		
		

		v.setTag(holder);
		
		holder.tagtext.setText(item.getName());
		
		
		
		
		Drawable bitmap = null;;
		
			// Id 0 always uses the bundled drawable. Every other id needs an entry in
			// categoryIconPaths, because a missing key gives null and the replace call then
			// throws.
			if(item.getGpsCategoryId() == 0){
				bitmap = context.getResources().getDrawable(R.drawable.jelolo2);	    	
			}
			else{
				bitmap = BitmapDrawable.createFromPath(categoryIconPaths.get(item.getGpsCategoryId()).replace("file://", ""));		
			}
		
		
		
		
		
		// With a device height of 1120 the side is 80, which scaleOverlayIcon converts from dp to
		// pixels.
		holder.image.setImageDrawable(scaleOverlayIcon(bitmap, ApplicationContext.getDeviceHeight()/14));
		
		final int finaltagid = item.getGpsCategoryId();
		
		
		// The listener is attached before setChecked below. A recycled view therefore no longer
		// updates its previous row's id, and the setChecked call only adds or removes this row's
		// id in line with the list.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
    			if(isChecked) {
					// The contains check keeps duplicate ids out of the list.
					if (!mSelectedCategories.contains(finaltagid))
					{
						mSelectedCategories.add(finaltagid);
					}
				} else {
					if (mSelectedCategories.contains(finaltagid))
					{
						// Removes by index found with indexOf. Passing the int id to remove would
						// pick the remove(int index) overload and delete the wrong element.
						mSelectedCategories.remove(mSelectedCategories.indexOf(finaltagid));
					}
				}
    		}
    	});
		
		if (mSelectedCategories.contains(item.getGpsCategoryId())) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		
		
		return v;
	}
	
	


	/**
	 * Scales the drawable so that it fits inside a bounding square while keeping its aspect ratio.
	 * For example, a 200x100 bitmap with squareSize 80 at density 2 gives a 160 px bound, xScale
	 * 0.8 and yScale 1.6. The smaller scale, 0.8, is used, giving 160x80. If the drawable is null
	 * or not a BitmapDrawable, the exception is caught and the input is returned unchanged.
	 */
	private Drawable scaleOverlayIcon(Drawable drawable, int squareSize) {
		try {
			Bitmap d = ((BitmapDrawable) drawable).getBitmap();

			int width = d.getWidth();
		    int height = d.getHeight();
		    
		    // squareSize is treated as dp and converted to pixels here.
		    int bounding = dpToPx(squareSize);

		    // Determine how much to scale: the dimension requiring less scaling is
		    // closer to the its side. This way the image always stays inside your
		    // bounding box AND either x/y axis touches it. 
		    float xScale = ((float) bounding) / width;
		    float yScale = ((float) bounding) / height;
		    // Taking the smaller factor keeps both sides within the bound.
		    float scale = (xScale <= yScale) ? xScale : yScale;

		    // Create a matrix for the scaling and add the scaling data
		    Matrix matrix = new Matrix();
		    matrix.postScale(scale, scale);

		    // Create a new bitmap and convert it to a format understood by the ImageView
		    Bitmap scaledBitmap = Bitmap.createBitmap(d, 0, 0, width, height, matrix, true);
		    width = scaledBitmap.getWidth(); // re-use
		    height = scaledBitmap.getHeight(); // re-use
		    
		    BitmapDrawable result = new BitmapDrawable(scaledBitmap);

		    
		    // Apply the scaled bitmap
		    drawable = result.getCurrent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return drawable;
  }
	
	private int dpToPx(int dp) {
		// Rounds dp times the screen density: 80 dp at density 1.5 gives 120 px.
		float density = this.context.getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
	
	
	public ArrayList<Integer> getCheckedCategories() {
		// Returns the live list itself, not a copy, so it reflects every later checkbox change.
		return mSelectedCategories;
	}

	static class ViewHolder {
		TextView tagtext;
		ImageView image;
		CheckBox checkbox;
		int tagId;
		LinearLayout listItem;
	}


	
	

}
