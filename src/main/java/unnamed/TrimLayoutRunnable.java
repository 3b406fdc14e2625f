package unnamed;

import co.fendavio.R;
import co.fendavio.widget.TrimWidget;

/**
     * TrimLayoutRunnable
     *
     * This is a runnable that gets posted to adjust the width of the view that slides
     * in the TrimWidget.
     *
     */
public class TrimLayoutRunnable implements Runnable {
        final TrimWidget widget;

        public TrimLayoutRunnable(TrimWidget widget) {
            this.widget = widget;
        }

        @Override
        public void run() {
            // Width follows trimLength over totalLength, e.g. a 600 px track with 10 of 40 gives
            // 150.
            float trackWidth = widget.trimView.getWidth();
            float width = widget.trimLength * trackWidth / widget.totalLength;

            // The sliding view never gets narrower than its minimum width.
            if (width < widget.getResources().getDimension(R.dimen.trimdisplayer_min_width)) {
                width = widget.getResources().getDimension(R.dimen.trimdisplayer_min_width);
            }

            widget.trimView.getLayoutParams().width = (int) width;
            widget.trimView.requestLayout();

            // maxOffset is the track width left over for sliding, plus one.
            widget.maxOffset = trackWidth - width + 1;
        }
    }
