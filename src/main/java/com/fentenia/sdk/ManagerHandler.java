/*
 * Dispatches messages to a BeaconManager's listeners, picking the listener by the message's what
 * code and casting obj to that code's payload type. Listener fields are read from the manager at
 * dispatch time, so a message whose listener is null is dropped silently.
 */
package com.fentenia.sdk;

import android.os.Handler;
import android.os.Message;

import com.fentenia.sdk.service.l;
import com.fentenia.sdk.service.p;
import com.fentenia.sdk.utils.L;

final class ManagerHandler extends Handler {
  private BeaconManager manager;

  private ManagerHandler(BeaconManager manager) {
    this.manager = manager;
  }

  // Package-visible entry point used by BeaconManager; the byte argument is unused
  ManagerHandler(BeaconManager manager, byte unused) {
    this(manager);
  }

  public final void handleMessage(Message msg) {
    switch(msg.what) {
      case 3:
        if(this.manager.rangingListener != null) {
          p result = (p)msg.obj;
          this.manager.rangingListener.onBeaconsDiscovered(result.a, result.b);
        }
        break;
      case 6:
        if(this.manager.monitoringListener != null) {
          l region1 = (l)msg.obj;
          // Field b selects the call: INSIDE gives onEnteredRegion, any other state
          // onExitedRegion, both with field a.
          if(region1.b == RegionState.INSIDE) {
            this.manager.monitoringListener.onEnteredRegion(region1.a);
          } else {
            this.manager.monitoringListener.onExitedRegion(region1.a);
          }
        }
        break;
      case 8:
        if(this.manager.errorListener != null) {
          Integer error = (Integer)msg.obj;
          this.manager.errorListener.onError(error);
        }
        break;
      default:
        L.d("Unknown message: " + msg);
    }

  }
}
