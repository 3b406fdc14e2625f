package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.ContentItems;
import co.fendavio.util.SendUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Answer to the "split this too-large MMS?" dialog: yes sends the parts as separate messages, no
 * as one, cancel fails the send. With the dialog's remember box ticked the answer is stored, and
 * later sends use it without asking.
 */
public class SplitMmsCallback extends MaterialDialog.ButtonCallback {
    final View view;
    final Context context;
    final ContentItems messageItems;
    final BaseConversation conversation;
    final boolean isDefaultSmsApp;
    final SendUtils.SendResult callback;

    public SplitMmsCallback(View view, Context context, ContentItems messageItems, BaseConversation conversation,
                            boolean isDefaultSmsApp, SendUtils.SendResult callback) {
        this.view = view;
        this.context = context;
        this.messageItems = messageItems;
        this.conversation = conversation;
        this.isDefaultSmsApp = isDefaultSmsApp;
        this.callback = callback;
    }

    private boolean remember() {
        View box = view == null ? null : view.findViewById(R.id.split_mms_remember);
        return box instanceof CheckBox && ((CheckBox) box).isChecked();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        if (remember()) {
            OstApplication.getDatastore().setSplitMmsTrue();
        }
        SendUtils.sendMessages(context, messageItems, conversation, isDefaultSmsApp, true, callback);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        if (remember()) {
            OstApplication.getDatastore().setSplitMmsFalse();
        }
        SendUtils.sendMessages(context, messageItems, conversation, isDefaultSmsApp, false, callback);
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        callback.failure();
    }
}
