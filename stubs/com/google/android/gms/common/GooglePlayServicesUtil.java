// Stand-in for Google Play services' GooglePlayServicesUtil. The stand-in services (see gcm.GoogleCloudMessaging) are
// always there, so availability is SUCCESS and no error is user-recoverable; getErrorDialog only tells the code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
  private GooglePlayServicesUtil() {
  }

  public static int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }

  public static boolean isUserRecoverableError(int errorCode) {
    return false;
  }

  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
  }
}
