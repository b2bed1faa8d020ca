// Stand-in for the Facebook SDK's FacebookSdk: no network, no sign-in; initialising only records that it was done
// (ShareDialog.canShow asks for that).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
  private static volatile Context applicationContext;

  private FacebookSdk() {
  }

  public static void sdkInitialize(Context context) {
    applicationContext = context.getApplicationContext();
  }

  public static boolean isInitialized() {
    return applicationContext != null;
  }
}
