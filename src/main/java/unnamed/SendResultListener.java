/*
 * Send outcome handler that reaches the fragment through the click listener that created it. On
 * success it sets the pending-refresh flag, clears the attachments, resets the last item count and
 * hides the soft keyboard. On failure it restores the box's text.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.SendUtils.SendResult;

/**
 * Receives the outcome of the send that ConversationDetailSendClickListener started.
 */
class SendResultListener implements SendResult{

    final ConversationDetailSendClickListener clickListener;

    SendResultListener(ConversationDetailSendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void success() {
        ConversationDetailFragment.setNeedsPendingRefresh(this.clickListener.fragment, true);
        ConversationDetailFragment.clearAttachmentsFor(this.clickListener.fragment, false);
        // A last item count of 0 makes ScrollToBottomTask scroll to the bottom on the next list
        // change.
        ConversationDetailFragment.setLastItemCount(this.clickListener.fragment, 0);
        InputMethodManager imManager = (InputMethodManager) clickListener.fragment.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the message box's window token.
        imManager.hideSoftInputFromWindow(
                ConversationDetailFragment.getMessageEditText(clickListener.fragment).getWindowToken(), 0);
    }

    /* Puts the text back into the edit box and drops the plain text attachments. */

    @Override
    public void failure() {
        // getPureString supplies the text written back into the box.
        ConversationDetailFragment.getMessageEditText(this.clickListener.fragment).setText(
                ConversationDetailFragment.getAttachments(this.clickListener.fragment).getPureString());
        // The loop runs from the end, so a removal does not shift indexes still to visit. For
        // example, with [image, text] it removes index 1 and then checks index 0.
        for(int i = ConversationDetailFragment.getAttachments(this.clickListener.fragment).size() - 1; i >= 0; i--) {
            if (ConversationDetailFragment.getAttachments(this.clickListener.fragment).get(i).attachmentType.equals("text/plain")) {
                ConversationDetailFragment.getAttachments(this.clickListener.fragment).remove(i);
            }
        }
    }

}
