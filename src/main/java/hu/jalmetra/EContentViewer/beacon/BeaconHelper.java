/*
 * Turns beacon entries in the stored project parameters into monitored regions and posts a
 * notification when the device enters or leaves one. registerRegions parses each key starting with
 * "beacon" into uuid, major and minor, keeps a map back to the original key, then connects the
 * shared BeaconManager; once the service is ready it switches Bluetooth on, starts monitoring the
 * parsed regions and calls onReady(true). With no parameters at all, onReady(false) is called
 * instead. unRegisterRegions disconnects the manager and switches Bluetooth off.
 */
package hu.jalmetra.EContentViewer.beacon;

import android.bluetooth.BluetoothAdapter;

import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.MonitoringListener;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.ServiceReadyCallback;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.receiver.Notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public abstract class BeaconHelper {

	/**
	 * Static, so one manager is shared by every helper instance, and unRegisterRegions can
	 * disconnect a manager that another instance connected.
	 */
	private static BeaconManager beaconManager;
	
	/*
	 * called after all beacon registered
	 */
	abstract public void onReady(boolean success);


	public void registerRegions() {

		final ArrayList<Region> regions = new ArrayList<Region>();
		final HashMap<String, String> keys = new HashMap<String, String>();
		ArrayList<ProjectParam> params = ProjectParamDAO.getInstance(ApplicationContext.getAppContext()).selectAll();
		if(params != null && !params.isEmpty()){
			for(ProjectParam param : params){
				// The prefix test is case-insensitive, so "Beacon_..." keys match too.
				if(param.getKey().toLowerCase().startsWith("beacon")){
					// substring(7) drops the six-letter prefix plus one separator, so
					// "beacon_ABC_1_2" yields the tokens ABC, 1 and 2.
					StringTokenizer tokenizer = new StringTokenizer(param.getKey().substring(7),"_");
					String uuid = tokenizer.nextToken();
					// Left-pads the uuid with zeros to 32 characters, e.g. "ABC" becomes 29 zeros
					// followed by ABC.
					while(uuid.length()<32){
						uuid="0"+uuid;
					}

					try {
						// A non-numeric major or minor skips only that parameter.
						int major = Integer.parseInt(tokenizer.nextToken());

						int minor = Integer.parseInt(tokenizer.nextToken());

						regions.add(new Region("", uuid, major, minor));
						// The map key uses the same dash-free, lower-case form the listeners build
						// from a region, so the example above is stored under the padded uuid in
						// lower case plus "_1_2".
						keys.put(uuid.replaceAll("-", "").toLowerCase()+"_"+major+"_"+minor, param.getKey());
					} catch (NumberFormatException e) {}
				}
			}

			beaconManager = new BeaconManager(ApplicationContext.getAppContext());
			// Background scans run for one second with zero wait between them.
			beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
			beaconManager.setMonitoringListener(new MonitoringListener(){

				@Override
				public void onExitedRegion(Region region) {
					// Looks up the stored key by the dash-free, lower-case padded uuid, so the
					// region maps back to its parameter key.
					String uuid = region.getProximityUUID().replaceAll("-", "").toLowerCase();
					String key = keys.get(uuid+"_"+region.getMajor()+"_"+region.getMinor());
					String contentId = ProjectParamDAO.getInstance(ApplicationContext.getAppContext()).selectByKey(key).getValue();
					Notifications.showNotification(ApplicationContext.getAppContext(),
							contentId,"beacon... exited");
				}

				@Override
				public void onEnteredRegion(Region region) {
					String uuid = region.getProximityUUID().replaceAll("-", "").toLowerCase();
					String key = keys.get(uuid+"_"+region.getMajor()+"_"+region.getMinor());
					String contentId = ProjectParamDAO.getInstance(ApplicationContext.getAppContext()).selectByKey(key).getValue();
					Notifications.showNotification(ApplicationContext.getAppContext(),
							contentId,"beacon... entered");
				}

			});
			// Monitoring starts only inside this callback, after the service connects, using the
			// regions list captured above.
			beaconManager.connect(new ServiceReadyCallback(){

				@Override
				public void onServiceReady() {
					// turn Bluetooth on if disabled
					BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
					if(!blueToothAdapter.isEnabled()){
						blueToothAdapter.enable();
					}

					for(Region region :regions){
						beaconManager.startMonitoring(region);
					}
					onReady(true);
				}

			});
		} else {
			onReady(false);
		}

	}


	public void unRegisterRegions(){

		// A manager is created if none exists so that disconnect can still be called.
		if(beaconManager == null) beaconManager = new BeaconManager(ApplicationContext.getAppContext());
		beaconManager.disconnect();

		// turn Bluetooth off
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is switched off if it is on at this point.
		if(blueToothAdapter.isEnabled()){
			blueToothAdapter.disable();
		}

	}
}
