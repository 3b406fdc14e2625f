/*
 * Draws a chat bubble with a tail behind its child views, plus a flash overlay and a shimmer
 * overlay. The constructor reads the fill color, stroke color and tail side from XML attributes.
 * It also fills static caches for the tail size and screen size, which all instances share. onDraw
 * paints the border shape, an inset tint when the two colors differ, and the flash over that;
 * dispatchDraw paints the shimmer after the children. Every shape comes from buildBubblePath. The
 * animate methods store their times and post per-instance runnables to the handler, and the static
 * setters below exist for those runnables.
 */
package co.fendavio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;
import co.fendavio.widget.messagelistitems.PendingMessageListItem.OnFinishedAnimation;

import unnamed.DarkProgressRunnable;
import unnamed.JustSentRunnable;

public class MessageBubbleLayout extends RelativeLayout
{
    private Paint backPaint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * Static and shared by every bubble; dispatchDraw gives it a new shader on each shimmer frame.
     */
    private static Paint shimmerPaint = new Paint();
    /**
     * Created by the first bubble constructed, so its color is resolved from that bubble's
     * context.
     */
    private static Paint flashPaint = null;
    public Handler handler = new Handler();

    private Context context;

    /**
     * These four static caches are filled by the first constructor that finds them at 0 and are
     * then reused by all instances.
     */
    private static int tailWidth = 0;
    private static int tailInset = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private boolean alignedLeft = true;
    private boolean squareTop = false;
    private boolean squareBottom = false;

    private float shimmerProgress = 0f;
    private float flashProgress = 0f;

    /**
     * Written by animateJustSent and animateDarkProgress just before the matching runnable is
     * posted.
     */
    public long justSentStart;
    public long justSentEnd;
    public long darkStart;
    public long darkEnd;

    public PendingMessageListItem.OnFinishedAnimation finishedListener;

    /**
     * Each bubble has its own runnable objects, so removeCallbacks on them cancels only this
     * bubble's queued runs.
     */
    public Runnable justSentRunnable = new JustSentRunnable(this);
    public Runnable darkProgressRunnable = new DarkProgressRunnable(this);

    //Used by the animation runnables
    public static float setFlashProgress(MessageBubbleLayout layout, float flashProgress)
    {
        // Returns the value it stores so callers can use it inline; nothing here invalidates the
        // view, so a redraw has to be requested separately.
        layout.flashProgress = flashProgress;
        return flashProgress;
    }

    public static Context getLayoutContext(MessageBubbleLayout layout)
    {
        return layout.context;
    }

    public static float setShimmerProgress(MessageBubbleLayout layout, float shimmerProgress)
    {
        layout.shimmerProgress = shimmerProgress;
        return shimmerProgress;
    }

    public MessageBubbleLayout(Context context)
    {
        this(context, null);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        if (flashPaint == null)
        {
            flashPaint = new Paint();
            flashPaint.setColor(ViewUtils.getColor(context, R.color.primary_text));
        }

        // With the one-argument constructor, attrs is null and every lookup below falls back to
        // its default.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MessageBubbleLayout, 0, 0);
        backPaint.setColor(attributes.getColor(R.styleable.MessageBubbleLayout_bubbleColor, ViewUtils.getColor(context, R.color.bubble_default_fill)));
        // Defaults to the fill color, so onDraw skips the tint pass unless bubbleStroke is set.
        borderPaint.setColor(attributes.getColor(R.styleable.MessageBubbleLayout_bubbleStroke, backPaint.getColor()));
        // A bubbleTail value of 0, or no value at all, puts the tail on the left; any other value
        // puts it on the right.
        alignedLeft = attributes.getInteger(R.styleable.MessageBubbleLayout_bubbleTail, 0) == 0;
        // The TypedArray must not be read after recycle, so all values are copied out first.
        attributes.recycle();

        backPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);

        //Set the tail width if we have to
        if (tailWidth == 0)
        {
            // The cast truncates the pixel size, so 12.75px becomes 12.
            tailWidth = (int) context.getResources().getDimension(R.dimen.bubble_tail_width);
        }

        //Set the tail inset if we have to
        if (tailInset == 0)
        {
            tailInset = (int) context.getResources().getDimension(R.dimen.bubble_tail_inset);
        }

        //Get the screen width and height if we have to
        if (screenWidth == 0 || screenHeight == 0)
        {
            // Screen size in pixels, used by the draw methods to spot a canvas as large as the
            // screen.
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }

        //Adjust things so the contents don't hit the tail of the bubble
        if (alignedLeft)
        {
            // Keeps the children clear of the tail column; this replaces any padding given in XML.
            setPadding(tailWidth, 0, 0, 0);
        }
        else
        {
            setPadding(0, 0, tailWidth, 0);
        }

        //A ViewGroup skips onDraw unless this is turned off
        setWillNotDraw(false);
    }

    public void setColor(@ColorInt int color)
    {
        setBackColor(color);
        setBorderColor(color);
    }

    public void setBackColor(@ColorInt int color)
    {
        backPaint.setColor(color);
    }

    public void setBorderColor(@ColorInt int color)
    {
        borderPaint.setColor(color);
    }

    public void clearBorderColor()
    {
        borderPaint.setColor(backPaint.getColor());
    }

    public void setRounding(boolean top, boolean bottom)
    {
        squareTop = !top;
        squareBottom = !bottom;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        //Set the width and height of the path
        int displayWidth = canvas.getWidth();
        // A canvas at least as wide or tall as the screen belongs to the whole window, not to this
        // view. In that case the clip bounds give the view's own size: for example, a 1080px
        // screen canvas clipped to 600px gives a width of 600.
        int displayHeight = canvas.getHeight();

        if (displayWidth >= screenWidth || displayHeight >= screenHeight)
        {
            //Use the clip bounds when the canvas is as large as the screen
            displayWidth = canvas.getClipBounds().right - canvas.getClipBounds().left;
            displayHeight = canvas.getClipBounds().bottom - canvas.getClipBounds().top;
        }

        //Calculate the bounds of the bubble dependant on its alignment
        int left = alignedLeft ? tailWidth : 0;
        // For example, with tailWidth 30 and width 600, a left bubble's body spans 30 to 600 and
        // the tail fills 0 to 30; a right bubble's body spans 0 to 570.
        int right = alignedLeft ? displayWidth : displayWidth - tailWidth;

        //Draw the border
        Path borderPath = buildBubblePath(left, 0, right, displayHeight, false, false);
        // Drawn at full size first; the inset tint drawn over it leaves a rim of border color
        // tailInset wide.
        canvas.drawPath(borderPath, borderPaint);

        //Draw the colored tint
        if (borderPaint.getColor() != backPaint.getColor())
        {
            // sharp shrinks the corners by tailInset so they follow the outer curve. With
            // tailWidth 30 and tailInset 4, the border corners are 30 and the tint corners are 26.
            Path tintPath = buildBubblePath(left + tailInset, tailInset, right - tailInset, displayHeight - tailInset, true, false);
            canvas.drawPath(tintPath, backPaint);
        }

        //Draw the flash overlay if there is one
        if (flashProgress > 0 && flashProgress < 1)
        {
            // Alpha follows progress, so 0.5 gives 127. The paint is shared, so its alpha is set
            // again before every draw. Progress of exactly 0 or 1 draws no flash.
            flashPaint.setAlpha((int) (255 * flashProgress));
            Path flashPath = buildBubblePath(left, 0, right, displayHeight, false, false);
            canvas.drawPath(flashPath, flashPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Runs after the children are drawn, so the shimmer lies over the bubble's content.
        super.dispatchDraw(canvas);

        int displayWidth = canvas.getWidth();
        int displayHeight = canvas.getHeight();

        if (displayWidth >= screenWidth || displayHeight >= screenHeight)
        {
            displayWidth = canvas.getClipBounds().right - canvas.getClipBounds().left;
            displayHeight = canvas.getClipBounds().bottom - canvas.getClipBounds().top;
        }

        //Calculate the bounds of the bubble dependant on its alignment
        int left = alignedLeft ? tailWidth : 0;
        int right = alignedLeft ? displayWidth : displayWidth - tailWidth;

        //Show the shimmer if there is one
        if (shimmerProgress > 0 && shimmerProgress < 1)
        {
            // The gradient runs from transparent at x=0 to the shimmer color at displayWidth ×
            // progress, then mirrors beyond that point.
            shimmerPaint.setShader(new LinearGradient(0, 0, displayWidth * shimmerProgress, 0, Color.TRANSPARENT, ViewUtils.getColor(context, R.color.bubble_shimmer), Shader.TileMode.MIRROR));
            // The right edge grows with progress: with right 600 and progress 0.25, the shimmer
            // ends at 150.
            Path shimmerPath = buildBubblePath(left, 0, right * shimmerProgress, displayHeight, false, true);
            canvas.drawPath(shimmerPath, shimmerPaint);
        }
    }

    private Path buildBubblePath(float left, float top, float right, float bottom, boolean sharp, boolean shimmer)
    {
        Path p = new Path();
        // Corner size starts at the tail width, so the tail's curve matches the corner curves.
        int cornerSize = tailWidth;

        if (sharp) cornerSize -= tailInset;

        //Narrow shimmer paths get smaller corners
        if (shimmer && ((right - left) / 2f) < cornerSize)
        {
            // For a very narrow shimmer, top and bottom move inward by the shortfall. With
            // tailWidth 30 and width 20, top gains 10, bottom loses 10, and the corner becomes 10.
            if ((right - left) < cornerSize)
            {
                top = top + (tailWidth - (right - left));
                bottom = bottom - (tailWidth - (right - left));
            }

            // Half the width, so the two top curves meet in the middle: a width of 50 gives
            // corners of 25.
            cornerSize = (int) ((right - left) / 2f);
        }

        // topCorner sizes the top corners and bottomCorner the bottom ones; squaring halves them by
        // integer division, e.g. 15 becomes 7.
        int topCorner = cornerSize / (squareTop ? 2 : 1);
        int bottomCorner = cornerSize / (squareBottom ? 2 : 1);

        //Draw the path counter-clockwise starting from top-right
        p.moveTo(right, top + topCorner);
        // Each quadTo uses the box corner as its control point, rounding that corner over
        // topCorner pixels.
        p.quadTo(right, top, right - topCorner, top);
        p.lineTo(left + topCorner, top);
        p.quadTo(left, top, left, top + topCorner);
        p.lineTo(left, bottom - bottomCorner);

        if (shimmer)
        {
            // Shimmer paths never get a tail, even on the tail side.
            p.quadTo(left, bottom, left + bottomCorner, bottom);
        }
        else if (alignedLeft && !squareBottom)
        {
            //If the bubble is aligned left, its tail extends from the bottom left
            if (sharp)
            {
                // The tail tip sits left of the body. For the border, left 30 minus corner 30
                // gives a tip at 0. For the tint, 34 − 26 + 4 gives a tip at 12, inside the
                // border's tip.
                p.quadTo(left, bottom, left - cornerSize + tailInset, bottom);
            }
            else
            {
                p.quadTo(left, bottom, left - cornerSize, bottom);
            }
        }
        else
        {
            p.quadTo(left, bottom, left + bottomCorner, bottom);
        }

        if (shimmer)
        {
            p.lineTo(right - bottomCorner, bottom);
        }
        else if (!alignedLeft && !squareBottom)
        {
            //If the bubble is aligned right, its tail extends from the bottom right
            if (sharp)
            {
                // This mirrors the left tail: the border tip is right + tailWidth, which is the
                // full displayWidth.
                p.lineTo(right + cornerSize - tailInset, bottom);
            }
            else
            {
                p.lineTo(right + cornerSize, bottom);
            }
        }
        else
        {
            p.lineTo(right - bottomCorner, bottom);
        }

        // Curves from the bottom edge, or from the tail tip, back up to the right side, then
        // closes at the start point.
        p.quadTo(right, bottom, right, bottom - bottomCorner);
        p.close();
        return p;
    }

    /**
     * Stores the time window and posts the runnable at once; a queued copy is removed first, so
     * repeated calls leave only one queued. An end time that is not later than now does nothing.
     */
    public void animateJustSent(long start, long end)
    {
        //Don't bother if the end is not in the future
        if (end <= System.currentTimeMillis()) return;

        handler.removeCallbacks(justSentRunnable);

        justSentStart = start;
        justSentEnd = end;
        handler.post(justSentRunnable);
    }

    /**
     * If end is in the future, stores the listener and times and posts the runnable. Otherwise it
     * finishes at once: it clears the shimmer, sets fill and border to the primary text color, and
     * calls the listener synchronously.
     */
    public void animateDarkProgress(long start, long end, PendingMessageListItem.OnFinishedAnimation listener)
    {
        if (end > System.currentTimeMillis())
        {
            handler.removeCallbacks(darkProgressRunnable);

            // Replaces any earlier listener, so only the latest caller is held.
            finishedListener = listener;
            darkStart = start;
            darkEnd = end;
            handler.post(darkProgressRunnable);
        }
        else
        {
            // An earlier run still queued would tell its own listener later.
            handler.removeCallbacks(darkProgressRunnable);
            shimmerProgress = 0;
            setColor(ViewUtils.getColor(context, R.color.primary_text));

            // A null listener is allowed and is simply skipped.
            if (listener != null) listener.finished();
        }
    }

    /**
     * Resets both progress values and removes queued runs; colors are left as they are and no
     * redraw is requested.
     */
    public void cancelAllAnimations()
    {
        handler.removeCallbacks(justSentRunnable);
        handler.removeCallbacks(darkProgressRunnable);

        flashProgress = 0;
        shimmerProgress = 0;
    }


}
