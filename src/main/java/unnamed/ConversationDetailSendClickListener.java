/*
 * Send button listener: it reads the message box, clears it, adds the text to the fragment's
 * attachments and passes them with the conversation to SendUtils.onSendClick. The outcome goes to
 * a SendResultListener.
 */
package unnamed;

import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.SendUtils;

public class ConversationDetailSendClickListener implements View.OnClickListener {

    final ConversationDetailFragment fragment;

    public ConversationDetailSendClickListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String text = null;
        if(ConversationDetailFragment.getMessageEditText(fragment) != null) {
            text = ConversationDetailFragment.getMessageEditText(fragment).getText().toString();
        }

        // The box is cleared before sending; on failure, SendResultListener writes the text back.
        ConversationDetailFragment.getMessageEditText(fragment).setText("");

        // A message equal to the love reply string also sends a UI event.
        if(text != null && text
                .equals(fragment.getString(R.string.love_reply))) {
            fragment.sendEvent(R.string.category_ui, R.string.dm_love_reply,
                    null, 0);
        }

        // The typed text joins the attachment list, so the text and the media go out as one send.
        ConversationDetailFragment.getAttachments(fragment)
                .add(text);

        SendUtils.onSendClick(fragment.getActivity(),
                ConversationDetailFragment.getAttachments(fragment),
                fragment.conversation, fragment.overridableIsSmsEnabled(),
                new SendResultListener(this));
    }
}
