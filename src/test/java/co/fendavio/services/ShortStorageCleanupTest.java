/*
 * Checks the ShortStorageCleanup receiver against three files in short storage: one two days old
 * and unused, one a minute old, and one two days old that a draft row still points at. After
 * onReceive the test polls, because the cleanup runs on another thread, and then expects only the
 * old unused file to be gone.
 */
package co.fendavio.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import co.fendavio.provider.draftmessage.DraftMessageContentValues;
import co.fendavio.testing.AppStore;
import co.fendavio.util.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cleanup alarm clears old files from the short storage, and keeps what a message still uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortStorageCleanupTest {

    private static File file(String dir, String name, long ageMs) throws Exception {
        // Joins dir and name with no separator, so getShortStorage must end with one; the
        // modification time is set back by ageMs.
        File f = new File(dir + name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    @Test
    public void oldUnusedFilesAreDeleted() throws Exception {
        AppStore.reset();
        Application app = RuntimeEnvironment.getApplication();
        String dir = MediaUtils.getShortStorage(app);
        long twoDays = 2L * 24 * 60 * 60 * 1000;
        File old = file(dir, "old.jpg", twoDays);
        File fresh = file(dir, "fresh.amr", 60 * 1000);
        File inDraft = file(dir, "draft.jpg", twoDays);
        long now = System.currentTimeMillis();
        // The draft refers to inDraft by its file URI, the same form Uri.fromFile gives, which
        // must keep the file despite its age.
        new DraftMessageContentValues().putThreadId(5).putStitchId(now).putCreateTimestamp(now).putUpdateTimestamp(now)
                .putMessageAttachmentType("image/jpeg").putMessageAttachmentUri(Uri.fromFile(inDraft).toString())
                .insert(app.getContentResolver());

        new ShortStorageCleanup().onReceive(app, new Intent(app, ShortStorageCleanup.class));

        // the work runs on its own thread
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(inDraft.exists());
    }
}
