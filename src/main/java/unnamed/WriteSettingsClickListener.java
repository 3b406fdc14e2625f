/*
 * Dialog click handler that ignores which button was pressed and always passes the context it was
 * built with to PermissionUtils to request the write-settings permission.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import co.fendavio.util.PermissionUtils;

public class WriteSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    public WriteSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts the write-settings permission request from the send dialog's context.
        PermissionUtils.requestWriteSettingsPermission(context);
    }
}
