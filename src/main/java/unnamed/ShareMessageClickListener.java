/*
 * Share action of the message details dialog. It logs an analytics event, opens
 * ShareMessageActivity with the message's attachments as EXTRA_STREAM and their MIME type, and
 * closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.ui.dialog.MessageDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ShareMessageClickListener implements View.OnClickListener {
    final MessageDetailsDialog detailsDialog;
    final Context context;
    /**
     * A raw list handed to putParcelableArrayListExtra, so its elements must be Parcelable.
     */
    final ArrayList attachments;
    final String mimeType;
    final MaterialDialog dialog;

    public ShareMessageClickListener(MessageDetailsDialog detailsDialog, Context context,
                                     ArrayList attachments, String mimeType, MaterialDialog dialog) {
        this.detailsDialog = detailsDialog;
        this.context = context;
        this.attachments = attachments;
        this.mimeType = mimeType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_share, 0, 0);
        Intent intent = new Intent(context, ShareMessageActivity.class);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        // The target activity is named explicitly, so the MIME type only travels with the intent
        // and does not choose the receiver.
        intent.setType(mimeType);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
