/*
 * Item click listener for the conversation list. It maps the clicked row to a conversation and
 * opens it in FragmentHostActivity, titled with the participants' full names. The thread id
 * OST_CONVO_THREAD_ID opens ConversationOstFragment; any other id opens
 * ConversationDetailFragment. In share mode the list's attachments go into the arguments, and the
 * list's activity finishes after the launch.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import co.fendavio.model.BaseConversation;
import co.fendavio.model.OstConversation;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.ConversationListFragment;
import co.fendavio.ui.fragment.ConversationOstFragment;

public class ConversationItemClickListener implements AdapterView.OnItemClickListener{

    final ConversationListFragment fragment;

    public ConversationItemClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int adapterPosition = position;
        // A header view takes list position 0, so the row index is one less. For example, position
        // 3 reads conversations index 2.
        if(ConversationListFragment.getHeaderView(this.fragment) != null) {
            adapterPosition--;
        }

        BaseConversation conversation = this.fragment.conversations.get(adapterPosition);

        String title = conversation.getFullNamesTitle();

        Intent intent;

        Bundle bundle;
        if (this.fragment.shareMode) {
            // Share mode passes the list's pending attachments along with the thread id.
            bundle = ConversationDetailFragment.getExtras(conversation.getThreadId(), this.fragment.attachments);

            if(conversation.getThreadId() == OstConversation.OST_CONVO_THREAD_ID) {
                intent = FragmentHostActivity.getIntent(this.fragment.getActivity(),
                        title, ConversationOstFragment.class, bundle);
            } else {
                intent = FragmentHostActivity.getIntent(this.fragment.getActivity(),
                        title, ConversationDetailFragment.class, bundle);
            }

            this.fragment.startActivity(intent);
            // Finishing here removes the list from the back stack, so going back from the
            // conversation does not return to it.
            this.fragment.getActivity().finish();
        } else {
            // Outside share mode only the thread id goes into the arguments, and the list stays
            // open beneath.
            bundle = ConversationDetailFragment.getExtras(conversation.getThreadId());

            if(conversation.getThreadId() == OstConversation.OST_CONVO_THREAD_ID) {
                intent = FragmentHostActivity.getIntent(this.fragment.getActivity(),
                        title, ConversationOstFragment.class, bundle);
            } else {
                intent = FragmentHostActivity.getIntent(this.fragment.getActivity(),
                        title, ConversationDetailFragment.class, bundle);
            }

            this.fragment.startActivity(intent);
        }
    }
}
