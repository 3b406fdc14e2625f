/*
 * Long-click listener for the conversation list that opens a details dialog for the pressed
 * conversation.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import co.fendavio.model.BaseConversation;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ConvoDetailsDialog;
import co.fendavio.ui.fragment.ConversationListFragment;

public class ConversationLongClickListener implements AdapterView.OnItemLongClickListener{

    final ConversationListFragment fragment;

    public ConversationLongClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The header view counts as position 0, as in ConversationItemClickListener.
        if(ConversationListFragment.getHeaderView(this.fragment) != null) {
            position--;
        }
        // A position at or past the list size opens nothing.
        if(this.fragment.conversations.size() > position) {
            BaseConversation baseConversation =
                    this.fragment.conversations.get(position);

            if(this.fragment.getActivity() != null) {
                // The activity is cast to BaseActivity, so the host must be one.
                new ConvoDetailsDialog((BaseActivity) this.fragment.getActivity(), baseConversation);
            }
        }

        // Returning true consumes the long press in every case, even when no dialog opens, so no
        // click follows it.
        return true;
    }
}
