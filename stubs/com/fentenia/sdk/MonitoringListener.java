// Stand-in for the fentenia beacon SDK's MonitoringListener: told when a monitored region is entered or left
// (in the stand-in the host reports that through BeaconManager.reportRegionState).
package com.fentenia.sdk;

public interface MonitoringListener {
  void onEnteredRegion(Region region);

  void onExitedRegion(Region region);
}
