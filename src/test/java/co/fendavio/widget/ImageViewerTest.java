/*
 * Robolectric tests of the image viewer, driven by synthetic touch events. The first test writes
 * an SMS thread and an MMS with one PNG part through the content resolver. It opens that
 * conversation, taps an image found in a row's attachment widget, and checks the intent recorded
 * for ImageViewActivity. The second test opens the viewer with a 200 by 100 bitmap and reads
 * scale, image width and touch matrix through TouchImageView's static accessors. The helpers run
 * the paused main looper afterwards, so posted work is done before any assertion.
 */
package co.fendavio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.fendavio.AppStart;
import co.fendavio.R;
import co.fendavio.testing.ConversationScreen;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.ImageViewActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stickerstandin.StickerServer;

/**
 * Job 17: a tap on an image part of a message opens ImageViewActivity, whose image zooms on a
 * double tap, and pans within its edges.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void tapOnAnImageInAMessageOpensTheViewerWithIt() throws Exception {
        // The returned server must be stopped whatever happens, hence the finally block.
        StickerServer server = AppStart.preparePhone();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            long now = System.currentTimeMillis();
            // The SMS, dated a minute earlier, creates the thread that the MMS then joins.
            long threadId = ConversationScreen.threadOf(PhoneStandIns.addSms("5550100", "look", now - 60000, 1));
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            // MMS dates are stored in seconds, SMS dates in milliseconds.
            values.put("date", now / 1000);
            values.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
            values.put("m_type", 132);
            Uri mms = resolver.insert(Telephony.Mms.CONTENT_URI, values);
            values.clear();
            values.put("ct", "image/png");
            // The URI of this part is the one the viewer must receive.
            Uri part = resolver.insert(Uri.withAppendedPath(mms, "part"), values);
            values.clear();
            values.put("address", "5550100");
            values.put("type", 137);
            resolver.insert(Uri.withAppendedPath(mms, "addr"), values);

            ConversationDetailFragment fragment = ConversationScreen.open(threadId);
            AppStart.settle(1000);
            ImageView image = null;
            // Rows are searched in order, and the search stops after the first row that holds an
            // image part; within that row the last ImageView wins. If none is found, image stays
            // null and the next call fails the test.
            for (int i = 0; image == null && i < fragment.listView.getChildCount(); i++) {
                View row = fragment.listView.getChildAt(i);
                ViewGroup parts = (ViewGroup) row.findViewById(R.id.attachmentWidget);
                for (int j = 0; parts != null && j < parts.getChildCount(); j++) {
                    if (parts.getChildAt(j) instanceof ImageView) {
                        image = (ImageView) parts.getChildAt(j);
                    }
                }
            }
            int[] at = new int[2];
            image.getLocationOnScreen(at);
            View window = fragment.getActivity().getWindow().getDecorView();
            long t = SystemClock.uptimeMillis();
            // The events go to the decor view, so normal dispatch routes them down to the image. A
            // down and an up 80 ms apart, 2 px inside its top-left corner, make a tap.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));

            // Robolectric records the started intent instead of launching the activity, so its
            // extras can be read here.
            Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(part.toString(), started.getStringExtra("ImageView:ImageUri"));
            assertEquals("image/png", started.getStringExtra("ImageView:ImageType"));
            ConversationScreen.close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void doubleTapZoomsToMaxAndBackAndDragStopsAtTheEdges() throws Exception {
        TouchImageView view = openViewer();
        float fitted = TouchImageView.getImageWidth(view);
        // The bitmap is first fitted to the view's width, to within a pixel.
        assertEquals(view.getWidth(), fitted, 1f);

        doubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // Scale is normalized, with the fitted size as the minimum; one double tap goes straight
        // to the maximum.
        assertEquals(TouchImageView.getMaxScale(view), TouchImageView.getNormalizedScale(view), 0.001f);
        assertEquals(fitted * TouchImageView.getMaxScale(view), TouchImageView.getImageWidth(view), 1f);

        // Dragged far to the right, the image's left edge stops at the view's left edge.
        drag(view, 10, 5000);
        assertEquals(0f, translationX(view), 1f);
        // Dragged left, the translation stops at view width minus image width; for a 400 px view
        // showing an 800 px image, that is -400.
        drag(view, 5000, 10);
        assertEquals(view.getWidth() - TouchImageView.getImageWidth(view), translationX(view), 1f);

        doubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(TouchImageView.getMinScale(view), TouchImageView.getNormalizedScale(view), 0.001f);
        // At the fitted size the image does not move sideways.
        drag(view, 10, 300);
        // The image width equals the view width here, so both limits are 0.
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
        // Fills the 3 by 3 matrix row by row; MTRANS_X is the horizontal translation.
        float[] values = new float[9];
        TouchImageView.getTouchMatrix(view).getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static void doubleTap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap starts 150 ms after the first, so the pair reads as one double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // The zoom animates over 500 ms of wall-clock time.
        long end = System.currentTimeMillis() + 700;
        // Looper idling alternates with real sleeps, which moves both the scheduler clock and
        // wall-clock time, so each animation frame sees time pass.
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
        // Five equal MOVE steps: from 10 to 5000, each step adds 998 px.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        idle(2000);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
