/*
 * Lists time ranges, each a long[] of start and end in epoch milliseconds, as rows with a
 * formatted time and a checkbox icon, and tracks one selected row. Tapping a row stores its
 * position in selected and calls notifyDataSetChanged, so the list rebinds and getView bolds and
 * checks only that row. Callers read the choice through getSelected; it starts at 0, so the first
 * row counts as selected before any tap.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.MyCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OccasionAdapter extends BaseAdapter {

	/**
	 * Each element is read only at indices 0 and 1: start and end in epoch milliseconds.
	 */
	private ArrayList<long[]> occasions;
	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdfShort = new SimpleDateFormat("HH:mm");
	/**
	 * Position of the highlighted row, changed only by a row click.
	 */
	private int selected = 0;

	public OccasionAdapter(Context context, ArrayList<long[]> occasions) {
		this.occasions = occasions;
		this.context = context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelected() {
		return selected;
	}


	@Override
	public int getCount() {
		return occasions.size();
	}

	@Override
	public long[] getItem(int position) {
		return occasions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final long[] occasion = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row is inflated only when there is no recycled view; its subviews are cached
			// in a ViewHolder tag so later binds skip findViewById.
			convertView = inflater.inflate(R.layout.row_occasion, null);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.cb = (MyCheckBox)convertView.findViewById(R.id.cb_occasion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The listener is attached on every bind so that a recycled view reports its current
		// position, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
			}
		});
		Calendar cFrom = Calendar.getInstance();
		Calendar cTo = Calendar.getInstance();
		cFrom.setTimeInMillis(occasion[0]);
		cTo.setTimeInMillis(occasion[1]);
		String sTime = "";
		// Same calendar year and same day-of-year means the end is printed as time only, e.g.
		// 10:00 to 12:30 on one day gives the full start stamp, " - ", then "12:30"; a range
		// crossing midnight prints both ends in full.
		if( cFrom.get(Calendar.YEAR) == cTo.get(Calendar.YEAR) && cFrom.get(Calendar.DAY_OF_YEAR) == cTo.get(Calendar.DAY_OF_YEAR)){
			sTime = sdf.format(new Date(occasion[0]))+" - "+sdfShort.format(new Date(occasion[1]));
		} else {
			sTime = sdf.format(new Date(occasion[0]))+" - "+sdf.format(new Date(occasion[1]));
		}
		holder.tvTime.setText(sTime);
		holder.cb.setDrawable(R.drawable.ic_occasion_on, R.drawable.ic_occasion_off);
		// The checkbox is disabled so only the row click changes the selection; its checked state
		// just mirrors selected.
		holder.cb.setEnabled(false);
		// Both branches set typeface and checked state, because a recycled view may still carry
		// another row's styling.
		if(position == selected){
			holder.tvTime.setTypeface(null, Typeface.BOLD);
			holder.cb.setChecked(true);
		} else {
			holder.tvTime.setTypeface(null, Typeface.NORMAL);
			holder.cb.setChecked(false);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvTime;
		MyCheckBox cb;
	}
}
