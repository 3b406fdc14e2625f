/*
 * Turns mobile data off through the send-message Utils, but only when a context is present and
 * mobile data is on; otherwise it does nothing.
 */
package unnamed;

import android.content.Context;

import com.klinker.android.send_message.Utils;

public final class DisableMobileDataTask implements Runnable
{
    final Context context;

    public DisableMobileDataTask(Context context)
    {
        this.context = context;
    }

    public void run()
    {
        if ((context != null) && (Utils.isMobileDataEnabled(context))) {
            Utils.setMobileDataEnabled(context, false);
        }
    }
}
