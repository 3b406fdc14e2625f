package unnamed;

import co.fendavio.widget.MessageBubbleLayout;

/**
 * One frame of the just-sent flash: the overlay fades from full to nothing between justSentStart
 * and justSentEnd, re-posting itself until then.
 */
public class JustSentRunnable implements Runnable {

    final MessageBubbleLayout layout;

    public JustSentRunnable(MessageBubbleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (now >= layout.justSentEnd) {
            // 0 hides the overlay.
            MessageBubbleLayout.setFlashProgress(layout, 0);
        } else {
            float progress = (float) (now - layout.justSentStart) / (float) (layout.justSentEnd - layout.justSentStart);
            MessageBubbleLayout.setFlashProgress(layout, 1f - Math.max(0f, progress));
            layout.handler.postDelayed(this, 16);
        }
        layout.invalidate();
    }
}
