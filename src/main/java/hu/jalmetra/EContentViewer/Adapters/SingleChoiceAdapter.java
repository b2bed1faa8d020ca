/*
 * Shows names as radio buttons, with only the row whose position equals selected checked. Nothing
 * here changes selected in response to taps. getSelectedIndex returns whatever the constructor or
 * outside code last put in the public field. Every getView call inflates a new row.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class SingleChoiceAdapter extends BaseAdapter {

	protected static final String TAG = "SingleChoiceAdapter";
	/**
	 * Public field. The list shows a changed value only after it redraws, for example after
	 * notifyDataSetChanged.
	 */
	public int selected;
	ArrayList<String> itemNames;
	Context context;
	LayoutInflater inflater;
	RadioButton selectedRB;
	
	/**
	 * Leaves itemNames and inflater null, so getCount and getView throw until they are set.
	 */
	public SingleChoiceAdapter() {};
	public SingleChoiceAdapter(Context context, int selected, ArrayList<String> itemNames)
	{
		this.context = context ;
		this.selected = selected;
		this.itemNames = itemNames;
		
		inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public int getSelectedIndex(){
		return selected;
	}
	@Override
	public int getCount() {
		return itemNames.size();
	}

	@Override
	public Object getItem(int position) {
		return itemNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	
		View itemView = inflater.inflate(R.layout.single_choice_item, null);

		final RadioButton rb = (RadioButton)itemView.findViewById(R.id.radio_button);
		rb.setText(itemNames.get(position));
		// A selected value of -1 or one beyond the list checks no row.
		if(position == selected){
			rb.setChecked(true);
			
		} else {
			rb.setChecked(false);
		}
		
			
		
		return itemView;
	}

	
}
