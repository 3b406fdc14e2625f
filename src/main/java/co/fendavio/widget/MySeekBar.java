/*
 * A SeekBar whose thumb and progress track are tinted with the primary text color; every
 * constructor applies the tint.
 */
package co.fendavio.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

public class MySeekBar extends SeekBar
{
    public MySeekBar(Context context)
    {
        super(context);
        applyTint(context);
    }

    public MySeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTint(context);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTint(context);
    }

    private void applyTint(Context context)
    {
        // getThumb exists only from API 16, so older devices keep the default thumb color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getThumb().setColorFilter(ViewUtils.getFilter(context, R.color.primary_text));

        getProgressDrawable().setColorFilter(ViewUtils.getFilter(context, R.color.primary_text));
    }
}
