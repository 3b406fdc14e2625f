/*
 * Zooms and pans the drawable by drawing it through one matrix whose base scale fits the whole
 * image into the view. The view's size is decided in onMeasure, and fitImageToView then computes
 * the fitted image size and resets the zoom to 1. scaleImage multiplies normalizedScale and the
 * matrix together, and fixTrans or fixScaleTrans then pull the translation back so the image edges
 * stay in bounds. The zoom is saved as a scale plus the bitmap point at the view's center, and it
 * is re-applied on the first draw. Gesture helpers in another package read and change this state
 * only through the static accessors at the end.
 */
package co.fendavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.FlingRunnable;
import unnamed.GestureListener;
import unnamed.SavedState;
import unnamed.ScaleListener;
import unnamed.TouchListener;
import unnamed.TouchState;

/**
 * ImageView that zooms and pans its image: pinch to zoom, double tap to zoom between the fitted
 * size and maxScale, drag and fling to pan. The image is drawn through a matrix; a scale of 1 is
 * the image fitted into the view and centered. The gesture handling lives in TouchListener,
 * ScaleListener, GestureListener, ZoomAnimator and FlingRunnable, which reach this view's state
 * through the static accessors below.
 */
public class TouchImageView extends ImageView {

    // While pinching, the scale may go this far past the limits; it animates back on release.
    private static final float SUPER_MIN_MULTIPLIER = .75f;
    private static final float SUPER_MAX_MULTIPLIER = 1.25f;

    /**
     * Zoom relative to the fitted image, so getImageWidth is matchViewWidth times this value;
     * fitImageToView resets it to 1 and scaleImage multiplies it.
     */
    private float normalizedScale = 1f;
    private Matrix matrix;
    private TouchState state = TouchState.NONE;
    private float minScale = 1f;
    private float maxScale = 3f;
    /**
     * Worked out once from the starting limits: 0.75 * 1 = 0.75 and 1.25 * 3 = 3.75.
     */
    private float superMinScale = SUPER_MIN_MULTIPLIER * minScale;
    private float superMaxScale = SUPER_MAX_MULTIPLIER * maxScale;
    /**
     * Scratch buffer that every matrix.getValues call here overwrites; helpers get the same array
     * through getMatrixValues.
     */
    private final float[] m = new float[9];

    private Context context;
    private FlingRunnable fling;
    /**
     * Stays false until the first onDraw; until then setZoom only stores its arguments.
     */
    private boolean onDrawReady;
    /**
     * Zoom waiting to be applied; onDraw consumes it and clears it.
     */
    private SavedState delayedZoomVariables;

    /**
     * Set only in onMeasure when the drawable has a positive size, and 0 until then, which makes
     * fitImageToView do nothing.
     */
    private int viewWidth, viewHeight;
    // Size of the image at scale 1.
    private float matchViewWidth, matchViewHeight;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Caller's listener, kept aside because setOnTouchListener is overridden to keep TouchListener
     * installed; helpers read it through getUserTouchListener.
     */
    private OnTouchListener userTouchListener;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, null));
        gestureDetector = new GestureDetector(context, new GestureListener(this, null));
        matrix = new Matrix();
        // ImageView applies the image matrix only in MATRIX scale type, so both are set together.
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        // Calls super because this class's own setOnTouchListener only stores the listener and
        // would not install TouchListener.
        super.setOnTouchListener(new TouchListener(this, null));
    }

    /** Movement of the image by any gesture. */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted at scale 1. fitImageToView checks matrix for null
        // because ImageView's constructor can set a drawable before init has run.
        fitImageToView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putFloat("saveScale", normalizedScale);
        // The view center is saved in bitmap coordinates, so the restore does not depend on the
        // view size. Example: an 800x400 bitmap fitted in a 400x400 view is 400x200 wide and high
        // with translation (0,100), and the center (200,200) maps to (400,200), the bitmap's
        // middle.
        PointF center = transformCoordTouchToBitmap(viewWidth / 2f, viewHeight / 2f, true);
        bundle.putFloat("focusX", center.x);
        bundle.putFloat("focusY", center.y);
        return bundle;
    }

    /**
     * The zoom is put back on the first draw, once the view and image sizes are known.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            delayedZoomVariables = new SavedState(this, bundle.getFloat("saveScale"), bundle.getFloat("focusX"),
                    bundle.getFloat("focusY"), ScaleType.MATRIX);
            // The parent state travels inside the bundle under "instanceState" and is unwrapped
            // here.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawReady = true;
        if (delayedZoomVariables != null) {
            SavedState zoom = delayedZoomVariables;
            // Cleared before setZoom, which now sees onDrawReady true and applies the zoom instead
            // of storing it again.
            delayedZoomVariables = null;
            setZoom(zoom.scale, zoom.focusX, zoom.focusY);
        }
        super.onDraw(canvas);
    }

    /**
     * Zooms to scale (1 = fitted) with the bitmap point focusX, focusY at the view's center.
     */
    private void setZoom(float scale, float focusX, float focusY) {
        if (!onDrawReady) {
            delayedZoomVariables = new SavedState(this, scale, focusX, focusY, ScaleType.MATRIX);
            return;
        }
        // Refitting first makes scale absolute: normalizedScale is 1, so scaleImage's delta equals
        // the target, and stretch allows up to superMaxScale.
        fitImageToView();
        scaleImage(scale, viewWidth / 2f, viewHeight / 2f, true);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.getValues(m);
        // Shifts the image so that the bitmap point lands at the view center. Example: focusX 400
        // of an 800-wide bitmap, image width 800 at scale 2, view width 400 gives -(0.5*800 - 200)
        // = -200; fixTrans then clamps the result.
        m[Matrix.MTRANS_X] = -((focusX / drawable.getIntrinsicWidth()) * getImageWidth() - viewWidth * 0.5f);
        m[Matrix.MTRANS_Y] = -((focusY / drawable.getIntrinsicHeight()) * getImageHeight() - viewHeight * 0.5f);
        matrix.setValues(m);
        fixTrans();
        setImageMatrix(matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The view takes its size from the drawable, limited by the parent. Example: AT_MOST 500
        // with an 800-pixel drawable gives 500, EXACTLY gives the spec size, and UNSPECIFIED gives
        // 800.
        viewWidth = measureSide(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec),
                drawable.getIntrinsicWidth());
        viewHeight = measureSide(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
                drawable.getIntrinsicHeight());
        setMeasuredDimension(viewWidth, viewHeight);
        // Refitting on each measure resets the zoom whenever the size is measured again.
        fitImageToView();
    }

    private int measureSide(int mode, int size, int drawableSize) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(drawableSize, size);
            default:
                return drawableSize;
        }
    }

    /**
     * Scale 1: the whole image fitted into the view and centered.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || matrix == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes both sides fit. Example: in a 400x400 view an 800x400 bitmap
        // gets min(0.5, 1) = 0.5, which gives 400x200 and a centering translation of (0,100).
        float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        matchViewWidth = scale * drawableWidth;
        matchViewHeight = scale * drawableHeight;
        normalizedScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
        setImageMatrix(matrix);
    }

    private float getImageWidth() {
        return matchViewWidth * normalizedScale;
    }

    private float getImageHeight() {
        return matchViewHeight * normalizedScale;
    }

    /**
     * Keeps the image edges from moving into the view: an image smaller than the view stays
     * inside it, a larger one covers it.
     */
    private void fixTrans() {
        matrix.getValues(m);
        float fixTransX = getFixTrans(m[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float fixTransY = getFixTrans(m[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * fixTrans, then centers each side of the image that is smaller than the view.
     */
    private void fixScaleTrans() {
        fixTrans();
        matrix.getValues(m);
        // Centering overrides the clamp for a side that is smaller than the view, so a zoomed-out
        // image sits in the middle rather than at an edge.
        if (getImageWidth() < viewWidth) {
            m[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < viewHeight) {
            m[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
        }
        matrix.setValues(m);
    }

    /**
     * The allowed range of the translation is [0, view-content] when the content fits and
     * [view-content, 0] when it is larger; the return value is the shift back into that range.
     * Example: view 400 and content 800 give [-400,0], and a translation of 50 returns -50.
     * Content 300 gives [0,100], and -20 returns 20.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0;
    }

    /**
     * An image side that fits in the view does not drag.
     */
    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        // Used for drags: a side that fits inside the view gets a zero delta.
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Multiplies the scale by deltaScale around focusX, focusY, within min and max scale (with
     * stretch, within the looser limits a pinch may reach).
     */
    private void scaleImage(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {
        float lowerScale = stretchImageToSuper ? superMinScale : minScale;
        float upperScale = stretchImageToSuper ? superMaxScale : maxScale;
        float origScale = normalizedScale;
        // When clamped, deltaScale is recomputed so the matrix scale and normalizedScale stay in
        // step. Example: at 3 with a delta of 1.5 and no stretch, 4.5 exceeds 3, so the scale
        // stays 3 and the delta becomes 1.
        normalizedScale *= deltaScale;
        if (normalizedScale > upperScale) {
            normalizedScale = upperScale;
            deltaScale = upperScale / origScale;
        } else if (normalizedScale < lowerScale) {
            normalizedScale = lowerScale;
            deltaScale = lowerScale / origScale;
        }
        // The scale is applied around the focus point, so that point stays fixed on screen before
        // fixScaleTrans adjusts the translation.
        matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixScaleTrans();
    }

    /**
     * View coordinates to bitmap coordinates, optionally clipped to the bitmap.
     */
    private PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        matrix.getValues(m);
        Drawable drawable = getDrawable();
        float origW = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float origH = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // Undoes the translation, then maps the displayed image size to the intrinsic size; a zero
        // image size gives 0 instead of dividing by zero.
        float finalX = getImageWidth() == 0 ? 0 : ((x - m[Matrix.MTRANS_X]) * origW) / getImageWidth();
        float finalY = getImageHeight() == 0 ? 0 : ((y - m[Matrix.MTRANS_Y]) * origH) / getImageHeight();
        if (clipToBitmap) {
            finalX = Math.min(Math.max(finalX, 0), origW);
            finalY = Math.min(Math.max(finalY, 0), origH);
        }
        return new PointF(finalX, finalY);
    }

    /**
     * Bitmap coordinates to view coordinates.
     */
    private PointF transformCoordBitmapToTouch(float bx, float by) {
        matrix.getValues(m);
        Drawable drawable = getDrawable();
        float origW = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float origH = drawable == null ? 0 : drawable.getIntrinsicHeight();
        float px = origW == 0 ? 0 : bx / origW;
        float py = origH == 0 ? 0 : by / origH;
        // The inverse of transformCoordTouchToBitmap without clipping: the bitmap fraction times
        // the displayed size plus the translation.
        return new PointF(m[Matrix.MTRANS_X] + getImageWidth() * px, m[Matrix.MTRANS_Y] + getImageHeight() * py);
    }

    private void postOnAnimationCompat(Runnable runnable) {
        // postOnAnimation needs API 16; older devices post with a 16 ms delay, about one frame at
        // 60 per second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 1000 / 60);
        }
    }

    // Accessors for the gesture helpers in package unnamed.

    public static ScaleGestureDetector getScaleDetector(TouchImageView v) {
        return v.scaleDetector;
    }

    public static GestureDetector getGestureDetector(TouchImageView v) {
        return v.gestureDetector;
    }

    public static TouchState getState(TouchImageView v) {
        return v.state;
    }

    /**
     * Helpers write the gesture state here; this class only starts it at NONE.
     */
    public static void setState(TouchImageView v, TouchState state) {
        v.state = state;
    }

    public static FlingRunnable getFling(TouchImageView v) {
        return v.fling;
    }

    public static void setFling(TouchImageView v, FlingRunnable fling) {
        v.fling = fling;
    }

    public static float getFixDragTrans(TouchImageView v, float delta, float viewSize, float contentSize) {
        return v.getFixDragTrans(delta, viewSize, contentSize);
    }

    public static int getViewWidth(TouchImageView v) {
        return v.viewWidth;
    }

    public static int getViewHeight(TouchImageView v) {
        return v.viewHeight;
    }

    public static float getImageWidth(TouchImageView v) {
        return v.getImageWidth();
    }

    public static float getImageHeight(TouchImageView v) {
        return v.getImageHeight();
    }

    /**
     * Returns the view's own matrix object, not a copy.
     */
    public static Matrix getTouchMatrix(TouchImageView v) {
        return v.matrix;
    }

    /**
     * Returns the shared scratch array itself, so any later getValues call here overwrites what a
     * helper read.
     */
    public static float[] getMatrixValues(TouchImageView v) {
        return v.m;
    }

    public static void fixTrans(TouchImageView v) {
        v.fixTrans();
    }

    public static void fixScaleTrans(TouchImageView v) {
        v.fixScaleTrans();
    }

    public static OnTouchListener getUserTouchListener(TouchImageView v) {
        return v.userTouchListener;
    }

    public static OnTouchImageViewListener getOnMoveListener(TouchImageView v) {
        return v.touchImageViewListener;
    }

    public static GestureDetector.OnDoubleTapListener getDoubleTapListener(TouchImageView v) {
        return v.doubleTapListener;
    }

    public static void postOnAnimationCompat(TouchImageView v, Runnable runnable) {
        v.postOnAnimationCompat(runnable);
    }

    public static float getNormalizedScale(TouchImageView v) {
        return v.normalizedScale;
    }

    public static float getMinScale(TouchImageView v) {
        return v.minScale;
    }

    public static float getMaxScale(TouchImageView v) {
        return v.maxScale;
    }

    /**
     * stretch picks the super limits (0.75 to 3.75 with the starting values) instead of minScale
     * and maxScale.
     */
    public static void scaleImage(TouchImageView v, double deltaScale, float focusX, float focusY, boolean stretch) {
        v.scaleImage(deltaScale, focusX, focusY, stretch);
    }

    public static PointF transformCoordTouchToBitmap(TouchImageView v, float x, float y, boolean clipToBitmap) {
        return v.transformCoordTouchToBitmap(x, y, clipToBitmap);
    }

    public static PointF transformCoordBitmapToTouch(TouchImageView v, float bx, float by) {
        return v.transformCoordBitmapToTouch(bx, by);
    }

    public static Context getViewContext(TouchImageView v) {
        return v.context;
    }
}
