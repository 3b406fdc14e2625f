package co.fendavio.receivers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.klinker.android.send_message.MmsReceivedReceiver;

import co.fendavio.services.OstNotificationManager;

/**
 * The MMS library stores an MMS that the phone has downloaded for it (action
 * com.klinker.android.messaging.MMS_RECEIVED) and then hands its uri here to be notified.
 */
public class MmsDownloadedReceiver extends MmsReceivedReceiver {
    @Override
    public void onMessageReceived(Context context, Uri messageUri) {
        OstNotificationManager.notifyIncomingMms(context, OstNotificationManager.getThreadId(context, messageUri));
    }

    @Override
    public void onError(Context context, String error) {
        Log.e("OST_MmsDownloadedReceiver", "MMS download failed: " + error);
    }
}
