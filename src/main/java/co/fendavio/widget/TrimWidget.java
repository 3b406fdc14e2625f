package co.fendavio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import java.util.Locale;

import unnamed.TrimLayoutRunnable;
import unnamed.TrimTouchListener;

/**
 * Picks the part of a clip to keep. The widget is the track, the whole clip; trimView is a window
 * on it, trimLength seconds of totalLength wide, that the user drags along the track. The start
 * and end of the window are read in whole seconds. Children are built in code (no layout file).
 */
public class TrimWidget extends FrameLayout {

    public TextView trimView;
    public int trimLength;
    public int totalLength;
    /** Track width minus window width, plus one; set by TrimLayoutRunnable once laid out. */
    public float maxOffset;
    public float lastTouchX;

    private float offset = 0;

    public TrimWidget(Context context) {
        super(context);
        init(context);
    }

    public TrimWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrimWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(ViewUtils.getColor(context, R.color.base6));
        trimView = new TextView(context);
        trimView.setBackgroundColor(ViewUtils.getColor(context, R.color.tx_light_blue));
        trimView.setTextColor(ViewUtils.getColor(context, R.color.white));
        trimView.setGravity(Gravity.CENTER);
        trimView.setMaxLines(1);
        addView(trimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnTouchListener(new TrimTouchListener(this));
    }

    /**
     * A window of maxClipSec seconds on a clip of totalSec seconds, starting at 0. Its width is set
     * once the track has been laid out.
     */
    public void setup(int maxClipSec, int totalSec) {
        this.trimLength = maxClipSec;
        this.totalLength = totalSec;
        this.offset = 0;
        trimView.setTranslationX(0);
        trimView.post(new TrimLayoutRunnable(this));
        updateLabel();
    }

    /**
     * Slides the window by dx pixels, kept on the track.
     */
    public static void moveTrimView(TrimWidget widget, float dx) {
        widget.offset = Math.max(0, Math.min(widget.offset + dx, widget.maxOffset - 1));
        widget.trimView.setTranslationX(widget.offset);
        widget.updateLabel();
    }

    /**
     * The window's place on the track as a second of the clip: the left end of the track is 0, the
     * right end (maxOffset - 1) is totalLength - trimLength.
     */
    public int getStartTimeInSeconds() {
        if (trimLength >= totalLength || maxOffset <= 1) {
            return 0;
        }
        return Math.round(offset * (totalLength - trimLength) / (maxOffset - 1));
    }

    public int getEndTimeInSeconds() {
        return getStartTimeInSeconds() + Math.min(trimLength, totalLength);
    }

    private void updateLabel() {
        trimView.setText(formatTime(getStartTimeInSeconds()) + " - " + formatTime(getEndTimeInSeconds()));
    }

    private static String formatTime(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
