/*
 * Drives a fling of a TouchImageView's image. The constructor puts the view in FLING state, reads
 * the current translation from the touch matrix, and starts a ScrollerWrapper fling whose bounds
 * keep the image edges within the view. Each run call advances the scroller, applies only the
 * change since the previous frame to the touch matrix, corrects it with fixTrans, and reposts
 * itself while the scroller is still moving. cancelFling stops the motion and sets the state back
 * to NONE.
 */
package unnamed;

import android.graphics.Matrix;

import co.fendavio.widget.TouchImageView;

/**
     * Fling a view by x,y velocity
     */
    public class FlingRunnable implements Runnable {

        final TouchImageView view;
        ScrollerWrapper scroller;
        /**
         * lastX and lastY hold the scroller position that was last applied, so each frame
         * translates the matrix by a difference and not by an absolute position.
         */
        int lastX;
        int lastY;

        FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
            this.view = view;
            TouchImageView.setState(view, TouchState.FLING);
            scroller = new ScrollerWrapper(view, TouchImageView.getViewContext(view));

            // Copies the matrix into the view's shared value array, which the next two lines read
            // MTRANS_X and MTRANS_Y from.
            TouchImageView.getTouchMatrix(view).getValues(TouchImageView.getMatrixValues(view));

            int startX = (int) TouchImageView.getMatrixValues(view)[Matrix.MTRANS_X];
            int startY = (int) TouchImageView.getMatrixValues(view)[Matrix.MTRANS_Y];
            int minX, maxX, minY, maxY;

            // An image wider than the view may move from viewWidth - imageWidth up to 0; for
            // example, view 400 and image 1000 give -600..0. Otherwise min and max both equal
            // startX, so the fling has no horizontal travel.
            if (TouchImageView.getImageWidth(view) > TouchImageView.getViewWidth(view)) {
                minX = TouchImageView.getViewWidth(view) - (int) TouchImageView.getImageWidth(view);
                maxX = 0;

            } else {
                maxX = minX = startX;
            }

            if (TouchImageView.getImageHeight(view) > TouchImageView.getViewHeight(view)) {
                minY = TouchImageView.getViewHeight(view) - (int) TouchImageView.getImageHeight(view);
                maxY = 0;

            } else {
                maxY = minY = startY;
            }

            scroller.fling(startX, startY, velocityX, velocityY, minX,
                    maxX, minY, maxY);

            lastX = startX;
            lastY = startY;
        }

        public void cancelFling() {
            // scroller is null once run has seen the fling finish; in that case the state is left
            // unchanged.
            if (scroller != null) {
                TouchImageView.setState(view, TouchState.NONE);
                scroller.forceFinished(true);
            }
        }

        @Override
        public void run() {
            if (TouchImageView.getOnMoveListener(view) != null) {
                TouchImageView.getOnMoveListener(view).onMove();
            }

            if (scroller.isFinished()) {
                // Clearing the scroller marks the fling as over, so a later cancelFling does
                // nothing.
                scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {

                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // For example, lastX 50 and getCurrX 38 give transX -12, which moves the image 12
                // px left this frame.
                int transX = newX - lastX;
                int transY = newY - lastY;

                lastX = newX;
                lastY = newY;

                TouchImageView.getTouchMatrix(view).postTranslate(transX, transY);
                // fixTrans runs after every step, so the translation is corrected even where the
                // scroller's bounds and the view's own limits differ.
                TouchImageView.fixTrans(view);
                view.setImageMatrix(TouchImageView.getTouchMatrix(view));

                TouchImageView.postOnAnimationCompat(view, this);
            }
        }
    }
