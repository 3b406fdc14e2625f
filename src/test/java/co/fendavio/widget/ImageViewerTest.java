package co.fendavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import co.fendavio.R;
import co.fendavio.model.ContentItems;
import co.fendavio.ui.activity.ImageViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17: a tap on an image part of a message opens ImageViewActivity, whose image zooms on a
 * double tap, and pans within its edges.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void tapOnImagePartOpensTheViewerWithThatImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentsWidget widget = new AttachmentsWidget(activity);
        activity.setContentView(widget);
        ContentItems items = new ContentItems();
        items.add("A picture");
        items.add("image/png", "file:///sdcard/picture.png");
        widget.setup(items, false, false);
        idle(100);

        View text = widget.getChildAt(0);
        View image = widget.getChildAt(1);
        int[] at = new int[2];
        text.getLocationOnScreen(at);
        assertFalse(widget.wantsClick(at[0] + 1, at[1] + 1));
        image.getLocationOnScreen(at);
        assertTrue(widget.wantsClick(at[0] + 1, at[1] + 1));
        assertTrue(image.isPressed());
        widget.clickUp();
        assertFalse(image.isPressed());

        widget.click(activity, at[0] + 1, at[1] + 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///sdcard/picture.png", started.getStringExtra("ImageView:ImageUri"));
        assertEquals("image/png", started.getStringExtra("ImageView:ImageType"));
    }

    @Test
    public void doubleTapZoomsToMaxAndBackAndDragStopsAtTheEdges() throws Exception {
        TouchImageView view = openViewer();
        float fitted = TouchImageView.getImageWidth(view);
        assertEquals(view.getWidth(), fitted, 1f);

        doubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(TouchImageView.getMaxScale(view), TouchImageView.getNormalizedScale(view), 0.001f);
        assertEquals(fitted * TouchImageView.getMaxScale(view), TouchImageView.getImageWidth(view), 1f);

        // Dragged far to the right, the image's left edge stops at the view's left edge.
        drag(view, 10, 5000);
        assertEquals(0f, translationX(view), 1f);
        drag(view, 5000, 10);
        assertEquals(view.getWidth() - TouchImageView.getImageWidth(view), translationX(view), 1f);

        doubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(TouchImageView.getMinScale(view), TouchImageView.getNormalizedScale(view), 0.001f);
        // At the fitted size the image does not move sideways.
        drag(view, 10, 300);
        assertEquals(0f, translationX(view), 1f);
    }

    private TouchImageView openViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.putExtras(ImageViewActivity.getExtras(null, "image/png"));
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        TouchImageView view = (TouchImageView) activity.findViewById(R.id.image_view);
        // What the image loader hands the view.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        idle(100);
        return view;
    }

    private static float translationX(TouchImageView view) {
        float[] values = new float[9];
        TouchImageView.getTouchMatrix(view).getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static void doubleTap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // The zoom animates over 500 ms of wall-clock time.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
        idle(1000);
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        idle(2000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
