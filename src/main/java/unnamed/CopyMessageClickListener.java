/*
 * Copies a message's text to the clipboard from the message details dialog. It logs an analytics
 * event, confirms the copy with a 200 ms vibration, then closes the dialog.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.MessageDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class CopyMessageClickListener implements View.OnClickListener {
    final MessageDetailsDialog detailsDialog;
    final Context context;
    final String text;
    final MaterialDialog dialog;

    public CopyMessageClickListener(MessageDetailsDialog detailsDialog, Context context, String text,
                                    MaterialDialog dialog) {
        this.detailsDialog = detailsDialog;
        this.context = context;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_copy, 0, 0);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "ExampleApp" is only the clip's label; the copied content is the plain text.
            ClipData clip = ClipData.newPlainText("ExampleApp", text);
            clipboard.setPrimaryClip(clip);
            // Short vibration to confirm the copy
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        // Runs last, so the dialog closes only after the clipboard and vibrator calls return; an
        // exception from either leaves it open.
        dialog.dismiss();
    }
}
