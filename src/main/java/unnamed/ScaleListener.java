/*
 * Handles pinch zoom for a TouchImageView. Begin sets ZOOM state. Each scale step passes the
 * detector's factor and focus to scaleImage and notifies the move listener. End sets NONE, and if
 * the pinch left the normalized scale outside minScale..maxScale, it posts a ZoomAnimator back to
 * the nearest limit, centred on the view.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import co.fendavio.widget.TouchImageView;

/**
     * ScaleListener
     *
     * Scales the image while pinching and animates back into the zoom limits afterwards.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        final TouchImageView view;

        private ScaleListener(TouchImageView touchImageView) {
            super();
            this.view = touchImageView;
        }

        /**
         * The AccessTag is not kept; this constructor only delegates.
         */
        public ScaleListener(TouchImageView touchImageView, AccessTag tag) {
            this(touchImageView);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            TouchImageView.setState(view, TouchState.ZOOM);
            // Returning true tells the detector to go on delivering onScale for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The last argument is true, the same value the snap-back ZoomAnimator passes to
            // scaleImage.
            TouchImageView.scaleImage(view, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
            if (TouchImageView.getOnMoveListener(view) != null) {
                TouchImageView.getOnMoveListener(view).onMove();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            TouchImageView.setState(view, TouchState.NONE);
            boolean outOfBounds = false;
            float targetZoom = TouchImageView.getNormalizedScale(view);

            // User has zoomed beyond max scale.
            if (TouchImageView.getNormalizedScale(view) > TouchImageView.getMaxScale(view)) {
                targetZoom = TouchImageView.getMaxScale(view);
                outOfBounds = true;
            // User has zoomed beyond min scale.
            } else if (TouchImageView.getNormalizedScale(view) < TouchImageView.getMinScale(view)) {
                targetZoom = TouchImageView.getMinScale(view);
                outOfBounds = true;
            }

            // For example, maxScale 3 and a pinch ending at 3.4 animate to 3 around (viewWidth/2,
            // viewHeight/2), using integer halves.
            if (outOfBounds) {
                ZoomAnimator animator = new ZoomAnimator(view, targetZoom, TouchImageView.getViewWidth(view) / 2,
                        TouchImageView.getViewHeight(view) / 2, true);
                TouchImageView.postOnAnimationCompat(view, animator);
            }
        }
    }
