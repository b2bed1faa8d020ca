/*
 * A two-tab project screen: the first tab lists content-update status for a set of project ids,
 * and an optional second tab lists audio media. Button clicks start the AsyncTask loaders through
 * ApplicationContext's network helpers. Each loader fills a static source list on the background
 * thread, then binds a fresh adapter to its ListView in onPostExecute. One DownloadDialog, pd, is
 * shared by all loaders and by ProgressReceiver, which updates it from "receiver" broadcasts while
 * the activity is between onResume and onPause. Project ids and the starting tab come from saved
 * state first, then intent extras, then the DAO.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Adapters.ContentAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.adapter.MyAudioAdapter;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

import java.util.ArrayList;


public class MyProjectActivity extends TabActivity {

	/**
	 * Created in onCreate, before onResume registers the receiver, so it already exists when the
	 * receiver's first broadcast arrives.
	 */
	public DownloadDialog pd;
	
	private static final String TAG = "ProjectActivity";
	
	/**
	 * Static, so shared by every instance of the activity. CheckProjectsUpdateLoader assigns it on
	 * the background thread and reads it in onPostExecute; CheckAudioFilesLoader sets it to null
	 * in onPreExecute.
	 */
	private static ArrayList<ProjectUpdateData> contentListSource;
	private TabHost mTabHost;
	/**
	 * Assigned only when CheckAudioFilesLoader succeeds; the success path of
	 * DownloadAudioFilesLoader calls notifyDataSetChanged on it, so it expects a successful audio
	 * check to have run first.
	 */
	private static MyAudioAdapter mediaListAdapter;
	
	/**
	 * Rebuilt by each successful update check; both download buttons read its checked items.
	 */
	private static ContentAdapter contentListAdapter;
	
	private static ArrayList<AudioPackage> mediaListSource;
	
	private ListView mediaList;
	private ListView contentList;
	private LinearLayout llCheckUpdates;
	private LinearLayout llDownloadUpdates;
	private LinearLayout llForceDownloadUpdates;
	private Button btnCheckAudio;
	private TextView lblCounter;
	private View hrCounter;
	/**
	 * Ids sent to Conn for both the update check and the audio check; set by restoreState and
	 * written out by onSaveInstanceState.
	 */
	private ArrayList<Integer> mProjectIds;
	private int mActiveTab;
	
	private String selectedTabTag;

	
	/**
	 * Created with the activity, so onPause unregisters the same instance that onResume
	 * registered.
	 */
	private ProgressReceiver receiver = new ProgressReceiver();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml_project);
        // Must run before the tabs are built, because setCurrentTab further down reads mActiveTab.
        restoreState(savedInstanceState);
        
        ApplicationContext.getInstance().setActiveActivity(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               
        pd = new DownloadDialog(this);
		pd.setDialogTitle(getString(hu.jalmetra.EContentViewerLib.R.string.update_found));
        
		mTabHost = getTabHost();
		// The content tab is always added first, at index 0, so its indicator starts with the
		// selected marker shown.
		setNewTab(mTabHost, "project_tab_content", R.string.lbl_content, hu.jalmetra.EContentViewerLib.R.drawable.ic_tab_content, R.id.elsotab, true);
		
		// The media tab is added only when the DAO reports collect media. Otherwise its content
		// view and two labels are hidden, and the widget holds a single tab.
		if(ProjectDAO.getInstance(this).isThereAnyCollectMedia()){
			setNewTab(mTabHost, "project_tab_media", R.string.lbl_mediafiles, R.drawable.project_tab_media, R.id.masodiktab, false);
			
		}
		else{
			findViewById(R.id.masodiktab).setVisibility(View.GONE);
			TextView textView9 = (TextView) findViewById(R.id.textView9);
			textView9.setVisibility(View.GONE);
			TextView textView10 = (TextView) findViewById(R.id.textView10);
			textView10.setVisibility(View.GONE);
			
		}
		
		// The third content view gets no tab spec and is always hidden.
		findViewById(R.id.harmadiktab).setVisibility(View.GONE);
		
		// getTabIndicator only sets the initial marker, so each tab change calls updateTabs to
		// move the marker to the new current tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				selectedTabTag = tabId;				
				updateTabs();
			}
		});
	
        // Called after the listener is attached, so a restored non-zero tab fires onTabChanged and
        // the marker follows it.
        mTabHost.setCurrentTab(mActiveTab);
		
			
		btnCheckAudio = (Button)findViewById(R.id.button2);
		llCheckUpdates = (LinearLayout)findViewById(R.id.ll1);
		llDownloadUpdates = (LinearLayout)findViewById(R.id.ll_download_updates);
		llForceDownloadUpdates = (LinearLayout)findViewById(R.id.ll_force_download_updates);
		lblCounter = (TextView)findViewById(R.id.lblMediaCount);
		hrCounter = findViewById(R.id.hrMediaCount);
		// Both views are null-checked, so the layout may omit them. The counter stays empty and
		// the divider hidden until an audio check succeeds.
		if (lblCounter !=null)
			lblCounter.setText("");
		if (hrCounter !=null) 
			hrCounter.setVisibility(View.GONE);
		
		mediaList = (ListView) findViewById(R.id.langList);
		mediaList.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		contentList = (ListView) findViewById(R.id.contentList);
		contentList.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		llCheckUpdates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the update check; on success, its onPostExecute rebuilds the content list
				// and the download buttons.
				ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
				
				
				
			}
		});
		
		btnCheckAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckAudioFilesLoader(), new Void[]{});
			}
		});
		
		llDownloadUpdates.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Keeps only checked items that are updateable; for example, checked A
				// (updateable) and B (not) give ids [A] here and [B] in the force button.
				ArrayList<ProjectUpdateData> selected = contentListAdapter.getCheckedItems();
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (ProjectUpdateData pu : selected) {
					if (pu.isUpdateable()) ids.add(pu.getId());
				}
				if (ids.size()>0) {
					// Marks the database as not up to date before the download. The Runnable
					// handed to ContentUpdateDownload sets it back to true and reruns the update
					// check, so the list shows the new state.
					ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(MyProjectActivity.this, new ContentUpdateDownload(MyProjectActivity.this, new Runnable() {		
						@Override
						public void run() {
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
						}
					}), ids.toArray(new Integer[ids.size()]));
				}
				else {
					MyApplicationContext.showLittleMessage(MyProjectActivity.this, getResources().getString(R.string.msg_no_item_selected));
				}
			}
		});
		
		llForceDownloadUpdates.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Mirror of the normal download, but it keeps checked items that are not
				// updateable and passes an extra true argument to ContentUpdateDownload.
				ArrayList<ProjectUpdateData> selected = contentListAdapter.getCheckedItems();
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (ProjectUpdateData pu : selected) {
					if (!pu.isUpdateable()) ids.add(pu.getId());
				}
				if (ids.size()>0) {
					ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(MyProjectActivity.this, new ContentUpdateDownload(MyProjectActivity.this, new Runnable() {		
						@Override
						public void run() {
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(MyProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[]{});
						}
					}, true), ids.toArray(new Integer[ids.size()]));
				}
				else {
					MyApplicationContext.showLittleMessage(MyProjectActivity.this, getResources().getString(R.string.msg_no_item_selected));
				}
			}
		});
    }
    
    /**
     * DownloadAudioFilesLoader takes String parameters, so the id is turned into a string here and
     * parsed back with Integer.parseInt in doInBackground.
     */
    public void downloadAudioFileByParam(int projectId, String langCode) {
		ApplicationContext.doWithCheckNetDialog(MyProjectActivity.this, 
				new DownloadAudioFilesLoader(),
				new String[]{Integer.toString(projectId), langCode}
		);    	
    }
    
    
    @Override
    public void finish() {
    	super.finish();
    }

    @Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		// Sets the incoming configuration's locale to the app's current locale before super
		// handles it, so a system configuration change keeps the app's chosen language.
		paramConfiguration.locale=ApplicationContext.getCurrentLocale();    
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(paramConfiguration);    
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Reruns the same precedence as in onCreate with the same bundle, then reapplies the
    	// language.
    	restoreState(savedInstanceState);
    	ApplicationContext.updateLanguage();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys match the ones restoreState reads.
    	outState.putIntegerArrayList("projectids", mProjectIds);
    	outState.putInt("activetab", mActiveTab);
    }
    
    public void refresh() {
    	onRestart();
    }
    
    /**
     * For the tab, a saved value is used unless it is 0; 0 is also the default, so a saved 0 falls
     * through to the extras (saved 0 with extras 1 gives 1). For ids, the order is saved state,
     * then extras, then all grouped ids from the DAO.
     */
    public void restoreState(Bundle savedInstanceState) {
    	Bundle extras = getIntent().getExtras();
    	mActiveTab=0;
    	if (savedInstanceState!=null) {
    		mProjectIds=savedInstanceState.getIntegerArrayList("projectids");
    		mActiveTab=savedInstanceState.getInt("activetab", 0);
    	}
    	if ((mActiveTab==0)&&(extras!=null)) 
    		mActiveTab=extras.getInt("activetab", 0);
    	if ((mProjectIds==null)&&(extras!=null)) 
    		mProjectIds=extras.getIntegerArrayList("projectids");
    	if (mProjectIds==null) {
    		mProjectIds = ProjectDAO.getInstance(this).getProjectIdsGrouped();
    	}
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The intent action "receiver" is what ProgressReceiver listens for, so dialog updates
    	// arrive only while the activity is in the foreground.
    	registerReceiver(receiver, new IntentFilter("receiver"));
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (receiver!=null) unregisterReceiver(receiver);
    }
    

    /**
     * Pairs a tag with a custom indicator view and a content view id from the layout.
     */
    private void setNewTab(TabHost tabHost, String tag, int title, int icon, int contentID, boolean selected) {
    	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
    	tabSpec.setIndicator(getTabIndicator(title, icon, selected));
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);    	
    }
    
    /**
     * The marker uses INVISIBLE rather than GONE, so selected and unselected indicators take up
     * the same space.
     */
    private View getTabIndicator(int title, int icon, boolean selected) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		iv.setImageResource(icon);
		tv.setText(title);
		
		View selectView = view.findViewById(R.id.selected);
		if (selected) { selectView.setVisibility(View.VISIBLE); }
		else { selectView.setVisibility(View.INVISIBLE); }
		
		return view;
	}
    

	/**
	 * Relies on every indicator holding an R.id.selected view, which getTabIndicator provides; the
	 * marker is shown only on the child whose index equals the current tab.
	 */
	private void updateTabs() {
        for(int i=0; i < this.getTabWidget().getChildCount(); i++)
        {
        	View selectedView = this.getTabWidget().getChildAt(i).findViewById(R.id.selected);        	        			         
            if (i == mTabHost.getCurrentTab()) {                                                
                selectedView.setVisibility(View.VISIBLE);
            } else {
            	selectedView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public class CheckProjectsUpdateLoader extends AsyncTask<Void, Integer, Boolean> 
	{
		/**
		 * Non-null only after a failure in doInBackground; onPostExecute, on the UI thread, treats
		 * null as success. Other exceptions are wrapped with the message "Exception".
		 */
		Exceptions.ApplicationException e=null;
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try
			{
				contentListSource = Conn.checkProjectsUpdate(mProjectIds);
				
				return true;
			}
			catch (Exceptions.ApplicationException de)
			{
				e=de;
			}
			catch (Exception e)
			{
				this.e=new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			// The connection is closed and ready set to true whether or not the check succeeded.
			Conn.sendClose();
			ApplicationContext.setReady(true);
			
			if (e==null)
			{
				// Both buttons are hidden first, then each is shown only if its count is non-zero.
				// With 3 items, 2 of them updateable, updatecount is 2 and forcecount 1, so both
				// show; an empty list leaves both hidden.
				contentListAdapter=new ContentAdapter(MyProjectActivity.this, contentListSource);
				contentList.setAdapter(contentListAdapter);
				llDownloadUpdates.setVisibility(View.GONE);
				llForceDownloadUpdates.setVisibility(View.GONE);
				
				int updatecount = 0;
				int forcecount = 0;
				{
					for (ProjectUpdateData pu : contentListSource) {
						if (pu.isUpdateable()) updatecount++;
						else forcecount++;
					}
				}
				if (updatecount>0) llDownloadUpdates.setVisibility(View.VISIBLE);
				if (forcecount>0) llForceDownloadUpdates.setVisibility(View.VISIBLE);
			}
			else 
			{
				// The message joins the error string and e.getError() with CRLF; the close button
				// finishes the activity.
				AlertDialog d = new AlertDialog.Builder(MyProjectActivity.this).setTitle(com.example.dropdownmenu.R.string.app_name)
						.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_content), e.getError()))
						.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				d.show();
				Log.e(TAG, e.toString());
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Sets the dialog text but does not show it; showing depends on a broadcast carrying
			// "show".
			pd.setDialogTitle(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.lbl_content_update));
			pd.setMessage("");
			ApplicationContext.setReady(false);
		}
	};
	
	/**
	 * Every extra is optional. A max or progress of 0 counts as absent and is skipped, so progress
	 * cannot be reset to 0 this way. The steps run in a fixed order (max, progress, title,
	 * message, increment, show, close), so an intent carrying both show and close ends with the
	 * dialog dismissed.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int max = intent.getIntExtra("max", 0);
			int progress = intent.getIntExtra("progress", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			boolean close = intent.getBooleanExtra("close", false);
			boolean increment = intent.getBooleanExtra("increment", false);
			boolean show = intent.getBooleanExtra("show", false);
			if (max!=0) {
				pd.setMax(max);
				Log.d("receiver", "max: " + max);
			}
			if (progress!=0) {
				Log.d("progress", Integer.toString(progress));
				pd.setProgress(progress);
			}
			if (title!=null) {
				pd.setDialogTitle(title);
				Log.d("receiver", "title: " + title);
			}
			if (message!=null) {
				pd.setMessage(message);
				Log.d("receiver", "message: " + message);
			}
			// Adds one to the dialog's current progress; for example, with progress 4, an intent
			// with increment gives 5.
			if (increment) pd.setProgress(pd.getProgress()+1);
			if (show) pd.show();
			if (close) {
				Log.d("progress dialog", "close");
				pd.dismiss();
			}
		}
	}

	public class CheckAudioFilesLoader extends AsyncTask<Void, Integer, Boolean> 
	{
		Exceptions.ApplicationException e=null;
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try
			{
				mediaListSource = Conn.checkAudioFiles(mProjectIds);
				
				return true;
			}
			catch (Exceptions.ApplicationException de)
			{
				e=de;
			}
			catch (Exception e)
			{
				this.e=new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			// Dismisses pd directly, whereas the update check calls Conn.sendClose instead.
			pd.dismiss();
			ApplicationContext.setReady(true);
			TextView lblCount = (TextView)findViewById(R.id.lblMediaCount);
			
			if (e==null)
			{
				mediaListAdapter=new MyAudioAdapter(MyProjectActivity.this, mediaListSource);
				mediaList.setAdapter(mediaListAdapter);
				if (lblCount!=null)
					lblCount.setText(String.format(getString(R.string.lbl_list_item_count), mediaListAdapter.getCount()));
				if (hrCounter!=null)
					hrCounter.setVisibility(View.VISIBLE);
			}
			else 
			{
				AlertDialog d = new AlertDialog.Builder(MyProjectActivity.this).setTitle(com.example.dropdownmenu.R.string.app_name)
						.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_audio), e.getError()))
						.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				d.show();
				Log.e(TAG, e.toString());
			}
		}
		
		@Override
		protected void onPreExecute() {
			ApplicationContext.setReady(false);
			pd.setDialogTitle("");
			pd.setMessage("");
			contentListSource = null;
		}
	};

	private class DownloadAudioFilesLoader extends AsyncTask<String, Integer, Boolean> 
	{
		Exceptions.ApplicationException e=null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			try
			{
				// params[0] is the project id and params[1] the language code, in the order
				// downloadAudioFileByParam packs them.
				int projectId=Integer.parseInt(params[0]);
				String lang=params[1];

				// A null zip path skips processing but still returns true. Otherwise
				// publishProgress switches the dialog message before the zip is processed on this
				// background thread.
				String zipFile=Conn.downloadAudioFiles(projectId, lang);
				
				if (zipFile!=null) {
					publishProgress(0);
					ApplicationContext.getContentParser().
							processAudioZip(zipFile, projectId, MyProjectActivity.this);
				}
				return true;
			}
			catch (Exceptions.ApplicationException de)
			{
				e=de;
			}
			catch (Exception e)
			{
				this.e=new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Ready is restored and the language reapplied on both outcomes. The error dialog uses
			// a fixed message without e.getError(), and its close button finishes the activity.
			ApplicationContext.setReady(true);
			ApplicationContext.updateLanguage();
			if (e!=null) {
				AlertDialog.Builder d = new AlertDialog.Builder(MyProjectActivity.this)
					.setTitle(com.example.dropdownmenu.R.string.app_name)
					.setMessage(R.string.err_download_audio)
					.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				AlertDialog ad = d.create();
				ad.show();
				Log.e(TAG, e.toString());
				e.printStackTrace();
			} else {
				Log.d(TAG, "mediaListAdapter dataset changed...");
				mediaListAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The progress values are ignored; any update only sets the processing message.
			pd.setMessage(getString(R.string.msg_processing));
		}
		
		@Override
		protected void onPreExecute() {
			ApplicationContext.setReady(false);
			pd.setDialogTitle(getString(hu.jalmetra.EContentViewerLib.R.string.lbl_mediafiles_downlaod));
			pd.setMessage(getString(R.string.msg_downloading));
			// Unlike the other two loaders, this one shows pd itself before starting.
			pd.show();
		}
	};

}
