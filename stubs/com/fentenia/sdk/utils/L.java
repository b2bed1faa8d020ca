// Stand-in for the fentenia beacon SDK's logger L: writes to logcat.
package com.fentenia.sdk.utils;

import android.util.Log;

public final class L {
  private static final String TAG = "FenteniaSDK";

  private L() {
  }

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }
}
