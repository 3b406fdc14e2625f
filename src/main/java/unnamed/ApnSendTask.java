/*
 * Builds the list of MMS access points for one send, then passes the first one, the PDU bytes and
 * 0 to Transaction.a. The list starts from the MMSC, port and proxy in the shared
 * Transaction.settings. It is replaced by the list from APNHelper when that MMSC is blank. An
 * exception in either stage ends in Transaction.d, and no call to Transaction.a is made.
 */
package unnamed;

import co.fendavio.debugger.Log;
import com.google.android.mms.APN;
import com.google.android.mms.APNHelper;
import com.klinker.android.send_message.Transaction;

import java.util.ArrayList;
import java.util.List;

public class ApnSendTask
        implements Runnable
{
    final Transaction transaction;
    final byte[] pduBytes;

    public ApnSendTask(Transaction transaction, byte[] pduBytes)
    {
        this.transaction = transaction;
        this.pduBytes = pduBytes;
    }

    public void run()
    {
        List apns = new ArrayList();
        try
        {
            apns.add(new APN(Transaction.settings.getMmsc(), Transaction.settings.getPort(), Transaction.settings.getProxy()));
            // Trimming comes before the blank check, so an MMSC made only of spaces also triggers
            // the fallback below.
            String str = ((APN)apns.get(0)).MMSCenterUrl != null ? ((APN)apns.get(0)).MMSCenterUrl.trim() : null;
            ((APN)apns.get(0)).MMSCenterUrl = str;
            // fall back to the system's MMS APNs when no MMSC is configured
            if (((APN)apns.get(0)).MMSCenterUrl.equals("")) {
                apns = new APNHelper(Transaction.a(transaction)).getMMSApns();
            }
        }
        catch (Exception e)
        {
            Transaction.d(transaction);
            return;
        }
        try
        {
            Log.v("sending_mms_library", ((APN)apns.get(0)).MMSCenterUrl + " " + ((APN)apns.get(0)).MMSProxy + " " + ((APN)apns.get(0)).MMSPort);
            Log.v("sending_mms_libarry", "initial attempt at sending starting now");
            // Only the first entry is passed on, even when the helper returned several access
            // points.
            Transaction.a(transaction, (APN)apns.get(0), pduBytes, 0);
        }
        catch (Exception e)
        {
            Log.v("sending_mms_libary", "weird error, not sure how this could even be called other than apn stuff");
            Transaction.d(transaction);
        }
    }
}
