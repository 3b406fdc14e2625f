/*
 * Redirects each received broadcast, extras unchanged, to SendMessageService in this package. It
 * starts the service with startWakefulService, so a wake lock is held while the service starts,
 * then reports RESULT_OK to the sender.
 */
package co.fendavio.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import co.fendavio.services.SendMessageService;

public class SendMessageAlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Delegates to SendMessageService so alarm intents carry the extras layout that service builds
     * for a message id.
     */
    public static Bundle getExtras(long msgId) {
        return SendMessageService.getExtras(msgId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(),
                SendMessageService.class.getName()));
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
