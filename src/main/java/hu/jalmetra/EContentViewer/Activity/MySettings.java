/*
 * Settings screen where the user picks the content language and toggles automatic content and
 * event updates, mobile-data use, beacon monitoring and push notifications. It also sets one of
 * four font sizes and starts content or event downloads. onCreate binds each checkbox to a
 * preference or ApplicationContext setter, while network calls run in AsyncTasks whose
 * onPostExecute updates the views. finish compares isChanged and the font size read at start to
 * return -1 or 0 to the caller. A DownloadReceiver is registered between onResume and onPause and
 * handed the progress dialog during a content update, and a partial wake lock held for that
 * download is released on completion or in onDestroy.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.MessageParser;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyConn;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.adapter.MyKeyValueAdapter;
import hu.jalmetra.EContentViewer.beacon.BeaconHelper;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class MySettings extends Activity {
	protected static final String TAG = MySettings.class.getSimpleName();
	
	/**
	 * Font size read when the screen opened; finish compares it with the current value so a size
	 * change counts even though the seek bar never sets isChanged.
	 */
	int oldFontSize;
	/**
	 * Set by a language selection or a finished content update; makes finish return -1.
	 */
	boolean isChanged = false;
	// false while a checkbox state is being set programmatically
	boolean fromUser = false;
	
	Locale myLocale;
	String lang;
	DownloadDialog pd;
	/**
	 * Derived in onCreate from the first saved push channel and updated only after a server reply
	 * of "1".
	 */
	boolean isNotificationRegistered;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Push channels read from preferences; registerForNotifications fetches and saves them from
	 * the server when null, and both register and unregister use only the first entry.
	 */
	ArrayList<PushChannel> savedChannels;
	Spinner spinnerLang;
	
	TextView tvNotifications;
	MyCheckBox cbAutoUpdate, cbYesForMobileData, cbAutoEventsUpdate, cbBeacons;
	Button btnCheckUpdates, btDownloadEvents;
	/**
	 * The beacon settings row is hidden in onCreate while this is false.
	 */
	boolean isBeaconEnabled = false;
	
	/**
	 * Null until a content update starts; acquired in onUpdate and released in the completion
	 * runnable or onDestroy.
	 */
	PowerManager.WakeLock mWakeLock;
	DownloadReceiver receiver;
	KeyValueAdapter mContentLangAdapter;
	/**
	 * Available content languages from ApplicationContext; the adapter's getValue yields the
	 * language code that is compared with getContentLang.
	 */
	Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
	
	@Override
	public void finish() {
		// A changed font size also counts as a change, even with no language selection.
		if(oldFontSize != MyPreferences.getFontSize(this)) {
			isChanged = true;
		}
		if (isChanged) {
            // -1 and 0 are the values of Activity.RESULT_OK and Activity.RESULT_CANCELED.
            setResult(-1);
        } else {
            setResult(0);
        }
		super.finish();
	}

	protected void onResume(){
		super.onResume();
		
		// The receiver instance is kept across pauses and registered again on each resume; onPause
		// unregisters it, so only one registration is active at a time.
		if(receiver == null){
    		receiver = new DownloadReceiver();
		}
		this.registerReceiver(receiver,new IntentFilter("receiver"));
	}
	
	@Override
    protected void onPause(){
    	super.onPause();
    	if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is the case after downloadEvents has already unregistered it.
            try {
            	unregisterReceiver(receiver);
            } catch (Exception e) {
                // already unregistered
            }
        } 
    }
	
	@Override
	protected void onDestroy(){
		// Covers the activity being destroyed before the update's completion runnable released the
		// lock.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.updateLanguage();
		// Starting language from the intent; onItemSelected overwrites it, and it is sent with
		// notification calls and used to pick the update message.
		lang = getIntent().getStringExtra("lang");

		setContentView(R.layout.ml_settings);
		
		spinnerLang = (Spinner) findViewById(R.id.spinner_lang);
		mContentLangData = ApplicationContext.getAvailableContentLang();

		mContentLangAdapter = new MyKeyValueAdapter(MySettings.this, mContentLangData);
		
		spinnerLang.setAdapter(mContentLangAdapter);
		// With one language or none there is nothing to choose, so the spinner is disabled.
		spinnerLang.setEnabled(mContentLangAdapter.getCount() > 1);
		spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The chosen code becomes content language, app language and current locale
				// together, e.g. the code "en" gives Locale("en"), whose getLanguage is "en".
				lang = ((KeyValueAdapter)spinnerLang.getAdapter()).getValue(pos);
				myLocale = new Locale(lang);
				
				ApplicationContext.setContentLang(lang);
				
				ApplicationContext.setAppLang(myLocale.getLanguage());
				ApplicationContext.setCurrentLocale(myLocale);
				
				isChanged = true;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinnerLang.setSelection(0);
				lang = ApplicationContext.getContentLang();
				myLocale = new Locale(lang);
				
			}
		});
		
		// Preselects the stored content language; if no entry matches, the spinner stays at
		// position 0.
		for(int i=0; i<mContentLangData.size(); i++){
			if(((KeyValueAdapter)spinnerLang.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())){
				spinnerLang.setSelection(i);
				break;
			}
		}
		
		btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);
		cbAutoUpdate = (MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate);
		cbAutoUpdate.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		cbAutoUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {			
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setAutoUpdateCheck(isChecked);
			}
		});
		
		cbAutoEventsUpdate = (MyCheckBox) findViewById(R.id.cb_events_auto_update);
		cbAutoEventsUpdate.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		// Events auto-update is stored under the key "auto_update", apart from the content
		// auto-update flag kept by ApplicationContext.
		cbAutoEventsUpdate.setChecked(MyPreferences.getBoolean(this, "auto_update"));
		cbAutoEventsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {			
			@Override
			public void onChecked(boolean isChecked) {
				MyPreferences.saveBoolean(MySettings.this, "auto_update", isChecked);
			}
		});
		
		
		cbBeacons = (MyCheckBox) findViewById(R.id.cb_beacons);
		cbBeacons.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		// fromUser is cleared around the initial setChecked so that, if MyCheckBox calls the
		// listener for it, no beacon registration starts.
		fromUser = false;
		cbBeacons.setChecked(MyPreferences.getBoolean(this, "beacons"));
		fromUser = true;
		
		if(!isBeaconEnabled){
			findViewById(R.id.settings_layout_beacon_part).setVisibility(View.GONE);
		}
		cbBeacons.setListener(new MyCheckBox.MyCheckBoxListener() {			
			@Override
			public void onChecked(boolean isChecked) {
				// Programmatic changes land in the else branch, which only restores fromUser.
				if(fromUser){
					if(isChecked){
						// Turning on is saved only when region registration reports success; the
						// box is then set to the actual result with fromUser cleared, so this
						// listener does not start another registration.
						new BeaconHelper() {
							
							@Override
							public void onReady(boolean success) {
								if(success){
									MyPreferences.saveBoolean(MySettings.this, "beacons", isChecked);
								}
								fromUser = false;
								cbBeacons.setChecked(success);
								fromUser = true;
							}
						}.registerRegions();
					}else{
						// Turning off is saved at once, before unregistering, and the unregister
						// result is ignored.
						MyPreferences.saveBoolean(MySettings.this, "beacons", false);
						new BeaconHelper() {
							
							@Override
							public void onReady(boolean success) {
								
							}
						}.unRegisterRegions();
					}
				} else {
					fromUser = true;
				}
			}
		});
		
		cbYesForMobileData = (MyCheckBox) findViewById(R.id.cbYesForMobileData);
		cbYesForMobileData.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		cbYesForMobileData.setListener(new MyCheckBox.MyCheckBoxListener() {			
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setUseMobileData(isChecked);
			}
		});
		
		btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettings.this, MyProjectActivity.class);
				MySettings.this.startActivity(intent);
			}
		});
		
		// Initial states are set after the listeners are attached, so if setChecked notifies a
		// listener it only writes back the value just read.
		cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
		
		cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.settings_font_size_part);
		
		oldFontSize = MyPreferences.getFontSize(MySettings.this);
		
		TextView tv90 = (TextView)findViewById(R.id.tv90);
		TextView tv100 = (TextView)findViewById(R.id.tv100);
		TextView tv110 = (TextView)findViewById(R.id.tv110);
		TextView tv120 = (TextView)findViewById(R.id.tv120);
		
		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv90);
		tvList.add(tv100);
		tvList.add(tv110);
		tvList.add(tv120);
		
		final SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
		// Four steps, 0 to 3, one per label in tvList.
		seekBar.setMax(3);
		// Maps the stored size to a step and highlights its label; any other stored value shows
		// step 0 (90) without changing the saved size.
		switch (oldFontSize) {
		case 90:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.baja_orange));
			break;
		case 100:
			seekBar.setProgress(1);
			tvList.get(1).setTextColor(getResources().getColor(R.color.baja_orange));
			break;
		case 110:
			seekBar.setProgress(2);
			tvList.get(2).setTextColor(getResources().getColor(R.color.baja_orange));
			break;
		case 120:
			seekBar.setProgress(3);
			tvList.get(3).setTextColor(getResources().getColor(R.color.baja_orange));
			break;
		default:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.baja_orange));
			break;
		}
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves only when a drag ends, e.g. progress 2 gives 110; setMax(3) keeps progress
				// within 0..3, so the default case is not reached.
				int value = seekBar.getProgress();
				int fontSize;
				switch (value) {
				case 0:
					fontSize = 90;
					break;
				case 1:
					fontSize = 100;
					break;
				case 2:
					fontSize = 110;
					break;
				case 3:
					fontSize = 120;
					break;
				default:
					fontSize = 100;
					break;
				}
				MyPreferences.saveFontSize(MySettings.this, fontSize);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for drags and label taps, highlighting the chosen label and giving the
				// other three the dialog text color.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.baja_orange));
				for (int i = 0; i < 4; i++) {
					if(i!=progress){
						tvList.get(i).setTextColor(getResources().getColor(hu.jalmetra.EContentViewerLib.R.color.dialog_text));
					}
				}
			}
		});
		
		// Tapping a label moves the bar and saves its size (90, 100, 110 or 120), as
		// onStopTrackingTouch does for a drag; setProgress alone does not call it.
		for (int i = 0; i < tvList.size(); i++) {
			final int index = i;
			TextView tv = tvList.get(i);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					seekBar.setProgress(index);
					// E.g. tapping the third label (index 2) saves 90 + 20 = 110.
					MyPreferences.saveFontSize(MySettings.this, 90 + 10 * index);
				}
			});
		}
		
		
		this.savedChannels = MyPreferences.getPushChannels(this);
		// A null or empty list, or a first channel not marked registered, all count as not
		// registered.
		if(this.savedChannels == null || savedChannels.isEmpty() || !this.savedChannels.get(0).isRegistered()){
			isNotificationRegistered = false;
		} else {
			isNotificationRegistered = true;
		}

		final MyCheckBox cbNotifications = (MyCheckBox)findViewById(R.id.cbNotifications);
		cbNotifications.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		tvNotifications = (TextView)findViewById(R.id.tvNotifications);
		if(!isNotificationRegistered){
			tvNotifications.setText(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_if_not_reg));
			cbNotifications.setChecked(false);
		} else {
			tvNotifications.setText(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_if_reg));
			cbNotifications.setChecked(true);
		}
		
		cbNotifications.setDrawable(R.drawable.cb_checked_settings, R.drawable.cb_unchecked_settings);
		cbNotifications.setListener(new MyCheckBox.MyCheckBoxListener() {			
			@Override
			public void onChecked(boolean isChecked) {
				// Status 0 is treated as offline: a message is shown and the box is flipped back
				// to its previous state.
				int status  = Conn.isOnline();
				if(status == 0){
					MyApplicationContext.showLittleMessage(MySettings.this, getResources().getString(R.string.msg_internet_need));
					cbNotifications.setChecked(!isChecked);
				} else {
					if(isChecked){
						registerForNotifications();
					} else {
						unRegisterNotifications();
					}
				}
			}
		});
		
		btDownloadEvents = (Button) findViewById(R.id.bt_download_events);
		btDownloadEvents.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadEvents();
			}
		});
	}

	public void registerForNotifications(){
		
		// The network calls run in doInBackground; onPostExecute runs on the UI thread, where the
		// text view and message can be updated.
		new AsyncTask<Void, Void, Void>() {
			String response = "";
			@Override
			protected Void doInBackground(Void... params) {
				// The channel list is fetched and saved only when none was stored, so later calls
				// reuse it.
				if(savedChannels == null){
					savedChannels = MessageParser.getPushChannelsFromXml(MyConn.getAllPushChannels());
					MyPreferences.savePushChannels(MySettings.this, savedChannels);
				}
				// With no channels the response stays empty, and the user sees "error: " with
				// nothing after it.
				if(savedChannels != null && !savedChannels.isEmpty()){
					response = MyConn.registerToChannel(MySettings.this, savedChannels.get(0), lang);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String msg;
				// Only the reply "1", compared without case, counts as success.
				if(response.equalsIgnoreCase("1")){
					isNotificationRegistered = true;
					msg = getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_reg_success);
					tvNotifications.setText(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_if_reg));
				} else {
					msg = "error: " + response;
				}
				MyApplicationContext.showLittleMessage(MySettings.this, msg);
			}
			
		}.execute();
		
		
	}
	
	public void unRegisterNotifications(){
		new AsyncTask<Void, Void, Void>() {
			String response = "";
			@Override
			protected Void doInBackground(Void... params) {
				// Unregisters from the first saved channel only, with the same empty-response
				// handling as registration.
				if(savedChannels != null && !savedChannels.isEmpty()){
					response = MyConn.unRegisterToChannel(MySettings.this, savedChannels.get(0), lang);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String msg;
				if(response.equalsIgnoreCase("1")){
					isNotificationRegistered = false;
					msg = getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_unreg_success);
					tvNotifications.setText(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_if_not_reg));
				} else {
					msg = "error: " + response;
				}
				MyApplicationContext.showLittleMessage(MySettings.this, msg);
			}
			
		}.execute();
	}
	
	/**
	 * Checks only the default project; an exception in the request is logged and leaves the list
	 * null, so neither dialog appears.
	 */
	public void checkProjectUpdates(){
		new AsyncTask<Void, Void, Void>(){
			ArrayList<Integer> projectIds;
			ArrayList<ProjectUpdateData> contentListSource;
		
			@Override
			protected void onPreExecute(){
				projectIds = new ArrayList<Integer>();
				projectIds.add(ApplicationContext.getDefaultProject());
			}
		
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					contentListSource = Conn.checkProjectsUpdate(projectIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				int updatecount = 0;
				int forcecount = 0;
				
				if(contentListSource != null){
					for (ProjectUpdateData pu : contentListSource) {
						// Entries that are not updateable are counted separately and lead to the
						// info dialog below.
						if(pu.isUpdateable()){
							updatecount++;
						} else {
							forcecount++;
						}
					}
				}
				
				if(updatecount > 0 ) {
					// The whole list is passed, and the dialog reads only its first entry.
					showContentUpdateDialog(contentListSource);
				}
				
				if(forcecount > 0){
					BaseDialog dialog = new BaseDialog(MySettings.this, null, getResources().getString(R.string.btn_ok), null) {
						
						@Override
						public void onSend() {
							dismiss();
						}
						
						@Override
						public void onNegativeButtonClicked() {
							dismiss();
						}
					};
					dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
					dialog.setHeaderColor(getResources().getColor(R.color.green_header));
					// The message is formatted with the first entry's version.
					if(!contentListSource.isEmpty()){
					dialog.setQuestion(String.format(getResources().getString(hu.jalmetra.EContentViewerLib.R.string.msg_content_update_not_found), contentListSource.get(0).getVersion()));
					dialog.show();
					}
				}
			}
		}.execute();
	}
	
	public void showContentUpdateDialog(final ArrayList<ProjectUpdateData> projects) {
		final ContentUpdateDialog dialog = new ContentUpdateDialog(this) {
			
			@Override
			public void onUpdate() {
				// A partial wake lock keeps the CPU running for the download if the screen turns
				// off.
				PowerManager pm = (PowerManager) MySettings.this.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				mWakeLock.acquire();
				
				pd = new DownloadDialog(MySettings.this);
				pd.setDialogTitle(getString(R.string.title_dialog_content_update));
				pd.setMessage(getString(R.string.msg_downloading));
				pd.show();
				// receiver was created in onResume, so it exists here; it is given the dialog so
				// the broadcasts it handles can reach it.
				receiver.setProgressDialog(pd);
				new ContentUpdateDownload2(MySettings.this, new Runnable() {
					
					@Override
					public void run() {
						// On completion the dialog closes and the lock is released, then events
						// are refreshed and the settings marked changed.
						pd.dismiss();
						if (mWakeLock != null && mWakeLock.isHeld()) {
							mWakeLock.release();
						}
						downloadEvents();
						isChanged = true;
					}
				}).execute();
				
			}
			
			@Override
			public void onLater() {
				
			}
		};
		
		if(projects != null && !projects.isEmpty()){
			// The size is divided by 1024, e.g. 5120 gives 5.0.
			dialog.setSize(projects.get(0).getSize()/1024.0f);
			// The update message is looked up by the current language code.
			dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(lang));
		}
		
		dialog.show();
	}
	
	private void downloadEvents(){
		// Status 1 downloads at once, status 2 needs the mobile-data setting or the user's
		// consent, and status 0 opens a dialog offering settings or a retry; any other value does
		// nothing.
		final int conn = Conn.isOnline();
		 
			if (conn == 1) {
				try {
					
					// The events tables are created before the download writes into them;
					// unregistering the receiver is wrapped so a receiver that is already off only
					// logs an error.
					DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
					
					try { this.unregisterReceiver(receiver); } catch (Exception e){ e.printStackTrace(); }

					// The download dialog is created before the Conn.sendMessage, sendTitle and
					// sendShow calls, and the task's onFinish ends it with Conn.sendClose.
					new EventsDownloadDialog(MySettings.this, new MyDownloadDialog(MySettings.this));

					Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
					Conn.sendTitle(getString(hu.jalmetra.EContentViewerLib.R.string.events));
					Conn.sendShow();
						
					// Fetches all active programs from the events server path
					// v1/programs/all-active.
					new NativeEventsDownload(MySettings.this, getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_TOKEN") {
						
						@Override
						public void onFinish() {
							Conn.sendClose();
						}
					}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (conn == 2) {
				if (ApplicationContext.isUseMobileData()) {
					
					// Same download steps as status 1, taken here because mobile data use is
					// allowed.
					try {
						
						DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
						
						try { this.unregisterReceiver(receiver); } catch (Exception e){ e.printStackTrace(); }
						
						new EventsDownloadDialog(MySettings.this, new MyDownloadDialog(MySettings.this));

						Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
						Conn.sendShow();
						
						new NativeEventsDownload(MySettings.this, getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_TOKEN") {
							
							@Override
							public void onFinish() {
								Conn.sendClose();
							}
						}.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					// Mobile data not allowed: the user can open Wi-Fi settings, close the dialog,
					// or download this once without changing the stored setting.
					final NetCheckDialog2 d = new NetCheckDialog2(MySettings.this) {

						@Override
						public void onSettings() {
							startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						}

						@Override
						public void onExit() {
							dismiss();
						}

						@Override
						public void onDownload() {
							try {
								
								DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
								
								try { unregisterReceiver(receiver); } catch (Exception e){ e.printStackTrace(); }
								
								new EventsDownloadDialog(MySettings.this, new MyDownloadDialog(MySettings.this));

								Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
								Conn.sendTitle(getString(hu.jalmetra.EContentViewerLib.R.string.events));
								Conn.sendShow();
								
								new NativeEventsDownload(MySettings.this, getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_TOKEN") {
									
									@Override
									public void onFinish() {
										Conn.sendClose();
									}
								}.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					};
					d.setDialogMessage(R.string.msg_mobile_data);
					d.show();
				}
			} else if (conn == 0) {
				// Offline: onAgain runs the same download steps without checking the connection
				// again.
				new NetCheckDialog3(MySettings.this) {

					@Override
					public void onSettings() {
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					}

					@Override
					public void onAgain() {
						try {
							
							DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
							
							try { unregisterReceiver(receiver); } catch (Exception e){ e.printStackTrace(); }
							
							new EventsDownloadDialog(MySettings.this, new MyDownloadDialog(MySettings.this));

							Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
							Conn.sendTitle(getString(hu.jalmetra.EContentViewerLib.R.string.events));
							Conn.sendShow();
							
							new NativeEventsDownload(MySettings.this, getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_TOKEN") {
								
								@Override
								public void onFinish() {
									Conn.sendClose();
								}
							}.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.show();
			}
		 
	}
	
}
