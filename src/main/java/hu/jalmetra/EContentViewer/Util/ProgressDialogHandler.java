package hu.jalmetra.EContentViewer.Util;

import android.content.Intent;

import hu.jalmetra.EContentViewer.ApplicationContext;

/**
 * Broadcasts to the "receiver" action. message and spin go out in separate intents, so each
 * broadcast carries only one of them.
 */
public class ProgressDialogHandler {

	public ProgressDialogHandler() {
		
	}

	public static void sendMessage(String message) {
		Intent intent = new Intent("receiver");
		// You can also include some extra data.
		intent.putExtra("message", message);
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}
	
	public static void setSpin(boolean spin) {
		Intent intent = new Intent("receiver");
		// You can also include some extra data.
		intent.putExtra("spin", spin);
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}

}
