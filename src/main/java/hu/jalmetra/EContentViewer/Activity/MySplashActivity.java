/*
 * Runs the app's start-up screen: it fixes the Hungarian locale, keeps the device awake,
 * initialises the shared ApplicationContext, registers for GCM push messages, copies bundled
 * assets and, once write-storage permission is granted, picks a start path. A first run, or a
 * stored default project whose framework number is older than the running one, leads to a full
 * content download. Otherwise the code asks the server for updates, using the connection type from
 * Conn.isOnline (1 Wi-Fi, 2 mobile data, 0 offline). Success paths finish this activity and open
 * MyContentViewActivity, mostly after refreshEventsAndStart downloads events. The wake lock taken
 * in onCreate is released in finish(), and the broadcast receiver is registered in onResume and
 * unregistered in onPause.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.BudakesziFirstRunDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MessageParser;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyConn;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MySplashActivity extends Activity {
	/**
	 * Set true in onResume and false in onPause, so code outside this class can tell whether the
	 * splash screen is in the foreground.
	 */
	public static boolean isVisible;
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Language code used for the locale in onCreate and sent with the push channel registration;
	 * with "hu" the second locale branch runs.
	 */
	public static final String APPLANG = "hu";
	private static final String TAG = "SplashActivity"; 
	private GoogleCloudMessaging mGoogleCloudMessaging;
	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * GCM registration token read from preferences; null or empty makes registerToGCMIfNeeded
	 * start a background registration.
	 */
	private String regid = null;
	ProgressDialog loadingDialog;
	/**
	 * Shared progress dialog: the receiver reports progress into it, firstRunDownload and content
	 * updates show it, and onPause dismisses it.
	 */
	public MyDownloadDialog pd;
	/**
	 * Registered for the "receiver" action only between onResume and onPause, so progress
	 * broadcasts reach pd only while this screen is in front.
	 */
	DownloadReceiver receiver = new DownloadReceiver();
	private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL = 123;
	/**
	 * Static initializer runs when the class is first loaded, so
	 * ApplicationContext.getAppContext() must already return a context by then or loading fails.
	 */
	private static final String EVENTS_LINK = ApplicationContext.getAppContext().getString(R.string.events_server_url) + "v1/programs/all-active";
	private static final String APP_CODE = "YOUR_APP_ID";
	private static final String APP_TOKEN = "YOUR_APP_TOKEN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "SplashActivity onCreate");
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		Locale locale = null;

		// Only "en" and "hu" map to a locale; with APPLANG set to "hu", Hungarian is used.
		if (APPLANG.equalsIgnoreCase("en")) {
			locale = new Locale("en");
		} else if (APPLANG.equalsIgnoreCase("hu")) {
			locale = new Locale("hu");
		} 

		// Setting both the JVM default and the resource configuration makes later getString calls
		// return strings in this language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		// Screen-on flag plus a partial wake lock keep the display and CPU running through long
		// downloads; the lock is released in finish().
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		
		pd = new MyDownloadDialog(this);
		receiver.setProgressDialog(pd);
		// Published so other code can reach the live splash screen; onDestroy clears it only if it
		// still points at this instance.
		ApplicationContext.splashActivity = this;

		// A failure here shows a dialog whose button closes the screen, but the dialog does not
		// block, so onCreate goes on with the steps below.
		try {
			ApplicationContext.initialize();
			ApplicationContext.getInstance().setActiveActivity(this);
		} catch (Exception e) {
			AlertDialog d1 = new AlertDialog.Builder(MySplashActivity.this).setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage())).
							setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
			d1.show();
		}
		
		// Push registration runs on every start, whether or not storage permission has been
		// granted yet.
		registerToGCMIfNeeded();
		
		Toolkit.copyAssets(this, ApplicationContext.getAppPath());
		// ask write permission
		if(!hasPermission()){
			requestPermission();
		}else{
			boolean isFirstRun = ApplicationContext.isFirstRun();

			// The default project in language "hu" is read from the database; if its framework is
			// 3 and getFWVersion returns "4", isFirstRun is forced true so all content is fetched
			// again. With no stored project, only ApplicationContext.isFirstRun decides.
			Project p = ProjectDAO.getInstance(this).selectByPriKey(ApplicationContext.getDefaultProject(), "hu");
			if (p != null && p.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion())) {
				isFirstRun = true;
			}

			if (isFirstRun) {
				firstRun();
			} else {
				notFirstRun();
			}
		}
	}


	// check permission
	private boolean hasPermission(){
		boolean res = false;
		if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED){
			res = true;
		}
		return res;
	}

	// request permission
	private void requestPermission(){
		// The answer arrives in onRequestPermissionsResult under request code 123.
		ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				MY_PERMISSION_REQUEST_WRITE_EXTERNAL);
	}

	/**
	 * Opens the app's store page through an ACTION_VIEW intent; called from the positive button of
	 * the new-app dialogs.
	 */
	private void openMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=hu.jalmetra.BudakesziVadaspark"));
		startActivity(i);
		
	}

	// connection state: 1 = wifi, 2 = mobile data, 0 = offline
	private void firstRun() {
		// A first run cannot finish offline. Wi-Fi downloads at once, mobile data asks first and
		// offers Wi-Fi settings or exit, and offline offers only settings or exit.
		int conn = Conn.isOnline();

		if (conn == 1) {
			firstRunDownload();

		} else if (conn == 2) {
			final NetCheckDialog2 dialog = new NetCheckDialog2(this) {

				@Override
				public void onSettings() {
					Intent intent = new Intent();
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					MySplashActivity.this.startActivity(intent);
				}

				@Override
				public void onExit() {
					MySplashActivity.this.finish();
					// Finishing the activity alone would leave the process alive; System.exit ends
					// it.
					System.exit(0);
				}

				@Override
				public void onDownload() {
					MySplashActivity.this.firstRunDownload();
				}
			};

			// The size query runs off the UI thread, and the result is posted back with
			// runOnUiThread because dialog views may be changed only on the UI thread. The dialog
			// can appear before the size arrives.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Divided by 1024 twice, so 52428800 becomes 50.0.
					final float size = Conn.getApplicationSize() / 1024.0f / 1024.0f;

					MySplashActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.setSize(size);
						}
					});

				}
			}).start();
			// BadTokenException occurs when the activity's window is no longer valid; it is
			// swallowed, so the dialog simply does not appear.
			try {
				dialog.show();
			} catch (BadTokenException e) {
			} catch (Exception e) {
			}

		} else if (conn == 0) {
			final NetCheckDialog1 dialog = new NetCheckDialog1(this) {

				@Override
				public void onSettings() {
					Intent intent = new Intent();
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					MySplashActivity.this.startActivity(intent);
				}

				@Override
				public void onExit() {
					MySplashActivity.this.finish();
					System.exit(0);
				}
			};

			try {
				dialog.show();
			} catch (BadTokenException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Online, the update check runs in the background. The Wi-Fi and mobile branches differ only
	 * in the flag passed to contentUpdate. Offline, the check is skipped and the content view
	 * opens directly.
	 */
	private void notFirstRun() {
		int conn = Conn.isOnline();

		if (conn == 1) {
			
				new AsyncTask<Void, Void, Void>() {
					
					// Filled in doInBackground and read in onPostExecute; AsyncTask runs the
					// second on the UI thread after the first ends, so no extra locking is needed.
					ArrayList<ProjectUpdateData> projects;
					ArrayList<Integer> projids = new ArrayList<>();
					@Override
					protected void onPreExecute() {}

					@Override
					protected Void doInBackground(Void... params) {
						try {

							// If this throws, projects stays null; if checkProjectsUpdate throws,
							// projects is the empty list set below. Both lead onPostExecute to the
							// no-update branch.
							ArrayList<Integer> projectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();

							projects = new ArrayList<ProjectUpdateData>();
							// With the automatic update check off (Settings), nothing is checked: the start goes on
							// as when nothing is to update.
							if (!ApplicationContext.getAutoUpdateCheck()) return null;
							// Only ids flagged isUpdateable go into projids, and only whether
							// projids is empty affects what follows.
							projects = Conn.checkProjectsUpdate(projectIds);
							for (ProjectUpdateData proj : projects) {
								if (proj.isUpdateable()) {
									projids.add(proj.getId());
								}

							}
						} catch (Exceptions.ApplicationException e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// With updates, a newer framework on the market (first entry's value 5
						// against running "4") shows the new-app dialog, otherwise the
						// content-update dialog. Without updates, the same newer-framework test
						// applies first; then auto_update chooses between an events refresh and
						// going straight to the content view.
						if(!projids.isEmpty()){
							if (projects != null && !projects.isEmpty()) {
								if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
									// Positive button opens the store; negative button goes on
									// with the start as if no new app existed.
									BaseDialog newAppDialog = new BaseDialog(MySplashActivity.this, getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
										
										@Override
										public void onSend() {
											openMarket();
										}
										@Override
										public void onNegativeButtonClicked() {
											if(MyPreferences.getBoolean(MySplashActivity.this, "auto_update")){
												refreshEventsAndStart();
											}else if (MyPreferences.getBoolean(MySplashActivity.this, "auto_update")) {
												refreshEventsAndStart();
											} else {
												finish();
												Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
												startActivity(intent);
											}
										}
									};
									newAppDialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
									newAppDialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
									newAppDialog.setHeaderColor(getResources().getColor(R.color.green_header));
									newAppDialog.setQuestion(getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_msg));
									newAppDialog.show();
								} else {
									contentUpdate(projects, true);
								}
							} else {
								contentUpdate(projects, true);
							}
						}else{
							if (projects != null && !projects.isEmpty()) {
								if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
									BaseDialog newAppDialog = new BaseDialog(MySplashActivity.this, getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
										
										@Override
										public void onSend() {
											openMarket();
										}
										@Override
										public void onNegativeButtonClicked() {
											if(MyPreferences.getBoolean(MySplashActivity.this, "auto_update")){
												refreshEventsAndStart();
											} else {
												finish();
												Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
												startActivity(intent);
											}
										}
									};
									newAppDialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
									newAppDialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
									newAppDialog.setHeaderColor(getResources().getColor(R.color.green_header));
									newAppDialog.setQuestion(getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_msg));
									newAppDialog.show();
								} else if (MyPreferences.getBoolean(MySplashActivity.this, "auto_update")) {
									refreshEventsAndStart();
								} else {
									finish();
									Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
									startActivity(intent);
								}
							} else if (MyPreferences.getBoolean(MySplashActivity.this, "auto_update")) {
								refreshEventsAndStart();
							} else {
								finish();
								Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
								startActivity(intent);
							}
						}
						
					}

				}.execute();

			
		} else if (conn == 2) {

			// Same decision as the Wi-Fi branch, but contentUpdate gets false, so a download may
			// first need mobile-data confirmation.
			new AsyncTask<Void, Void, Void>() {
				ArrayList<ProjectUpdateData> projects;
				ArrayList<Integer> projids = new ArrayList<>();

				@Override
				protected void onPreExecute() {}

				@Override
				protected Void doInBackground(Void... params) {
					try {

						ArrayList<Integer> projectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();

						projects = new ArrayList<ProjectUpdateData>();
						// With the automatic update check off (Settings), nothing is checked: the start goes on
						// as when nothing is to update.
						if (!ApplicationContext.getAutoUpdateCheck()) return null;
						projects = Conn.checkProjectsUpdate(projectIds);
						for (ProjectUpdateData proj : projects) {
							if (proj.isUpdateable()) {
								projids.add(proj.getId());
							}

						}
					} catch (Exceptions.ApplicationException e) {}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (!projids.isEmpty()) {
						if (projects != null && !projects.isEmpty()) {
							if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
								BaseDialog newAppDialog = new BaseDialog(MySplashActivity.this, getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
									
									@Override
									public void onSend() {
										openMarket();
									}
									@Override
									public void onNegativeButtonClicked() {
										if(MyPreferences.getBoolean(MySplashActivity.this, "auto_update")){
											refreshEventsAndStart();
										}else {
											finish();
											Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
											startActivity(intent);
										}
									}
								};
								newAppDialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
								newAppDialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
								newAppDialog.setHeaderColor(getResources().getColor(R.color.green_header));
								newAppDialog.setQuestion(getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_msg));
								newAppDialog.show();
							} else {
								contentUpdate(projects, false);
							}
						} else {
							contentUpdate(projects, false);
						}
					} else {
						if (projects != null && !projects.isEmpty()) {
							if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
								BaseDialog newAppDialog = new BaseDialog(MySplashActivity.this, getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
									
									@Override
									public void onSend() {
										openMarket();
									}
									@Override
									public void onNegativeButtonClicked() {
										if(MyPreferences.getBoolean(MySplashActivity.this, "auto_update")){
											refreshEventsAndStart();
										}else {
											finish();
											Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
											startActivity(intent);
										}
									}
								};
								newAppDialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
								newAppDialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
								newAppDialog.setHeaderColor(getResources().getColor(R.color.green_header));
								newAppDialog.setQuestion(getString(hu.jalmetra.EContentViewerLib.R.string.new_app_on_market_msg));
								newAppDialog.show();
							} else if (MyPreferences.getBoolean(MySplashActivity.this, "auto_update")) {
								refreshEventsAndStart();
							} else {
								finish();
								Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
								startActivity(intent);
							}
						} else if (MyPreferences.getBoolean(MySplashActivity.this, "auto_update")) {
							refreshEventsAndStart();
						} else {
							finish();
							Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
							startActivity(intent);
						}
					}
				}

			}.execute();	
		
		} else if (conn == 0) {
			// The events tables are created even offline so the content view can query them
			// without a download having run.
			createNewTablesIfNeeded();
			finish();
			Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Ensures the events tables exist, builds the events progress dialog and sets its show state,
	 * message and title through Conn, then downloads events. Only NativeEventsDownload's onFinish
	 * leaves the splash screen.
	 */
	private void refreshEventsAndStart() {
		createNewTablesIfNeeded();
		new EventsDownloadDialog(this, new MyDownloadDialog(MySplashActivity.this));
		Conn.sendShow();
		Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
		Conn.sendTitle(getString(hu.jalmetra.EContentViewerLib.R.string.events));
		new NativeEventsDownload(this, EVENTS_LINK, APP_CODE, APP_TOKEN) {
			@Override
			public void onFinish() {
				finish();
				Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
				startActivity(intent);
			}
		}.execute();
	}

	
	/**
	 * The Wi-Fi flag decides whether "update" downloads at once or may first ask about mobile
	 * data. Both variants end in refreshEventsAndStart after ContentUpdateDownload2 completes, or
	 * go straight to the content view on "later".
	 */
	private void contentUpdate(final ArrayList<ProjectUpdateData> projects, boolean wifi) {

		if (wifi) {

			
			ContentUpdateDialog dialog = new ContentUpdateDialog(this) {

				@Override
				public void onUpdate() {
					try {
						pd.show();
					} catch (BadTokenException e) {

					} catch (Exception e) {
					}
					pd.setDialogTitle(getString(R.string.title_dialog_content_update));
					pd.setMessage(getString(R.string.msg_downloading));
					new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {

						@Override
						public void run() {
							refreshEventsAndStart();
						}
					}).execute();
				}

				@Override
				public void onLater() {
					finish();
					Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
					startActivity(intent);
				}
			};
			if (projects != null && !projects.isEmpty()) {
				// The size and message come from the first project entry; getSize() of 2048 shows
				// as 2.0. The message is taken from the per-language map by the content language.
				dialog.setSize(projects.get(0).getSize() / 1024.0f);
				String message = projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang());
				dialog.setUpdateMessage(message);
			}
			try {
				dialog.show();
			} catch (BadTokenException e) {
			} catch (Exception e) {
			}

		} else {
			ContentUpdateDialog contentUpdateDialog = new ContentUpdateDialog(this) {

				@Override
				public void onUpdate() {
					// When the user has allowed mobile data, the download starts directly;
					// otherwise NetCheckDialog2 asks again and also offers Wi-Fi settings or exit.
					if (ApplicationContext.isUseMobileData()) {
						pd.setDialogTitle(getString(R.string.title_dialog_content_update));
						pd.setMessage(getString(R.string.msg_downloading));
						try {
							pd.show();
						} catch (BadTokenException e) {
						} catch (Exception e) {
						}
						new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {

							@Override
							public void run() {
								refreshEventsAndStart();
							}
						}).execute();
					} else {

						NetCheckDialog2 dialog = new NetCheckDialog2(MySplashActivity.this) {

							@Override
							public void onDownload() {
								new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
									@Override
									public void run() {
										refreshEventsAndStart();
									}
								}).execute();
							}

							@Override
							public void onExit() {
								MySplashActivity.this.finish();
								System.exit(0);
							}

							@Override
							public void onSettings() {
								Intent intent = new Intent();
								intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
								MySplashActivity.this.startActivity(intent);
							}
						};
						// Sizes this dialog from the first project entry, as the Wi-Fi branch
						// does.
						dialog.setSize(projects.get(0).getSize() / 1024.0f);
						try {
							dialog.show();
						} catch (BadTokenException e) {
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onLater() {
					finish();
					Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
					startActivity(intent);
				}
			};

			if (projects != null && !projects.isEmpty()) {
				contentUpdateDialog.setSize(projects.get(0).getSize() / 1024.0f);
				contentUpdateDialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
			}
			try {
				contentUpdateDialog.show();
			} catch (BadTokenException e) {
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returning to this screen, for example from the Wi-Fi settings opened by a network dialog,
	 * starts a fresh splash instance and finishes this one, so onCreate checks the connection and
	 * decides again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		Intent i = new Intent(getApplicationContext(), MySplashActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Public entry that reuses the restart behaviour to rerun the whole start-up decision.
	 */
	public void refresh() {
		onRestart();
	}

	/**
	 * Acquired in onCreate; released only in finish().
	 */
	PowerManager.WakeLock mWakeLock;

	@SuppressLint("Wakelock")
	@Override
	public void finish() {
		// Releasing a reference-counted wake lock that is not held throws, hence the isHeld check.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A new splash started from onRestart may already have set itself before this instance is
		// destroyed; the identity check keeps that newer reference.
		if (ApplicationContext.splashActivity == this) {
			ApplicationContext.splashActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		registerReceiver(receiver, new IntentFilter("receiver"));
	}


	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// Open dialogs are dismissed here so their windows do not outlive the paused activity.
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// Balances the registerReceiver call in onResume; unregistering a receiver that was never
		// registered would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Shows the shared progress dialog, runs the first-run content download and, when it ends,
	 * runs the same events steps as refreshEventsAndStart before opening the content view.
	 */
	private void firstRunDownload() {
		try {
			pd.show();
		} catch (BadTokenException e) {
		} catch (Exception e) {
		}
		BudakesziFirstRunDownload bfd = new BudakesziFirstRunDownload(this);
		bfd.setDownloadFinishedListener(new BudakesziFirstRunDownload.DownloadFinishedListener() {

			@Override
			public void onDownloadFinished() {
				createNewTablesIfNeeded();
				new EventsDownloadDialog(MySplashActivity.this, new MyDownloadDialog(MySplashActivity.this));
				Conn.sendShow();
				Conn.sendTitle(MySplashActivity.this.getString(hu.jalmetra.EContentViewerLib.R.string.events));
				Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
				new NativeEventsDownload(MySplashActivity.this, EVENTS_LINK, APP_CODE, APP_TOKEN) {
					@Override
					public void onFinish() {
						finish();
						Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
						startActivity(intent);
					}
				}.execute();
			}
		});
		bfd.execute();
	}
	// ************************************************************************************************************************************************** //
	// ************************************************************ GCM SETTINGS ********************************************************************** //
	// ************************************************************************************************************************************************** //

	private void registerToGCMIfNeeded() {
		// Registration is attempted only with usable Play Services; a stored non-empty token skips
		// the network call.
		if (checkPlayServices()) {
			mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId();

			if ((regid == null) || (regid.length() == 0)) {
				registerInBackground();
			}
		} else {
			Log.d(TAG, "No valid Google Play Services APK found.");
		}
	}

	@SuppressWarnings("unchecked")
	private void registerInBackground() {
		// register is a blocking network call, so it runs in the background. On success the token
		// is saved and channel registration follows. On IOException the token is not saved and the
		// next start tries again.
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					if (mGoogleCloudMessaging == null) {
						mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(MySplashActivity.this);
					}
					regid = mGoogleCloudMessaging.register(SENDER_ID);
					MyPreferences.saveGCMToken(MySplashActivity.this, regid);
					Log.d(TAG, "regid saved in MySplashActivity");
					registerForNotifications();

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.d(TAG, "regid = " + ex.getMessage());
				}
				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows Play Services' own fix-up dialog; an
	 * unrecoverable one finishes the activity, though onCreate still runs to its end.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, MySplashActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.d(TAG, "This device is not supported!");
				this.finish();
			}
			return false;
		}
		return true;
	}

	public void registerForNotifications() {
		// Fetches all push channels as XML, parses and stores them, then registers this device to
		// the first channel with APPLANG. The server reply "1" counts as success in onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			// Starts empty so onPostExecute takes the error branch when no channel was found and
			// no request was made.
			String response = "";

			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<PushChannel> savedChannels = MessageParser.getPushChannelsFromXml(MyConn.getAllPushChannels());
				MyPreferences.savePushChannels(MySplashActivity.this, savedChannels);

				if (savedChannels != null && !savedChannels.isEmpty()) {
					response = MyConn.registerToChannel(MySplashActivity.this, savedChannels.get(0), APPLANG);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (response.equalsIgnoreCase("1")) {
					getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_reg_success);

				} else {
					String s = "error: " + response;
				}
			}
		}.execute();
	}

	/**
	 * Reads the token saved by registerInBackground; an empty result triggers a new registration.
	 */
	private String getRegistrationId() {
		return MyPreferences.getGCMToken(this);
	}

	// ************************************************************************************************************************************************** //
	// ************************************************************ DATABASE SETTINGS ***************************************************************** //
	// ************************************************************************************************************************************************** //

	private void createNewTablesIfNeeded() {
		// Errors are printed and swallowed so that table creation never stops the start-up path.
		try {
			DatabaseHandler.getInstance(MySplashActivity.this).open().createEventsTablesIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		switch(requestCode){
			case MY_PERMISSION_REQUEST_WRITE_EXTERNAL:{
				// Same start decision as onCreate once permission is granted. A denial, or an
				// empty result when the request was interrupted, closes the screen.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					boolean isFirstRun = ApplicationContext.isFirstRun();

					Project p = ProjectDAO.getInstance(this).selectByPriKey(ApplicationContext.getDefaultProject(), "hu");
					if (p != null && p.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion())) {
						isFirstRun = true;
					}

					if (isFirstRun) {
						firstRun();
					} else {
						notFirstRun();
					}
				}else{
					finish();
				}
				break;
			}
		}
	}
}
