// Stand-in for the fentenia beacon SDK's BeaconManager (a device SDK that binds to its scanning service). Here there is
// no Bluetooth scanning and no service: connect() reports the connection on this manager's handler thread, as a bound
// service would, startMonitoring() keeps the region, and the host (e.g. a test) reports entering/leaving a region with
// reportRegionState(), which reaches the MonitoringListener through ManagerHandler (message 6).
package com.fentenia.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.Messenger;

import com.fentenia.sdk.service.l;
import com.fentenia.sdk.utils.L;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
  /** Managers connected to the stand-in service; also the lock for every manager's monitored regions. */
  private static final List<BeaconManager> CONNECTED = new ArrayList<BeaconManager>();

  private final Context context;
  private final ManagerHandler handler;
  private final ManagerServiceConnection connection;
  private final List<Region> monitored = new ArrayList<Region>();

  RangingListener rangingListener;
  MonitoringListener monitoringListener;
  ErrorListener errorListener;
  Messenger serviceMessenger;
  ScanPeriod foregroundScanPeriod;
  ScanPeriod backgroundScanPeriod;
  ServiceReadyCallback callback;

  public BeaconManager(Context context) {
    this.context = context;
    this.handler = new ManagerHandler(this, (byte)0);
    this.connection = new ManagerServiceConnection(this, (byte)0);
  }

  public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    ScanPeriod period = new ScanPeriod(scanPeriodMillis, waitTimeMillis);
    if(this.serviceMessenger != null) {
      this.setScanPeriod(period, 10);
    } else {
      this.backgroundScanPeriod = period;
    }
  }

  public void setMonitoringListener(MonitoringListener listener) {
    this.monitoringListener = listener;
  }

  public void connect(ServiceReadyCallback callback) {
    this.callback = callback;
    this.handler.post(new Runnable() {
      public void run() {
        synchronized(CONNECTED) {
          CONNECTED.add(BeaconManager.this);
        }
        connection.onServiceConnected(new ComponentName(context, BeaconManager.class), new Binder());
      }
    });
  }

  public void startMonitoring(Region region) {
    synchronized(CONNECTED) {
      if(!this.monitored.contains(region)) {
        this.monitored.add(region);
      }
    }
  }

  public void disconnect() {
    synchronized(CONNECTED) {
      CONNECTED.remove(this);
      this.monitored.clear();
    }
    this.serviceMessenger = null;
  }

  /** Nothing scans in the stand-in: the period (message 9 foreground, 10 background) is only logged. */
  void setScanPeriod(ScanPeriod period, int what) {
    L.d((what == 9 ? "foreground" : "background") + " scan period " + period.scanMillis + " ms, wait " + period.waitMillis + " ms");
  }

  /** The stand-in service reports no errors, so registering the listener only logs. */
  void registerErrorListenerInService() {
    L.d("error listener registered");
  }

  /** Host side: the regions monitored by connected managers. */
  public static List<Region> getMonitoredRegions() {
    List<Region> regions = new ArrayList<Region>();
    synchronized(CONNECTED) {
      for(BeaconManager manager : CONNECTED) {
        regions.addAll(manager.monitored);
      }
    }
    return regions;
  }

  /**
   * Host side: the device entered (INSIDE) or left (OUTSIDE) a region. Every connected manager monitoring an equal
   * region gets it on its handler thread. Returns false when no manager monitors the region.
   */
  public static boolean reportRegionState(Region region, RegionState state) {
    boolean reported = false;
    synchronized(CONNECTED) {
      for(BeaconManager manager : CONNECTED) {
        int index = manager.monitored.indexOf(region);
        if(index >= 0) {
          manager.handler.obtainMessage(6, new l(manager.monitored.get(index), state)).sendToTarget();
          reported = true;
        }
      }
    }
    return reported;
  }

  interface RangingListener {
    void onBeaconsDiscovered(Region region, List<Beacon> beacons);
  }

  interface ErrorListener {
    void onError(Integer errorId);
  }

  static final class ScanPeriod {
    final long scanMillis;
    final long waitMillis;

    ScanPeriod(long scanMillis, long waitMillis) {
      this.scanMillis = scanMillis;
      this.waitMillis = waitMillis;
    }
  }
}
