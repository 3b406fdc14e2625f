package co.fendavio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CleanupRunnable;

public class ShortStorageCleanup extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Thread cleanup = new Thread(new CleanupRunnable(this, context));
        cleanup.setPriority(Thread.MIN_PRIORITY);
        cleanup.start();
    }
}
