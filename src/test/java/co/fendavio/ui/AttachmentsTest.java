/*
 * Exercises the conversation screen's attachment dialog under Robolectric. Each test taps the
 * attach button and a tile, answers the activity started for a result, and reads back what
 * ConversationDetailFragment holds in its compose area. Two shadows replace what can't run here:
 * Ffmpeg captures the load and execute handlers and the command, so the test answers for FFmpeg,
 * while Microphone writes Microphone.sound bytes into the recording on start and makes stop throw
 * when that is zero. @Before grants permissions, clears drafts and resets the shadows' static
 * state before opening olderThread; @After clears the compose area.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.fendavio.R;
import co.fendavio.model.ContentItems;
import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.services.AudioService;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.MediaUtils;
import co.fendavio.widget.AttachmentsWidget;
import co.fendavio.widget.TrimWidget;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 11, 15 and 16: the conversation's attachment dialog, what the phone returns for each tile
 * landing in the compose area, and audio or video over the MMS size (300 KB) compressed and
 * trimmed with FFmpeg before it is attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AttachmentsTest.Ffmpeg.class, AttachmentsTest.Microphone.class})
public class AttachmentsTest extends ScreenTestBase {

    /** FFmpeg's engine, whose binary can't run here: the test answers for it through the library's callbacks. */
    @Implements(FFmpeg.class)
    public static class Ffmpeg {
        /**
         * Static because Robolectric makes shadow instances itself. The test calls onSuccess on
         * this handler to let the app go on to execute.
         */
        static FFmpegLoadBinaryResponseHandler loading;
        /**
         * Arguments of the last execute call; the trim test checks the first six and takes the
         * last one as the output path.
         */
        static String[] command;
        static FFmpegExecuteResponseHandler running;

        @Implementation
        protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
            // Only stores the handler, so the app waits until the test reports the load.
            loading = handler;
        }

        @Implementation
        protected void execute(String[] cmd, FFmpegExecuteResponseHandler handler) {
            // Records the call instead of running anything; success and finish reach the app only
            // when the test calls them on running.
            command = cmd;
            running = handler;
        }
    }

    /**
     * The phone's microphone: the recording has sound (so many bytes) in its file once it starts; with none,
     * stop fails, as on the phone.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Bytes written into the recording at start; 0 makes stop throw, so each test picks
         * success or failure.
         */
        static int sound;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // super.start runs first, then the app's output path is filled, so the file length
            // equals sound.
            file(getOutputPath(), sound);
        }

        @Implementation
        @Override
        protected void stop() {
            // The check comes before super.stop, so a silent recording never reaches the shadow's
            // stopped state.
            if (sound == 0) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    private FragmentHostActivity host;
    private ConversationDetailFragment screen;

    @Before
    public void openConversation() {
        // Permissions and the camera feature are set up front, so each tile starts its activity
        // with no permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // the app's store outlives a test: no draft of another test's conversation is restored
        app.getContentResolver().delete(DraftMessageColumns.CONTENT_URI, null, null);
        // Shadow fields are static and outlive a test, so nulling the handlers and restoring 2000
        // bytes of sound keeps one test's state out of the next.
        Ffmpeg.loading = null;
        Ffmpeg.running = null;
        Microphone.sound = 2000;
        // Opens the conversation for olderThread, inherited from ScreenTestBase.
        host = host(FragmentHostActivity.getIntent(app, "Conversation", ConversationDetailFragment.class,
                ConversationDetailFragment.getExtras(olderThread)));
        screen = (ConversationDetailFragment) hosted(host);
    }

    @After
    public void clearComposeArea() {
        // Runs after every test, even one that failed midway, so its attachments are cleared
        // before the next test opens the conversation.
        ConversationDetailFragment.clearAttachmentsFor(screen, true);
    }

    // Writes zero bytes of the given length and wraps any IO error in AssertionError, so callers,
    // including the Microphone shadow, need no throws clause.
    private static File file(String path, int bytes) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(new byte[bytes]);
            out.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new File(path);
    }

    /** Taps the attach button, then the tile; returns what the tile started for its result. */
    private ShadowActivity.IntentForResult tap(int tile) throws Exception {
        // Clicks the tile in the latest dialog, then idles until the host has recorded an activity
        // started for a result, since the tile may start it later; getNext removes that entry from
        // the shadow's queue.
        host.findViewById(R.id.fragment_conversation_detail_attachButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(tile).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult started, Intent result) {
        // Delivers RESULT_OK and the given data for the intent that was started, as the picker or
        // camera would.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private String attached(int i, String type) {
        // Asserts the type at index i and returns its URI string, so each call also checks the
        // order of the compose area.
        ContentItems items = ConversationDetailFragment.getAttachments(screen);
        assertEquals(type, items.get(i).attachmentType);
        return items.get(i).attachmentUri;
    }

    @Test
    public void photoRecordedVideoAndContactCardAreAttached() throws Exception {
        ShadowActivity.IntentForResult pick = tap(R.id.attachment_photo_select);
        // The photo tile asks for any image type; the 5000-byte file is under the MMS size, so its
        // own URI is attached unchanged.
        assertEquals("image/*", pick.intent.getType());
        File photo = file(MediaUtils.getShortStorage(app) + "beach.jpg", 5000);
        answer(pick, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo).toString(), attached(0, "image/jpeg"));

        // the camera (its stand-in) records into the file the app names and returns it
        ShadowActivity.IntentForResult record = tap(R.id.attachment_video_take);
        Activity camera = Robolectric.buildActivity(VideoCaptureActivity.class, record.intent).setup().get();
        answer(record, shadowOf(camera).getResultIntent());
        // The expected URI is built from the filename the app put in the camera intent, so the app
        // must attach the file it asked the camera to write.
        String video = record.intent.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
        assertEquals(Uri.fromFile(new File(video)).toString(), attached(1, "video/mp4"));

        // a contact picked on the app's own create screen comes back as a vCard file
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        ShadowActivity.IntentForResult contact = tap(R.id.attachment_contact_select);
        FragmentHostActivity create = host(contact.intent);
        ListView contacts = (ListView) create.findViewById(R.id.contactList);
        ((EditText) create.findViewById(R.id.recipientInput)).setText("Ada");
        idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contactRowView).performClick();
        create.findViewById(R.id.recipientPickButton).performClick();
        answer(contact, shadowOf(create).getResultIntent());
        // Reads the attached vCard back through MediaUtils and checks the full name and number;
        // the card text is the failure message.
        String card = new String(MediaUtils.getMediaAsByteArray(app, Uri.parse(attached(2, "text/x-vCard"))));
        assertTrue(card, card.contains("FN:Ada Lovelace") && card.contains("5550111"));
    }

    private void pushToTalk() {
        host.findViewById(R.id.fragment_conversation_detail_attachButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.attachment_audio_take).performClick();
        View talk = ShadowDialog.getLatestDialog().findViewById(R.id.record_animate);
        // Both events share the down time, and the up event comes 3000 ms later: a three-second
        // press.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePhotoIsScaledToAtMost2000Pixels() throws Exception {
        // a panorama over the MMS size is attached as a copy halved until both sides are at most 2000
        File photo = new File(MediaUtils.getShortStorage(app) + "panorama.jpg");
        // With 8000 × 1000, halving gives 4000 × 500 and then 2000 × 250, the first size with both
        // sides at most 2000, so the width must come out as 2000.
        BufferedImage image = new BufferedImage(8000, 1000, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8000; x++) {
            for (int y = 0; y < 1000; y++) image.setRGB(x, y, x * y * 7919);
        }
        ImageIO.write(image, "jpg", photo);
        answer(tap(R.id.attachment_photo_select), new Intent().setData(Uri.fromFile(photo)));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the bounds of the attached copy, not its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(attached(0, "image/jpg")).getPath(), size);
        assertEquals(2000, size.outWidth);
    }

    @Test
    public void videoFromAProviderWithNoFileForItIsAttachedByItsUri() throws Exception {
        Uri cloud = Uri.parse("content://cloud.gallery/video/7");
        // The provider serves 5000 bytes for a content URI with no file behind it, so the app must
        // keep the content URI itself.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(cloud, () -> new ByteArrayInputStream(new byte[5000]));
        answer(tap(R.id.attachment_video_select), new Intent().setData(cloud));
        assertEquals(cloud.toString(), attached(0, "video/*"));
    }

    @Test
    public void pushToTalkRecordingIsAttachedAndPlays() throws Exception {
        // A press that records nothing attaches nothing.
        Microphone.sound = 0;
        pushToTalk();
        assertEquals(0, ConversationDetailFragment.getAttachments(screen).size());

        Microphone.sound = 2000;
        pushToTalk();
        // The second press, with 2000 bytes of sound, gives one audio/amr attachment whose file
        // holds exactly what the Microphone shadow wrote.
        String clip = attached(0, "audio/amr");
        assertEquals(2000, new File(clip).length());

        // Gives the clip a 3000 ms duration so ShadowMediaPlayer can prepare it; clicking the
        // first compose tile must then start playback through AudioService.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AttachmentsWidget compose = (AttachmentsWidget) host.findViewById(R.id.fragment_conversation_detail_attachOverlay);
        compose.getChildAt(0).performClick();
        assertTrue(AudioService.isUriPlaying(clip));
        // Stops playback so it does not carry into the next test.
        AudioService.stop();
    }

    /**
     * Picks a two-minute clip of 400 KB: the too-large dialog opens instead. The trim window (the longest clip
     * that fits) is dragged a quarter on and compression asked for; FFmpeg gets the window and its output is
     * attached.
     */
    private void tooLargeIsTrimmedAndAttached(int tile, int trimId, String name, String seconds, String type)
            throws Exception {
        String clip = MediaUtils.getShortStorage(app) + name;
        // 400000 bytes over 120000 ms is above the 300 KB MMS size, so the pick must open the trim
        // dialog and attach nothing.
        ShadowMediaMetadataRetriever.addMetadata(file(clip, 400000).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        answer(tap(tile), new Intent().setData(Uri.fromFile(new File(clip))));
        assertEquals(0, ConversationDetailFragment.getAttachments(screen).size());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TrimWidget trim = (TrimWidget) dialog.findViewById(trimId);
        // Waits for layout, since the drag points below come from the widget's width and height.
        idleUntil(() -> trim.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Drags from x 5 to a quarter of the width further on, at mid-height, moving the window
        // forward; its length must stay 11 s for video or 45 s for audio.
        float x = 5 + trim.getWidth() / 4f, y = trim.getHeight() / 2f;
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        int start = trim.getStartTimeInSeconds();
        assertTrue(start > 0);
        // Compared as a string because it must equal the -t argument that FFmpeg gets below.
        assertEquals(seconds, Integer.toString(trim.getEndTimeInSeconds() - start));

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Ffmpeg.loading.onSuccess();
        List<String> command = Arrays.asList(Ffmpeg.command);
        // The command must seek to the window's start, read the picked clip and limit length to
        // the window; beyond these six, only the last argument is used.
        assertEquals(Arrays.asList("-ss", Integer.toString(start), "-i", clip, "-t", seconds), command.subList(0, 6));
        // FFmpeg writes the output file, reports success and finishes
        String output = command.get(command.size() - 1);
        // 250000 bytes, under the MMS size, are written where FFmpeg would write them, and then
        // success and finish are reported in that order.
        file(output, 250000);
        Ffmpeg.running.onSuccess("video:0kB audio:244kB");
        Ffmpeg.running.onFinish();
        // After onFinish, the output file, not the picked clip, must be the first attachment, with
        // the tile's type.
        assertEquals(Uri.fromFile(new File(output)).toString(), attached(0, type));
    }

    @Test
    public void videoTooLargeIsCompressedTrimmedAndAttached() throws Exception {
        tooLargeIsTrimmedAndAttached(R.id.attachment_video_select, R.id.trim_controls, "party.mp4", "11", "video/mp4");
    }

    @Test
    public void audioTooLargeIsCompressedTrimmedAndAttached() throws Exception {
        tooLargeIsTrimmedAndAttached(R.id.attachment_audio_select, R.id.trim_widget, "song.mp3", "45", "audio/aac");
    }
}
