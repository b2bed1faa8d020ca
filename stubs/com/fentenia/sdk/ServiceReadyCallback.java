// Stand-in for the fentenia beacon SDK's ServiceReadyCallback: called once BeaconManager.connect has (locally) connected.
package com.fentenia.sdk;

public interface ServiceReadyCallback {
  void onServiceReady();
}
