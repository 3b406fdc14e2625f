package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.util.SendUtils;

class SendResultCallback
        implements SendUtils.SendResult
{
    final SendClickListener listener;

    SendResultCallback(SendClickListener listener)
    {
        this.listener = listener;
    }

    public void failure()
    {
        // put the text back into the input and drop the text attachments
        ChatHeadExpand.messageInput.setText(ChatHeadExpand.getPendingAttachments().getPureString());
        // Walks backward so each removal only shifts entries already visited. With [image, text,
        // text], indexes 2 then 1 go, leaving the image.
        int i = ChatHeadExpand.getPendingAttachments().size() - 1;
        while (i >= 0)
        {
            if (ChatHeadExpand.getPendingAttachments().get(i).attachmentType.equals("text/plain")) {
                ChatHeadExpand.getPendingAttachments().remove(i);
            }
            i -= 1;
        }
    }

    /**
     * Resets the last message count to 0 and hides the keyboard attached to the input's window.
     */
    public void success()
    {
        ChatHeadExpand.threadLoading = true;
        ChatHeadExpand.clearInput(false);
        ChatHeadExpand.setLastMessageCount(0);
        ((InputMethodManager) ChatHeadExpand.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChatHeadExpand.messageInput.getWindowToken(), 0);
    }
}
