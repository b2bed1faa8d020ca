/*
 * Shows content categories as a list of checkboxes. The selection is a list of category ids shared
 * with the caller: clicks add or remove ids in place, and getSelectedCategories returns that same
 * list. The optional array enables or disables each box by position. Every getView call inflates a
 * new row and ignores the recycled view.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class MultiChoiceAdapter extends BaseAdapter {

	
	protected static final String TAG = "MultiChoiceAdapter";
	Context context;
	ArrayList<ContentCategory> contentCategories;
	/**
	 * Indexed by position, so it needs at least as many entries as there are categories.
	 */
	boolean[] optional;
	LayoutInflater inflater;
	ArrayList<Integer> selectedCategories;
	int contentId;
	
	public MultiChoiceAdapter(){};
	public MultiChoiceAdapter(Context context, ArrayList<ContentCategory> contentCategories, boolean[] optional, int contentId, ArrayList<Integer> selectedCategories) {
		this.context = context;
		this.contentCategories = contentCategories;
		this.optional = optional;
		this.inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		this.contentId = contentId;
		this.selectedCategories = selectedCategories;
	}
	
	public ArrayList<Integer> getSelectedCategories(){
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// With no view reuse, no listener from another position is left on the box.
		View itemView = inflater.inflate(R.layout.multi_choice_item, null);
		final CheckBox cb = (CheckBox)itemView.findViewById(R.id.checkBox1);
		cb.setText(contentCategories.get(position).getName());
		cb.setEnabled(optional[position]);
		
		cb.setChecked( 
				selectedCategories.contains(contentCategories.get(position).getId()));
		
		// A click listener, unlike a change listener, doesn't fire for the setChecked call above.
		// By the time it runs, isChecked already holds the new state.
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				if(cb.isChecked()) {
					selectedCategories.add(contentCategories.get(position).getId());
					Log.d(TAG, selectedCategories.toString() );
				} else {
					// remove by value, not by index
					selectedCategories.remove(Integer.valueOf(contentCategories.get(position).getId()));
					Log.d(TAG, selectedCategories.toString() );
				}
				
			}
		});
		
		
		return itemView;
	}

}
