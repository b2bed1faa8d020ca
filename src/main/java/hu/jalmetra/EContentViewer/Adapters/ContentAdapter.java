/*
 * Shows project update packages as rows with a name, the installed and the server content version,
 * and a download checkbox. The rows are sorted by weight when the adapter is built. Each row's
 * checked state is stored on its ProjectUpdateData object rather than on the view, so it survives
 * view recycling. Checkbox changes and row taps both write that flag through the listeners set in
 * getView, and getCheckedItems reads it back.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContentAdapter extends BaseAdapter
{
    private static final String TAG = "ContentAdapter";

    /**
     * Holds the caller's own list, already sorted in ascending weight order by the constructor, so
     * positions here match the caller's list after construction.
     */
    private ArrayList<ProjectUpdateData> projectPackages;

    private LayoutInflater mInflater;

    /**
     * pos. helyi tömbben
     * @param item
     */
    public void setCheckedItem(int item) {
        // Flips the flag at that position. A position equal to or beyond the size is ignored,
        // while a negative one still throws from ArrayList.get.
        if (item < projectPackages.size())
            projectPackages.get(item).setChecked(!projectPackages.get(item).isChecked());
    }
    
    public boolean isCheckedItem(int item) {
        // A position beyond the list reads as unchecked instead of throwing.
        return item < projectPackages.size() ? projectPackages.get(item).isChecked() : false;
    }
    
    public ArrayList<ProjectUpdateData> getCheckedItems() {
        // A new list each call, in adapter order, holding the same data objects, so setting flags
        // on them changes the rows.
        ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();
        for (ProjectUpdateData pd : projectPackages) {
            if (pd.isChecked()) {
                result.add(pd);
            }
        }
        return result;
    }

    public ContentAdapter(Context context, ArrayList<ProjectUpdateData> packages)
    {
    	mInflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
    	
    	 // Sorts the passed list in place, so the caller sees the new order too. Weights 3, 1, 2
    	 // end up as 1, 2, 3, and equal weights keep their previous relative order.
    	 Collections.sort(packages, new Comparator<ProjectUpdateData>() {

    	    @Override
    	    public int compare(ProjectUpdateData lhs, ProjectUpdateData rhs) {
    	     
    	    	Integer lhs_w = lhs.getWeight();
    	    	Integer rhs_w = rhs.getWeight();
    	    	return lhs_w.compareTo(rhs_w);
    	    }
    	});
        this.projectPackages = packages;
    }

    public int getCount()
    {
        return this.projectPackages.size();
    }

    public Object getItem(int position)
    {
        return projectPackages.get(position);
    }

    public long getItemId(int position)
    {
        return projectPackages.get(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
      View v = convertView;
      
      if (v == null)
      {
        v = mInflater.inflate(R.layout.content_listitem, null);
      }

      ProjectUpdateData data = (ProjectUpdateData) getItem(position);

      // A fresh holder is built and the views are looked up again on every call, and the view's
      // tag is overwritten with it.
      final ViewHolder holder = new ViewHolder();
      
      holder.lblClientVersion = ( TextView ) v.findViewById( R.id.lblContentVersionValue );
      holder.lblServerVersion = ( TextView ) v.findViewById( R.id.lblNewContentVersionValue );
      holder.lblProjectName = ( TextView ) v.findViewById( R.id.lblProjectName );
      holder.cbDownload = ( CheckBox ) v.findViewById( R.id.cbUpdateContent );
      holder.listItem = ( LinearLayout ) v.findViewById( R.id.contentListItem );
      holder.projectId = data.getId();
      holder.projectName = data.getName();


      holder.lblClientVersion.setText( String.format( "%d", data.getClientversion() ) );
      holder.lblServerVersion.setText( String.format( "%d", data.getVersion() ) );
      holder.lblProjectName.setText( data.getName() );
      holder.cbDownload.setVisibility(View.VISIBLE);
      // a recycled view still carries the listener of its previous position
      holder.cbDownload.setOnCheckedChangeListener(null);
      // This must come after the listener is cleared, or setting the box would write this row's
      // state into the item the recycled view showed before.
      holder.cbDownload.setChecked(data.isChecked());
      
      v.setTag( holder );
      
      // Listens for changes and stores them on the item at this call's position, which is what
      // keeps the flag tied to the data.
      holder.cbDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
    			
    			((ProjectUpdateData) getItem(position)).setChecked(isChecked);
    		}
    	});
      
      ViewHolder finalHolder = holder;
      // Tapping anywhere on the row toggles the box, and the change listener above then stores the
      // new state on the item.
      holder.listItem.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        finalHolder.cbDownload.setChecked(!finalHolder.cbDownload.isChecked());
    	    }
    	});
     return v;
    }

    static class ViewHolder
    {
    	TextView lblProjectName;
    	TextView lblClientVersion;
    	TextView lblServerVersion;
    	CheckBox cbDownload;
    	LinearLayout listItem;
    	int projectId;
    	String projectName;
    }

}
