/*
 * Feeds each touch event first to the scale detector and then to the gesture detector. Then, only
 * in NONE, DRAG or FLING state, it handles one-finger panning: down cancels any fling and enters
 * DRAG, moves translate the touch matrix by the clamped distance since the last point, and up
 * returns to NONE. The matrix is pushed to the view on every event, then the user touch listener
 * and the move listener are called.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import co.fendavio.widget.TouchImageView;

/**
     * TouchListener
     *
     * On Touch we pass the event to the scale and gesture detectors.
     *
     * If we are not doing anything, then it's a drag.
     */
    public class TouchListener implements View.OnTouchListener {
        final TouchImageView view;
        private PointF lastTouch;

        /**
         * lastTouch is one reused point, updated in place on down and after each applied move.
         */
        private TouchListener(TouchImageView touchImageView) {
            this.view = touchImageView;
            this.lastTouch = new PointF();
        }

        public TouchListener(TouchImageView touchImageView, AccessTag tag) {
            this(touchImageView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detectors run first, so a state they set in this event, such as ZOOM from
            // onScaleBegin, is already seen by the check below.
            TouchImageView.getScaleDetector(view).onTouchEvent(event);
            TouchImageView.getGestureDetector(view).onTouchEvent(event);


            PointF curr = new PointF(event.getX(), event.getY());

            // In ZOOM or ANIMATE_ZOOM state the drag handling is skipped, so a pinch or a zoom
            // animation is not mixed with panning.
            if (TouchImageView.getState(view) == TouchState.NONE || TouchImageView.getState(view) == TouchState.DRAG
                    || TouchImageView.getState(view) == TouchState.FLING) {

                switch (event.getAction()) {
                    // touch down
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curr);
                        // A finger landing during a fling stops it, so the drag takes over from
                        // the current position.
                        if (TouchImageView.getFling(view) != null) {
                            TouchImageView.getFling(view).cancelFling();
                        }
                        TouchImageView.setState(view, TouchState.DRAG);
                        break;

                    // touch up
                    case MotionEvent.ACTION_UP:
                    // After this, moves change nothing until the next down sets DRAG again.
                    case MotionEvent.ACTION_POINTER_UP:
                        TouchImageView.setState(view, TouchState.NONE);
                        break;

                    // touch move
                    case MotionEvent.ACTION_MOVE:
                        if (TouchImageView.getState(view) == TouchState.DRAG) {
                            float transX = curr.x - lastTouch.x;
                            float transY = curr.y - lastTouch.y;

                            // Each axis is clamped against its own view and image size. fixTrans
                            // then corrects the whole matrix after the translation.
                            transX = TouchImageView.getFixDragTrans(view, transX, TouchImageView.getViewWidth(view),
                                    TouchImageView.getImageWidth(view));
                            transY = TouchImageView.getFixDragTrans(view, transY, TouchImageView.getViewHeight(view),
                                    TouchImageView.getImageHeight(view));

                            TouchImageView.getTouchMatrix(view).postTranslate(transX, transY);
                            TouchImageView.fixTrans(view);
                            // The new point becomes the base for the next move only after the step
                            // has been applied.
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;
                }
            }

            view.setImageMatrix(TouchImageView.getTouchMatrix(view));

            // User-defined OnTouchListener
            if (TouchImageView.getUserTouchListener(view) != null) {
                // The user listener's return value is ignored; this method always reports the
                // event as handled.
                TouchImageView.getUserTouchListener(view).onTouch(v, event);
            }

            if (TouchImageView.getOnMoveListener(view) != null) {
                TouchImageView.getOnMoveListener(view).onMove();
            }
            return true; // indicate event was handled
        }
    }
