package unnamed;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.MessageBubbleLayout;

/**
 * One frame of a pending message's progress: the shimmer sweeps across the bubble from darkStart
 * to darkEnd, re-posting itself until then. At the end the bubble takes its final colour and the
 * finished listener is told, as animateDarkProgress does for an end already past.
 */
public class DarkProgressRunnable implements Runnable {

    final MessageBubbleLayout layout;

    public DarkProgressRunnable(MessageBubbleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (now >= layout.darkEnd) {
            MessageBubbleLayout.setShimmerProgress(layout, 0);
            layout.setColor(ViewUtils.getColor(MessageBubbleLayout.getLayoutContext(layout), R.color.primary_text));
            if (layout.finishedListener != null) layout.finishedListener.finished();
        } else {
            float progress = (float) (now - layout.darkStart) / (float) (layout.darkEnd - layout.darkStart);
            MessageBubbleLayout.setShimmerProgress(layout, Math.max(0f, progress));
            layout.handler.postDelayed(this, 16);
        }
        layout.invalidate();
    }
}
