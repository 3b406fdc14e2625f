/*
 * Waits for a connectivity change in which the active network, read through Transaction.c instead
 * of from the broadcast, is of type 2 and connected. It then calls Transaction.a with true and
 * tries to route to the configured MMSC and proxy. The PDU bytes go to Transaction.a whether or
 * not routing threw, and the receiver then unregisters itself.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import co.fendavio.debugger.Log;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;

public class WifiConnectivityReceiver
        extends BroadcastReceiver
{
    final Transaction transaction;
    final byte[] pduBytes;

    public WifiConnectivityReceiver(Transaction transaction, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.pduBytes = pduBytes;
    }

    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            // The active network is read when the broadcast arrives. No network, another type or a
            // network not yet connected leaves the receiver registered.
            NetworkInfo networkInfo = Transaction.c(transaction).getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.getType() == 2) && (networkInfo.isConnected()))
            {
                Transaction.a(transaction, true);
                try
                {
                    Utils.ensureRouteToHost(Transaction.a(transaction), Transaction.settings.getMmsc(), Transaction.settings.getProxy());
                    Transaction.a(transaction, pduBytes);
                }
                catch (Exception e)
                {
                    Log.e("Transaction", "exception thrown", e);
                    Transaction.a(transaction, pduBytes);
                }
                // Unregistering comes last, after the bytes have been handed to Transaction.a on
                // either path.
                Transaction.a(transaction).unregisterReceiver(this);
            }
        }
    }
}
