/*
 * Runs only when Transaction.b returns false. It unregisters the given receiver, ignoring errors,
 * then tries to set up a route to the configured MMSC and proxy before passing the PDU bytes to
 * Transaction.a.
 */
package unnamed;

import android.content.BroadcastReceiver;

import co.fendavio.debugger.Log;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;

public class RouteSendTask
        implements Runnable
{
    final Transaction transaction;
    final BroadcastReceiver receiver;
    final byte[] pduBytes;

    public RouteSendTask(Transaction transaction, BroadcastReceiver receiver, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.receiver = receiver;
        this.pduBytes = pduBytes;
    }

    public void run()
    {
        if (!Transaction.b(transaction)) {
            try
            {
                Transaction.a(transaction).unregisterReceiver(receiver);
            }
            catch (Exception e) {}
            try
            {
                // If routing throws, the exception is logged and Transaction.a is still called
                // with the same bytes, so the call happens either way.
                Utils.ensureRouteToHost(Transaction.a(transaction), Transaction.settings.getMmsc(), Transaction.settings.getProxy());
                Transaction.a(transaction, pduBytes);
            }
            catch (Exception e)
            {
                Log.e("Transaction", "exception thrown", e);
                Transaction.a(transaction, pduBytes);
            }
        }
    }
}
