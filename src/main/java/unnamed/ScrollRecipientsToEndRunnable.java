/*
 * Scrolls the create fragment's recipient scroll view to its far right; with FOCUS_RIGHT,
 * fullScroll moves to the end of the horizontal content.
 */
package unnamed;

import android.widget.ScrollView;

import co.fendavio.ui.fragment.ConversationCreateFragment;

public class ScrollRecipientsToEndRunnable implements Runnable {

    final ConversationCreateFragment fragment;

    public ScrollRecipientsToEndRunnable(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.recipientScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
    }
}
