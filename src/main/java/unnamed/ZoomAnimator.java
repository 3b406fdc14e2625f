/*
 * The constructor sets ANIMATE_ZOOM, converts the focus to bitmap coordinates, and records where
 * that point sits on screen and the view centre it should end at. Each run frame takes progress
 * from the elapsed time over 500 ms through an accelerate-decelerate curve. It rescales by the
 * ratio that brings the normalized scale to the interpolated value, shifts the focus point onto
 * the line from start to centre, applies fixScaleTrans, and reposts until progress reaches 1, then
 * sets NONE.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import co.fendavio.widget.TouchImageView;

/**
     * ZoomAnimator
     *
     * Animates the zoom to a target scale while moving the focus point toward the view center.
     *
     */
    public class ZoomAnimator implements Runnable {
        final TouchImageView view;
        private PointF startPoint;
        private PointF endPoint;
        private float startScale;
        private float targetScale;
        private float focusX;
        private float focusY;
        private boolean stretch;
        private AccelerateDecelerateInterpolator interpolator;
        private long startTime;

        ZoomAnimator(TouchImageView view, float targetScale, float focusX, float focusY, boolean stretchImage) {
            this.view = view;
            this.interpolator = new AccelerateDecelerateInterpolator();
            TouchImageView.setState(view, TouchState.ANIMATE_ZOOM);
            // Progress is measured from this wall-clock time, so frame timing does not change the
            // 500 ms length.
            startTime = System.currentTimeMillis();
            this.startScale = TouchImageView.getNormalizedScale(view);
            this.targetScale = targetScale;
            this.stretch = stretchImage;
            // The focus is kept in bitmap coordinates so the same image point can be followed
            // while the scale changes.
            PointF center = TouchImageView.transformCoordTouchToBitmap(view, focusX, focusY, false);
            this.focusX = center.x;
            this.focusY = center.y;
            this.startPoint = TouchImageView.transformCoordBitmapToTouch(view, this.focusX, this.focusY);
            this.endPoint = new PointF(TouchImageView.getViewWidth(view) / 2, TouchImageView.getViewHeight(view) / 2);
        }

        /**
         * The animation.
         */
        @Override
        public void run() {
            // Interpolate Progress, Scale, Translate
            float progress = this.getProgress();
            double scale = this.getScaleAt(progress);
            // scale is a relative factor from getScaleAt, not an absolute scale.
            TouchImageView.scaleImage(view, scale, this.focusX, this.focusY, this.stretch);
            this.applyProgress(progress);
            TouchImageView.fixScaleTrans(view);
            view.setImageMatrix(TouchImageView.getTouchMatrix(view));

            if (TouchImageView.getOnMoveListener(view) != null) {
                TouchImageView.getOnMoveListener(view).onMove();
            }

            // We haven't hit our target scale or our limit yet... keep animating.
            if (progress < 1f) {
                // Progress reaches exactly 1 once the elapsed time passes 500 ms, because the
                // interpolation of 1 is 1, so the loop always ends.
                TouchImageView.postOnAnimationCompat(view, this);
            } else {
                TouchImageView.setState(view, TouchState.NONE);
            }
        }

        /**
         * Moves the focus point from its start position toward the view center.
         *
         * @param progress from {@link #getProgress()}
         */
        private void applyProgress(float progress) {
            // For example, start x 100, end x 200 and progress 0.25 give 125.
            float xTranslation = startPoint.x + ((endPoint.x - startPoint.x) * progress);
            float yTranslation = startPoint.y + ((endPoint.y - startPoint.y) * progress);
            // The point is found again after scaling, so the translation moves it exactly onto the
            // interpolated position.
            PointF target = TouchImageView.transformCoordBitmapToTouch(view, this.focusX, this.focusY);
            TouchImageView.getTouchMatrix(view).postTranslate(
                    xTranslation - target.x,
                    yTranslation - target.y
            );
        }

        /**
         * The progress through the animation.
         * @return float between 0 and 1, where 1 means "we're done"
         */
        private float getProgress() {
            float duration = 500;
            // For example, 250 ms elapsed gives t 0.5, and the accelerate-decelerate curve returns
            // 0.5 there.
            float t = Math.min(1f, (float) (System.currentTimeMillis() - startTime) / duration);
            return interpolator.getInterpolation(t);
        }

        /**
         *
         * @param progress from {@link #getProgress()}
         */
        private double getScaleAt(float progress) {
            double newScale = startScale + ((targetScale - startScale) * progress);
            // Dividing by the current normalized scale turns the wanted scale into a factor. For
            // example, start 1, target 3 and progress 0.5 want 2; at a current 1.5 the factor is
            // about 1.33.
            return newScale / TouchImageView.getNormalizedScale(view);
        }

    }
