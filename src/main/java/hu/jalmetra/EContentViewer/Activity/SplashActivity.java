/*
 * Shows the splash screen and decides how the app starts up. After initializing
 * ApplicationContext, it makes sure write access to external storage is granted, asking for it if
 * needed. It then runs one of three paths: on first run a FirstRunDownload task, when the database
 * needs checking a DatabaseIntegrityCheck task, and otherwise StartMainActivity after a short
 * delay. The same startup sequence runs from onCreate when the permission is already held, and
 * from onRequestPermissionsResult when it has just been granted. Background progress is shown in
 * pd, driven by broadcasts with the action "receiver" that DownloadReceiver handles while the
 * activity is in the foreground.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.DatabaseIntegrityCheck;
import hu.jalmetra.EContentViewer.AsyncTasks.FirstRunDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.StartMainActivity;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	/**
	 * mProgressDialog is public and static, and the activity itself is stored in
	 * ApplicationContext.splashActivity, so both can be reached from other classes; onDestroy
	 * resets them.
	 */
	public static ProgressDialog mProgressDialog;
	AsyncTask<Void, Void, Void> mTask;
	/**
	 * Horizontal, non-cancelable dialog, updated only by DownloadReceiver and dismissed in
	 * onPause.
	 */
	public ProgressDialog pd;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isVisible=false;
    DownloadReceiver receiver = new DownloadReceiver();

    /**
     * Result of checkPreinstallPackage; a non-empty list starts the first-run download directly,
     * while an empty one goes through doWithCheckNetDialog first.
     */
    private ArrayList<String> mPreinstall = null;
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL = 123;

    @Override
	public void finish() {
		super.finish();

	};

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "SplashActivity onCreate");

		setContentView(R.layout.splash);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);

		ApplicationContext.splashActivity = (Activity)this;
		mProgressDialog = new ProgressDialog(this);

		try {
			// Forces the AsyncTask class to be loaded and initialized here, on the UI thread,
			// before any task is created.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			ApplicationContext.initialize();
			ApplicationContext.getInstance().setActiveActivity(this);
		} catch (Exception e) {
			// A failed initialization only shows this dialog; startup still continues to the
			// permission check below, and closing the dialog finishes the activity.
			AlertDialog d = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage())).setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SplashActivity.this.finish();
				}
			}).create();
			d.show();
		}

        // Without the permission, the startup sequence is deferred to onRequestPermissionsResult.
        if(!hasPermission()){
            requestPermission();
        }
        else {
            try {
                mPreinstall = ApplicationContext.getInstance().checkPreinstallPackage();

                // Keeps the screen on while the downloads or checks that follow are running.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // --- Első futtatás... ellenőrizzük, hogy mit kell letölteni, majd elindítjuk a
                //     letöltőt illetve a fő tevékenységet. ---
                if (ApplicationContext.isFirstRun()) {
                    if(mPreinstall.size() > 0) {
                        new FirstRunDownload(this, null).execute();
                    }
                    else {
                        // Without preinstalled packages, the download is handed to
                        // doWithCheckNetDialog with two callbacks: the first finishes this
                        // activity and the second restarts the splash screen through refresh.
                        ApplicationContext.doWithCheckNetDialog(this, new FirstRunDownload(this, null), new Void[]{}, new Callable<Void>() {
                            @Override
                            public Void call() {
                                finish();
                                return null;
                            }
                        }, new Callable<Void>() {
                            @Override
                            public Void call() {
                                refresh();
                                return null;
                            }
                        });
                    }
                }

                // --- Ha nem kell újraellenőrizni az adatbázist, akkor elindítjuk a fő tevékenységet ---
                else if (ApplicationContext.isNeedToCheckDb())
                    new DatabaseIntegrityCheck(this).execute();
                else
                    startDelayed();

            } catch (Exception e) {
                AlertDialog d = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage())).setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SplashActivity.this.finish();
                    }
                }).create();
                d.show();
            }
        }
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to a stopped splash screen starts a fresh SplashActivity and finishes this
        // one, so the whole startup sequence runs again from onCreate.
        Intent i = new Intent(getApplicationContext(),SplashActivity.class);
        startActivity(i);
        finish();
    }

	public void refresh(){
           // Calling the lifecycle method directly triggers the same restart as returning to the
           // activity.
           onRestart();
	}

	protected void startDelayed() {
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so StartMainActivity is started there 1500 ms
		// later, keeping the splash visible for one and a half seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new StartMainActivity(SplashActivity.this).execute();

			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
            SplashActivity.isVisible = true;
			// Registered here and unregistered in onPause, so progress broadcasts are applied only
			// while the activity is in the foreground.
			registerReceiver(receiver, new IntentFilter("receiver"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if(receiver!=null) unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance; after onRestart a
		// new SplashActivity may already have replaced it, and clearing it would drop that newer
		// reference.
		if (ApplicationContext.splashActivity == this) {
			ApplicationContext.splashActivity = null;
			mProgressDialog = null;
		}
		super.onDestroy();
	}



    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("DownloadReceiver", "onReceive");

            int max = intent.getIntExtra("max", 0);
            int progress = intent.getIntExtra("progress", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            boolean show = intent.getBooleanExtra("show", false);
            boolean close = intent.getBooleanExtra("close", false);
            boolean increment = intent.getBooleanExtra("increment", false);

            // A value of 0 is treated as not sent, so max and progress can never be set to 0
            // through a broadcast; increment adds one to the current progress instead.
            if (max != 0) {
                pd.setMax(max);
            }

            if (progress != 0) {
                Log.d("progress", Integer.toString(progress));
                pd.setProgress(progress);
            }

            if (title != null) {
                pd.setTitle(title);
            }

            if (message != null) {
                pd.setMessage(message);
            }

            if (increment) {
                pd.setProgress(pd.getProgress() + 1);
            }

            // close is handled before show, so a broadcast carrying both dismisses the dialog and
            // then shows it again.
            if (close) {
                Log.d("progress dialog", "close");
                pd.dismiss();
            }

            if (show) {
                pd.show();
            }

        }
    }



    // Permission
    private boolean hasPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSION_REQUEST_WRITE_EXTERNAL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case MY_PERMISSION_REQUEST_WRITE_EXTERNAL:
                // An empty result array counts as a refusal.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    try {
                        // Same startup sequence as in onCreate, run now that the permission has
                        // been granted.
                        mPreinstall = ApplicationContext.getInstance().checkPreinstallPackage();

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        // --- Első futtatás... ellenőrizzük, hogy mit kell letölteni, majd elindítjuk a
                        //     letöltőt illetve a fő tevékenységet. ---
                        if (ApplicationContext.isFirstRun()) {
                            if(mPreinstall.size() > 0) {
                                new FirstRunDownload(this, null).execute();
                            }
                            else {
                                ApplicationContext.doWithCheckNetDialog(this, new FirstRunDownload(this, null), new Void[]{}, new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        finish();
                                        return null;
                                    }
                                }, new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        refresh();
                                        return null;
                                    }
                                });
                            }
                        }

                        // --- Ha nem kell újraellenőrizni az adatbázist, akkor elindítjuk a fő tevékenységet ---
                        else if (ApplicationContext.isNeedToCheckDb())
                            new DatabaseIntegrityCheck(this).execute();
                        else
                            startDelayed();

                    } catch (Exception e) {
                        AlertDialog d = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage())).setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SplashActivity.this.finish();
                            }
                        }).create();
                        d.show();
                    }

                }
                else {
                    // Without the permission the app does not start, and the splash screen closes.
                    finish();
                }
                break;
        }

    }

}
