/*
 * Click listener that opens ConversationCreateFragment in FragmentHostActivity and then finishes
 * the list's activity. In share mode the new screen gets the list's attachments and the share
 * title. Otherwise it gets an empty string and the normal list title.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.ConversationListFragment;

public class NewConversationClickListener implements View.OnClickListener{

    final ConversationListFragment fragment;

    public NewConversationClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        Bundle bundle;

        if(this.fragment.shareMode) {
            // The true flag and the attachments carry the shared content into the create screen.
            bundle = ConversationCreateFragment.getExtras(true, this.fragment.attachments);

            intent = FragmentHostActivity.getIntent(this.fragment.getActivity(), this.fragment
                            .getString(R.string.conversation_list_share_title),
                    ConversationCreateFragment.class, bundle);

            this.fragment.startActivity(intent);
            this.fragment.getActivity().finish();
        }
        else {
            bundle = ConversationCreateFragment.getExtras("");
            intent = FragmentHostActivity.getIntent(this.fragment.getActivity(), this.fragment
                            .getString(R.string.conversation_list_title),
                    ConversationCreateFragment.class, bundle);

            this.fragment.startActivity(intent);
            // Both branches finish after starting the new screen, so going back does not return to
            // this list.
            this.fragment.getActivity().finish();
        }
    }
}
