// Stand-in for the Facebook SDK's ShareDialog. There is no Facebook here (no network, no sign-in), so showing any
// content shares nothing: it keeps the content shown last (what Facebook would receive), and the registered callback
// is told the share was cancelled (onCancel), on the UI thread.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
  private final Activity activity;
  private FacebookCallback<Sharer.Result> callback;
  /** The content shown last, as the app built it. */
  public static ShareContent lastShown;

  public ShareDialog(Activity activity) {
    this.activity = activity;
  }

  /** Any content can be "shown" once the SDK is initialised. */
  public static boolean canShow(Class<? extends ShareContent> contentType) {
    return FacebookSdk.isInitialized();
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    this.callback = callback;
  }

  public void show(ShareContent content) {
    lastShown = content;
    final FacebookCallback<Sharer.Result> cb = this.callback;
    if (cb != null) {
      this.activity.runOnUiThread(new Runnable() {
        public void run() {
          cb.onCancel();
        }
      });
    }
  }
}
