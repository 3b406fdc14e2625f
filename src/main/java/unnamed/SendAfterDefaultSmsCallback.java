package unnamed;

import android.content.Context;

import co.fendavio.model.BaseConversation;
import co.fendavio.model.ContentItems;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.util.SendUtils;

/**
 * Answer to the make-default-SMS-app prompt shown before a send: once the app is the default the
 * send goes on with the remaining checks; otherwise it fails.
 */
public class SendAfterDefaultSmsCallback implements BaseActivity.OnSmsDefaultCallback {
    final Context context;
    final ContentItems messageItems;
    final BaseConversation conversation;
    final SendUtils.SendResult callback;

    public SendAfterDefaultSmsCallback(Context context, ContentItems messageItems, BaseConversation conversation,
                               SendUtils.SendResult callback) {
        this.context = context;
        this.messageItems = messageItems;
        this.conversation = conversation;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        SendUtils.onSendClick(context, messageItems, conversation, true, callback);
    }

    @Override
    public void onFailure() {
        callback.failure();
    }
}
