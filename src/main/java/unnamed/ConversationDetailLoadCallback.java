/*
 * Load listener that stores the loaded conversation on the detail fragment, records its thread id
 * as the current one, starts four loaders with the fragment as callback and refreshes the menu.
 */
package unnamed;

import co.fendavio.api.ConversationLoadTask.IConversationLoadListener;
import co.fendavio.model.Conversation;
import co.fendavio.ui.fragment.ConversationDetailFragment;

public class ConversationDetailLoadCallback implements IConversationLoadListener {

    final ConversationDetailFragment fragment;

    public ConversationDetailLoadCallback(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoad(Conversation convo) {
        // The conversation is set first, so it is in place before the loaders start.
        this.fragment.conversation = convo;
        ConversationDetailFragment.setCurrentThreadId(convo.getThreadId());
        this.fragment.loaderManager.initLoader(3000, null, this.fragment);
        this.fragment.loaderManager.initLoader(3004, null, this.fragment);
        this.fragment.loaderManager.initLoader(3001, null, this.fragment);
        this.fragment.loaderManager.initLoader(3003, null, this.fragment);
        this.fragment.updateMenu();
    }

    @Override
    public void onError() {

    }
}
