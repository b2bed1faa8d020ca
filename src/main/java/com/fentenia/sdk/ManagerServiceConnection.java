/*
 * Handles the Android bind callbacks for the beacon service by writing straight into the owning
 * BeaconManager's fields. On connect it wraps the binder in a Messenger, then sends settings the
 * manager held while unbound and fires the ready callback; on disconnect it drops the Messenger.
 */
package com.fentenia.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.fentenia.sdk.utils.L;

final class ManagerServiceConnection implements ServiceConnection {
  private BeaconManager manager;

  private ManagerServiceConnection(BeaconManager manager) {
    this.manager = manager;
  }

  // Package-visible entry point used by BeaconManager; the byte argument is unused
  ManagerServiceConnection(BeaconManager manager, byte unused) {
    this(manager);
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.manager.serviceMessenger = new Messenger(service);
    if(this.manager.errorListener != null) {
      this.manager.registerErrorListenerInService();
    }

    // Each pending period is nulled after it is sent, so a later reconnect does not send it again.
    if(this.manager.foregroundScanPeriod != null) {
      this.manager.setScanPeriod(this.manager.foregroundScanPeriod, 9);
      this.manager.foregroundScanPeriod = null;
    }

    if(this.manager.backgroundScanPeriod != null) {
      this.manager.setScanPeriod(this.manager.backgroundScanPeriod, 10);
      this.manager.backgroundScanPeriod = null;
    }

    // Cleared after firing, so each assigned callback runs onServiceReady at most once.
    if(this.manager.callback != null) {
      this.manager.callback.onServiceReady();
      this.manager.callback = null;
    }

  }

  public final void onServiceDisconnected(ComponentName name) {
    L.e("Service disconnected, crashed? " + name);
    this.manager.serviceMessenger = null;
  }
}
