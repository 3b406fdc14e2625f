/*
 * Display helpers: a relative date label for lists, plus colour, drawable and tint lookups that
 * use the resource API matching the running Android version.
 */
package co.fendavio.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import co.fendavio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewUtils {
    /**
     * Uses the first rule that matches the elapsed time. Under a minute gives the now string,
     * including future dates, whose difference is negative. Under a day on the same weekday gives
     * the clock time, and under two days gives the weekday plus a part-of-day phrase. Under three
     * days gives the weekday alone, and older dates show M/d/yyyy. Formats follow the default
     * locale.
     */
    public static String getDisplayDate(Date date, Context context){
        String dateString = "";

        if(date == null) return dateString;

        SimpleDateFormat dayFormat = new SimpleDateFormat("E");
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat("h:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");

        long timeSinceDate = (new Date()).getTime() - date.getTime();

        Calendar now = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();

        dateCalendar.setTime(date);

        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int dateDayOfWeek = dateCalendar.get(Calendar.DAY_OF_WEEK);

        if(timeSinceDate < TimesUtil.ONE_MINUTE){
            dateString = context.getString(R.string.now);
        }
        else if (timeSinceDate < TimesUtil.ONE_DAY && currentDayOfWeek == dateDayOfWeek) {
            dateString = dayTimeFormat.format(date);
        }
        else if (timeSinceDate < TimesUtil.ONE_DAY * 2) {
            int hour = dateCalendar.get(Calendar.HOUR_OF_DAY);

            // Hours 0-11, 12-16 and 17-23 pick the three phrases; a date at 15:00 yields its short
            // weekday followed by the this_afternoon string.
            if(hour < 12)
                dateString = dayFormat.format(date) + " " + context.getString(R.string.today);
            else if(hour < 17)
                dateString = dayFormat.format(date) + " " + context.getString(R.string.this_afternoon);
            else
                dateString = dayFormat.format(date) + " " + context.getString(R.string.this_evening);
        }
        else if(timeSinceDate < TimesUtil.ONE_DAY * 3){
            dateString = dayFormat.format(date);
        }
        else
            dateString = dateFormat.format(date);

        return dateString;
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context c, @ColorRes int resId){
        // The overload taking a theme exists only from Marshmallow; passing null applies no theme.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            return c.getResources().getColor(resId, null);
        else
            return c.getResources().getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context c, @DrawableRes int resId){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            return c.getResources().getDrawable(resId, null);
        else
            return c.getResources().getDrawable(resId);
    }

    public static PorterDuffColorFilter getFilter(Context c, @ColorRes int color){
        // SRC_IN keeps each pixel's alpha and replaces its colour, tinting the whole shape one
        // colour.
        return new PorterDuffColorFilter(getColor(c, color), PorterDuff.Mode.SRC_IN);
    }

    public static PorterDuffColorFilter getFilter(@ColorInt int color){
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
