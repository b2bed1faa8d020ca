// Stand-in for Google Play services' GoogleCloudMessaging (GCM). No network: register() gives a registration token
// derived locally from the package name and the sender ids (the same inputs give the same token).
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
  private static GoogleCloudMessaging instance;

  private final Context context;

  private GoogleCloudMessaging(Context context) {
    this.context = context;
  }

  public static synchronized GoogleCloudMessaging getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleCloudMessaging(context.getApplicationContext());
    }
    return instance;
  }

  public String register(String... senderIds) throws IOException {
    String source = this.context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    return UUID.nameUUIDFromBytes(source.getBytes("UTF-8")).toString();
  }
}
