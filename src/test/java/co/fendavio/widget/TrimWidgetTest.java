package co.fendavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import co.fendavio.ui.dialog.VideoTooLargeDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Jobs 15 and 16: a video too large to send even at the lowest bitrates gets the trim widget,
 * whose window (the longest clip that fits) is dragged along the clip; its start and end are what
 * the compression is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimWidgetTest {

    @Test
    public void draggedWindowGivesStartAndEndWithinTheClipAndItsMaximum() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");

        // 300 KB for 2 minutes: trimmed at 48 + 140 kbit/s, 300*8000*0.95/188000 - 1 = 11 seconds.
        VideoTooLargeDialog dialog = new VideoTooLargeDialog(activity, Uri.fromFile(video), 300) {
            @Override public void onFailure(String message) { }
            @Override public void onSuccess(Uri uri) { }
        };
        idle(500);
        TrimWidget trim = dialog.trimWidget;
        assertEquals(0, trim.getStartTimeInSeconds());
        assertEquals(11, trim.getEndTimeInSeconds());
        assertTrue(trim.trimView.getWidth() < trim.getWidth());

        drag(trim, 5, 5 + trim.getWidth() / 2f);
        int start = trim.getStartTimeInSeconds();
        assertTrue(start > 40 && start < 70);
        assertEquals(start + 11, trim.getEndTimeInSeconds());

        // Past the end of the track the window stops with its end on the clip's end.
        drag(trim, 5, 5 + trim.getWidth() * 2f);
        assertEquals(109, trim.getStartTimeInSeconds());
        assertEquals(120, trim.getEndTimeInSeconds());
        drag(trim, trim.getWidth() * 2f, 0);
        assertEquals(0, trim.getStartTimeInSeconds());
        assertEquals(11, trim.getEndTimeInSeconds());
    }

    private static void drag(TrimWidget view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
