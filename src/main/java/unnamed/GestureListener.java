/*
 * Maps GestureDetector callbacks onto a TouchImageView. Single taps and double-tap events go to
 * the view's double-tap listener when one is set, and a single tap falls back to performClick. A
 * long press becomes performLongClick. A fling replaces any running FlingRunnable with a new one
 * posted to the animation loop. A double tap while the state is NONE posts a ZoomAnimator that
 * toggles between the minimum and maximum scale around the tap point.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import co.fendavio.widget.TouchImageView;

/**
     * GestureListener
     *
     * On double tap we provide a double tap zoom.
     * Tap events are passed to the view's double-tap listener when one is set.
     *
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final TouchImageView view;

        private GestureListener(TouchImageView touchImageView) {
            super();
            this.view = touchImageView;
        }

        /**
         * The AccessTag is not stored; this constructor only delegates to the private one.
         */
        public GestureListener(TouchImageView touchImageView, AccessTag tag) {
            this(touchImageView);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (TouchImageView.getDoubleTapListener(view) != null) {
                return TouchImageView.getDoubleTapListener(view).onSingleTapConfirmed(e);
            } else {
                return view.performClick();
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            view.performLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Cancelling the previous fling first stops two runnables from moving the same matrix
            // at once.
            if (TouchImageView.getFling(view) != null) {
                TouchImageView.getFling(view).cancelFling();
            }

            // The velocities are truncated to int for the scroller.
            TouchImageView.setFling(view, new FlingRunnable(view, (int) velocityX, (int) velocityY));
            TouchImageView.postOnAnimationCompat(view, TouchImageView.getFling(view));
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean consumed = false;
            if (TouchImageView.getDoubleTapListener(view) != null) {
                consumed = TouchImageView.getDoubleTapListener(view).onDoubleTap(e);
            }
            // The zoom happens only when the state is NONE; in any other state, the return value
            // comes from the listener alone.
            if (TouchImageView.getState(view) == TouchState.NONE) {
                // This is an exact float comparison. At exactly minScale the target is maxScale;
                // at any other scale, including values in between, the target is minScale.
                float targetZoom = (TouchImageView.getNormalizedScale(view) == TouchImageView.getMinScale(view))
                        ? TouchImageView.getMaxScale(view) : TouchImageView.getMinScale(view);
                TouchImageView.postOnAnimationCompat(view, new ZoomAnimator(view, targetZoom, e.getX(), e.getY(), false));
                // The event is reported as consumed even when the listener returned false.
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (TouchImageView.getDoubleTapListener(view) != null) {
                return TouchImageView.getDoubleTapListener(view).onDoubleTapEvent(e);
            }
            return false;
        }
    }
