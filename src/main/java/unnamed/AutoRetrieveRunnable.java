/*
 * Runnable that asks TransactionService to enable automatic retrieval: run builds an explicit
 * intent for that service class with the auto-retrieve action and starts it from the stored
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import co.fendavio.receivers.MmsServiceStateReceiver;
import com.android.mms.transaction.TransactionService;

public class AutoRetrieveRunnable implements Runnable {

    final MmsServiceStateReceiver receiver;
    final Context context;

    public AutoRetrieveRunnable(MmsServiceStateReceiver receiver, Context context) {
        super();
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        // Naming the service class makes the intent explicit, so the action reaches
        // TransactionService alone; the data URI is null.
        Intent intent = new Intent("android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE", null, context, TransactionService.class);
        context.startService(intent);
    }
}
