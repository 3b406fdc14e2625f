/*
 * Handles every broadcast through the inherited SmsReceiver path, passing true as the privilege
 * flag.
 */
package co.fendavio.receivers;

import android.content.Context;
import android.content.Intent;

public class SmsPrivilegedReceiver extends SmsReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, true);
    }
}
