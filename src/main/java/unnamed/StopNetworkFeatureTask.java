/*
 * Posted one second after the progress reaches 100. It calls stopUsingNetworkFeature(2,
 * "enableMMS") on the object from Transaction.c and, when the wifi MMS setting is on, also calls
 * Transaction.f.
 */
package unnamed;

import com.klinker.android.send_message.Transaction;

class StopNetworkFeatureTask
        implements Runnable
{
    final SendProgressReceiver receiver;

    StopNetworkFeatureTask(SendProgressReceiver receiver)
    {
        this.receiver = receiver;
    }

    public void run()
    {
        Transaction.c(receiver.transaction).stopUsingNetworkFeature(2, "enableMMS");
        if (Transaction.settings.getWifiMmsFix()) {
            Transaction.f(receiver.transaction);
        }
    }
}
