/*
 * Sends typed text to the selected conversation. The input's text is added to ChatHeadExpand's
 * pending attachments and the input is cleared. SendUtils.onSendClick then gets the attachments,
 * the conversation at selectedConversationIndex, whether SMS is enabled and a SendResultCallback
 * to report the outcome.
 */
package unnamed;

import android.view.View;

import co.fendavio.model.BaseConversation;
import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.util.SendUtils;
import co.fendavio.util.TelephonyUtils;

import java.util.ArrayList;

public final class SendClickListener implements View.OnClickListener
{
    final ArrayList items;

    public SendClickListener(ArrayList items)
    {
        this.items = items;
    }

    @Override
    public void onClick(View v)
    {
        String text = null;
        if (ChatHeadExpand.messageInput != null) {
            text = ChatHeadExpand.messageInput.getText().toString();
        }
        ChatHeadExpand.messageInput.setText("");
        // The text is added before sending, so the attachments list carries it into onSendClick.
        ChatHeadExpand.getPendingAttachments().add(text);
        // When selectedConversationIndex is out of range, the text still lands in pending
        // attachments and leaves the input, but nothing is sent.
        if (items.size() > ChatHeadExpand.selectedConversationIndex) {
            SendUtils.onSendClick(ChatHeadExpand.context, ChatHeadExpand.getPendingAttachments(), (BaseConversation)items.get(ChatHeadExpand.selectedConversationIndex), TelephonyUtils.isSmsEnabled(ChatHeadExpand.context), new SendResultCallback(this));
        }
    }
}
