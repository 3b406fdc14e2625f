package co.fendavio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import unnamed.AutoRetrieveRunnable;

/**
 * When the phone's service state changes, asks the MMS library's TransactionService to take up
 * the automatic download of waiting MMS again.
 */
public class MmsServiceStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Handler(Looper.getMainLooper()).post(new AutoRetrieveRunnable(this, context));
    }
}
