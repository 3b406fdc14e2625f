/*
 * Drags the trim widget's sliding view horizontally. Down stores the touch x in the widget's
 * lastTouchX. Each move passes the change since the previous event to moveTrimView and then stores
 * the new x. Any other action returns false.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import co.fendavio.widget.TrimWidget;

/**
     * TrimTouchListener
     *
     * Moves the trim widget's sliding view by the horizontal drag distance.
     *
     */
public class TrimTouchListener implements View.OnTouchListener {

        final TrimWidget widget;

        public TrimTouchListener(TrimWidget widget) {
            this.widget = widget;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                widget.lastTouchX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // For example, lastTouchX 120 and a move to 135 give a delta of 15, and 135
                // becomes the base for the next move.
                float delta = event.getX() - widget.lastTouchX;
                TrimWidget.moveTrimView(widget, delta);
                widget.lastTouchX = event.getX();
            } else {
                handled = false;
            }

            return handled;
        }
    }
