/*
 * Spinner adapter over a Hashtable. The displayed text for each position is the map's value
 * (getItem), and getValue returns the key at that same position. The key order is a snapshot taken
 * in Hashtable enumeration order at construction.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueAdapter extends ArrayAdapter<String> {
	  private final Hashtable<String, String> _data;

	  private final String[] _keys;
protected Context context;
	  public KeyValueAdapter(Context context,
	      Hashtable<String, String> objects) {
	    // No item list is passed to ArrayAdapter. The count and items come from the overrides
	    // below, and ArrayAdapter.getView shows getItem's text.
	    super(context, android.R.layout.simple_spinner_item);

	    _data = objects;
	    
	    setDropDownViewResource( R.layout.my_checked_textview );

	    // Keys are copied once. Later changes to the table change getCount, but they don't change
	    // this array.
	    _keys = new String[_data.size()];
	    int i = 0;
	    Enumeration<String> e = _data.keys();
	    while(e.hasMoreElements()){
	    	 _keys[i++] = e.nextElement().toString(); 
	    }
	   
	    this.context = context;
	  }

	  @Override
	  public int getCount() {
	    return _data.size();
	  }

	  @Override
	  public String getItem(int position) {
	    return _data.get(_keys[position]);
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  public String getValue(int position) {
	    return _keys[position];
	  }
	  
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {

	      // The base class inflates simple_spinner_item, which is a TextView, and that is why the
	      // casts below hold.
	      View v = super.getView(position, convertView, parent);

	  	((TextView)v).setTextColor(	context.getResources().getColor(R.color.white));
		int paddingTop=((TextView)v).getPaddingTop();
		int paddingRight=((TextView)v).getPaddingRight();
		int paddingBottom=((TextView)v).getPaddingBottom();
		((TextView)v).setPadding(20, paddingTop, paddingRight, paddingBottom); 

		 return v;
	    }


	}
