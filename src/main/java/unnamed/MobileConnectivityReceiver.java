/*
 * Waits for a connectivity change in which the broadcast's networkInfo extra is of type 0 and
 * connected. It then calls Transaction.a with true, passes the PDU bytes to Transaction.a and
 * unregisters itself, so later broadcasts no longer reach it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import co.fendavio.debugger.Log;
import com.klinker.android.send_message.Transaction;

public class MobileConnectivityReceiver
        extends BroadcastReceiver
{
    final Transaction transaction;
    final byte[] pduBytes;

    public MobileConnectivityReceiver(Transaction transaction, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.pduBytes = pduBytes;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored. A missing extra, any other type or a network not yet
        // connected leaves the receiver registered for the next broadcast.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            if ((networkInfo != null) && (networkInfo.getType() == 0) && (networkInfo.isConnected()))
            {
                Log.v("sending_mms_library", "sending through broadcast receiver");
                Transaction.a(transaction, true);
                Transaction.a(transaction, pduBytes);
                Transaction.a(transaction).unregisterReceiver(this);
            }
        }
    }
}
