package hu.jalmetra.EContentViewer.pushnotifications;

import android.content.Context;
import android.content.Intent;

/**
 * Kozos konstansok es segedmetodus a push ertesitesekhez.
 *
 */
public final class CommonUtilities {

    // Alkalmazasomhoz hasznalt Google Projekt ID (a Google GCM space-ben a projektem ID-ja)
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

    /**
    * Ezt a cimet hasznalod a szerveren a GCM hasznalatakor 
    */
    static final String SERVER_URL = "http://203.0.113.156:8080/gcm_server";

    /**
    * Log tag
    */
    static final String TAG = "AndroidHive GCM";

    // Broadcast action a megjelenitendo uzenetekhez
	public static final String DISPLAY_MESSAGE_ACTION =
	         "hu.jalmetra.EContentViewerLib.DISPLAY_MESSAGE";    

    // GCM uzenet /msg/ kulcs
    public static final String EXTRA_MESSAGE = "message";

    /**
    * Broadcastban elkuldi az uzenetet, hogy az megjelenjen
    *
    * @param context aktualis kontekstus
    * @param message tartalom
    */
    static void displayMessage(Context context, String message) {
        // Receivers must register for this exact action string. The text goes under EXTRA_MESSAGE,
        // the same "message" key that GCMReceiver reads.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
