/*
 * Runs only when Transaction.b returns false. It unregisters the given receiver, ignoring any
 * exception such as the receiver not being registered, and then passes the PDU bytes to
 * Transaction.a. When Transaction.b returns true it does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;

import co.fendavio.debugger.Log;
import com.klinker.android.send_message.Transaction;

public class HandlerSendTask
        implements Runnable
{
    final Transaction transaction;
    final BroadcastReceiver receiver;
    final byte[] pduBytes;

    public HandlerSendTask(Transaction transaction, BroadcastReceiver receiver, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.receiver = receiver;
        this.pduBytes = pduBytes;
    }

    public void run()
    {
        if (!Transaction.b(transaction))
        {
            try
            {
                Log.v("sending_mms_library", "sending through handler");
                Transaction.a(transaction).unregisterReceiver(receiver);
            }
            catch (Exception e) {}
            Transaction.a(transaction, pduBytes);
        }
    }
}
