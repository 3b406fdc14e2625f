/*
 * Replaces the message options dialog with a details dialog. It dismisses the dialog it was given
 * and logs an analytics event. It then builds and shows a new MaterialDialog whose content is the
 * item's message details, with the card background and secondary text colors and a close button.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.SentMessageItem;
import co.fendavio.ui.dialog.MessageDetailsDialog;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDetailsClickListener implements View.OnClickListener {

    final SentMessageItem item;
    final Context context;
    final MaterialDialog dialog;
    final MessageDetailsDialog detailsDialog;

    public MessageDetailsClickListener(MessageDetailsDialog detailsDialog, MaterialDialog dialog, Context context, SentMessageItem item) {
        this.detailsDialog = detailsDialog;
        this.dialog = dialog;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        // Dismissing first means only the new details dialog remains on screen.
        dialog.dismiss();
        OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_view_details, 0, 0);

        // show message details
        MaterialDialog detailDialog = new MaterialDialog.Builder(context)
                .title(R.string.message_details)
                .backgroundColor(ViewUtils.getColor(context, R.color.card_dialog_background))
                .titleColor(ViewUtils.getColor(context, R.color.text_color_secondary))
                .negativeColor(ViewUtils.getColor(context, R.color.text_color_secondary))
                .content(item.getMessageDetails(context))
                .negativeText(R.string.close)
                .build();
        detailDialog.show();
    }
}
