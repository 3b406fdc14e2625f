/*
 * Forwards fling, forced stop, finish check, offset computation and current position to the one
 * scroller made at construction, so FlingRunnable drives a fling the same way at every API level.
 * useCompat picks the branch in each method, and only the field for that branch is ever created.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

import co.fendavio.widget.TouchImageView;

// Uses Scroller below API 9 and OverScroller otherwise, behind one interface.
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ScrollerWrapper {
    final TouchImageView view;
    boolean useCompat;
    Scroller scroller;
    OverScroller overScroller;

    public ScrollerWrapper(TouchImageView touchImageView, Context context) {
        this.view = touchImageView;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            useCompat = true;
            scroller = new Scroller(context);
        } else {
            useCompat = false;
            overScroller = new OverScroller(context);
        }
    }

    public void fling(int startX,
                             int startY,
                             int velocityX,
                             int velocityY,
                             int minX,
                             int maxX,
                             int minY,
                             int maxY) {
        // The min and max arguments bound where the scroll can settle; FlingRunnable passes equal
        // values to hold an axis still.
        if (useCompat) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }

    /**
     * forceFinished(true) stops the scroll where it is, so isFinished then reports true.
     */
    public void forceFinished(boolean finished) {
        if (useCompat) {
            scroller.forceFinished(finished);
        } else {
            overScroller.forceFinished(finished);
        }
    }

    public boolean isFinished() {
        if (useCompat) {
            return scroller.isFinished();
        } else {
            return overScroller.isFinished();
        }
    }

    /**
     * Returns true while the scroll is still moving, and for the step that reaches its end, even
     * when the first of the two computations reached it. getCurrX and getCurrY then give the
     * position from this call.
     */
    public boolean computeScrollOffset() {
        if (useCompat) {
            return scroller.computeScrollOffset();
        } else {
            boolean moving = overScroller.computeScrollOffset();
            return overScroller.computeScrollOffset() || moving;
        }
    }

    /**
     * The position is the one from the last computeScrollOffset call, so callers compute first and
     * read after.
     */
    public int getCurrX() {
        if (useCompat) {
            return scroller.getCurrX();
        } else {
            return overScroller.getCurrX();
        }
    }

    public int getCurrY() {
        if (useCompat) {
            return scroller.getCurrY();
        } else {
            return overScroller.getCurrY();
        }
    }
}
