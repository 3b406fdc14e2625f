/*
 * Runnable that refreshes the detail fragment's menu, skipping the call when the fragment has no
 * activity at run time.
 */
package unnamed;

import co.fendavio.ui.fragment.ConversationDetailFragment;

public class MenuRefreshTask implements Runnable{

    final ConversationDetailFragment fragment;

    public MenuRefreshTask(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(this.fragment.getActivity() != null) {
            this.fragment.updateMenu();
        }
    }
}
