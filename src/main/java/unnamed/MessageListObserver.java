/*
 * Adapter observer that, on each data change, posts a ScrollToBottomTask to run 300 ms later.
 */
package unnamed;

import android.database.DataSetObserver;
import android.os.Handler;

import co.fendavio.ui.fragment.ConversationDetailFragment;

public class MessageListObserver extends DataSetObserver {

    final ConversationDetailFragment fragment;

    public MessageListObserver(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();

        // This Handler posts to the looper of the thread that calls onChanged.
        new Handler().postDelayed(new ScrollToBottomTask(this), 300);
    }

}
