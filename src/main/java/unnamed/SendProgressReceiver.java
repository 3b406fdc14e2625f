/*
 * Relays each progress value as an MMS_PROGRESS broadcast and reacts to two of its values. At 100
 * it may move the newest MMS to the sent box, broadcasts REFRESH, unregisters itself and runs
 * StopNetworkFeatureTask one second later. At -2 it unregisters and then calls Transaction.b or
 * Transaction.c with the bytes, or Transaction.d.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import co.fendavio.debugger.Log;
import com.klinker.android.send_message.Transaction;

public class SendProgressReceiver
        extends BroadcastReceiver
{
    final Transaction transaction;
    /**
     * Never changed here; it is compared with 2 when the progress reads -2.
     */
    final int retryCount;
    final byte[] pduBytes;

    public SendProgressReceiver(Transaction transaction, int retryCount, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.retryCount = retryCount;
        this.pduBytes = pduBytes;
    }

    public void onReceive(Context context, Intent intent)
    {
        // A missing extra reads as -3, which matches neither handled value, so only the relayed
        // broadcast is sent.
        int i = intent.getIntExtra("progress", -3);
        Log.v("sending_mms_library", "progress: " + i);
        Intent progressIntent = new Intent("com.klinker.android.send_message.MMS_PROGRESS");
        progressIntent.putExtra("progress", i);
        context.sendBroadcast(progressIntent);
        if (i == 100)
        {
            // The update targets whichever MMS sorts first by newest date, not a message id tied
            // to this transaction. The cursor is closed on both paths, and with no rows nothing is
            // updated.
            if (Transaction.e(transaction))
            {
                // move the newest MMS into the sent box
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms"), new String[] { "_id" }, null, null, "date desc");
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    String str = cursor.getString(cursor.getColumnIndex("_id"));
                    cursor.close();
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put("msg_box", Integer.valueOf(2));
                    String selection = "_id = '" + str + "'";
                    context.getContentResolver().update(Uri.parse("content://mms"), localContentValues, selection, null);
                }
                else if (cursor != null) cursor.close();
            }
            context.sendBroadcast(new Intent("com.klinker.android.send_message.REFRESH"));
            try
            {
                context.unregisterReceiver(this);
            }
            catch (Exception e) {}
            new Handler().postDelayed(new StopNetworkFeatureTask(this), 1000L);
        }
        else if (i == -2)
        {
            Log.v("sending_mms_library", "sending aborted for some reason...");
            context.unregisterReceiver(this);
            // With retryCount 0 or 1 it waits three seconds, then calls Transaction.b when the
            // wifi MMS setting is on, and Transaction.c otherwise. With 2 or more it calls
            // Transaction.d instead.
            if (retryCount < 2)
            {
                try
                {
                    Thread.sleep(3000L);
                }
                catch (Exception e) {}
                if (Transaction.settings.getWifiMmsFix())
                {
                    Transaction.b(transaction, pduBytes);
                    return;
                }
                Transaction.c(transaction, pduBytes);
                return;
            }
            Transaction.d(transaction);
        }
    }
}
