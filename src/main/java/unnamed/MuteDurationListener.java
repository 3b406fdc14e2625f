/*
 * Maps the row chosen in the mute dialog to a mute end time and applies it to the conversation.
 * Rows 0 to 4 give 30 minutes, one hour, one day or one week from the current time in
 * milliseconds, or Long.MAX_VALUE for forever. Only those five rows notify the mute dialog through
 * muted().
 */
package unnamed;

import android.content.Context;
import android.view.View;

import co.fendavio.model.Conversation;
import co.fendavio.ui.dialog.MuteDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class MuteDurationListener implements MaterialDialog.ListCallback {

    final MuteDialog muteDialog;
    final Context context;
    final Conversation conversation;

    public MuteDurationListener(MuteDialog muteDialog, Context context, Conversation conversation) {
        this.muteDialog = muteDialog;
        this.context = context;
        this.conversation = conversation;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        // With no context nothing happens, not even dismissal of the list dialog.
        if(context != null) {
            // Example: row 3 adds 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits the
            // int arithmetic before it is added to the long time.
            if(which == 0) {
                // Thirty minutes
                conversation.muteConvo(context, System.currentTimeMillis() + 30 * 60 * 1000);
            } else if(which == 1) {
                // One hour
                conversation.muteConvo(context, System.currentTimeMillis() + 60 * 60 * 1000);
            } else if(which == 2) {
                // One day
                conversation.muteConvo(context, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            } else if(which == 3) {
                // One week
                conversation.muteConvo(context, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
            } else if(which == 4) {
                // Forever
                conversation.muteConvo(context, Long.MAX_VALUE);
            }


            if(which >= 0 && which <= 4) {
                muteDialog.muted();
            }

            dialog.dismiss();
        }
    }
}
