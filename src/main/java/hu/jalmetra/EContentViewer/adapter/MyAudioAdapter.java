/*
 * Lists downloadable audio packages, one row per package, ordered by language code. Each row shows
 * a prefix chosen by whether the package's sound files are already stored, a label built from
 * project name, language name and size in megabytes, and a flag image picked by language code.
 * Tapping a row asks the hosting MyProjectActivity to download that project and language.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyProjectActivity;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyAudioAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView lblMediaName, lblMediaPrefix;
		LinearLayout listItem;
		ImageView imgFlag;
		String mediaName, mediaPrefix, langCode;
		int projectId;
		String projectName;
	}

	private static final String TAG = "MyAudioAdapter";

	private static Drawable getCountryFlagResource(Context ctx, String langCode) {

		// Looks up a drawable named flag_ followed by the language code, e.g. flag_hu for "hu", in
		// the app's own package; getIdentifier returns 0 when no such resource exists, and the
		// fallback image is used instead.
		int drawableResourceId = ctx
				.getApplicationContext()
				.getResources()
				.getIdentifier(
						String.format("%s:drawable/flag_%s",
								ctx.getApplicationInfo().packageName, langCode),
						null, null);

		return drawableResourceId > 0 ? ctx.getResources().getDrawable(
				drawableResourceId) : ctx.getResources().getDrawable(
				R.drawable.appbar_download_szurke);
	}

	private LayoutInflater mInflater;

	private Context ctx;

	private ArrayList<ViewHolder> myList = new ArrayList<ViewHolder>();

	private ArrayList<AudioPackage> audioPackages;

	public MyAudioAdapter(Context context, ArrayList<AudioPackage> al) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctx = context;
		// The caller's list is sorted in place, case-insensitively by language, so positions in
		// this adapter match positions in that list afterwards.
		Collections.sort(al, new Comparator<AudioPackage>() {
			public int compare(AudioPackage lhs, AudioPackage rhs) {

				return lhs.getLang().compareToIgnoreCase(rhs.getLang());
			}
		});
		audioPackages = al;
	}

	public int getCount() {
		return audioPackages.size();
	}

	public Object getItem(int position) {
		return audioPackages.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position in the sorted list.
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;
		String strMediaName = "";

		if (v == null)
			v = mInflater.inflate(R.layout.media_listitem, null);

		AudioPackage ap = (AudioPackage) getItem(position);

		// size in megabytes
		Float f = ap.getSize() / (1024f * 1024f);

		// The pattern keeps at most two decimals and drops trailing zeros: 1572864 bytes give 1.5
		// MB, shown as "1.5", and 3145728 bytes give "3".
		DecimalFormat dec = new DecimalFormat("####.##");

		String prefix;
		// Packages whose sound files are already present get the "download again" prefix; all
		// others get the plain download prefix.
		if (FileDAO.getInstance(ctx).soundFilesExistsByParams(
				ap.getProjectId(), ap.getLang()))
			prefix = ctx.getResources().getString(R.string.lbl_download_again)
					+ ": ";
		else
			prefix = ctx.getResources().getString(R.string.btn_download) + ": ";

		// With project name "P" and language "hu", the label reads "P - " followed by the language
		// name and " - 1.5 MB"; a null or empty project name drops the "P - " part.
		strMediaName += String
				.format("%s%s - %s MB",
						Toolkit.isNullOrEmpty(ap.getProjectName()) ? ""
								: String.format("%s - ", ap.getProjectName()),
						Toolkit.convertLangCodeToString(ctx, ap.getLang()),
						dec.format(f));

		// A new holder is filled on every call, recycled views included, so each field reflects
		// the current position rather than the view's earlier one.
		holder = new ViewHolder();
		holder.lblMediaName = (TextView) v.findViewById(R.id.lblMediaName);
		holder.lblMediaPrefix = (TextView) v.findViewById(R.id.lblMediaPrefix);
		holder.listItem = (LinearLayout) v.findViewById(R.id.listItem);
		holder.imgFlag = (ImageView) v.findViewById(R.id.imgCountryFlag);
		holder.mediaName = strMediaName;
		holder.mediaPrefix = prefix;
		holder.projectId = ap.getProjectId();
		holder.langCode = ap.getLang();
		holder.projectName = ap.getProjectName();

		holder.lblMediaPrefix.setText(prefix);
		holder.lblMediaName.setText(strMediaName);
		Drawable imgFlag = getCountryFlagResource(ctx, ap.getLang());
		if (imgFlag != null)
			holder.imgFlag.setImageDrawable(imgFlag);

		// Keeps one entry per row view: the holder a recycled view carried before is dropped.
		myList.remove(v.getTag());
		v.setTag(holder);

		myList.add(holder);

		Log.d(TAG, holder.lblMediaName.getText().toString());

		// The listener reads projectId and langCode from this call's holder; ctx must be a
		// MyProjectActivity, since it is cast on each click.
		holder.listItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((MyProjectActivity) ctx).downloadAudioFileByParam(
						holder.projectId, holder.langCode);

			}
		});
		return v;
	}

}
