/*
 * Runs in three steps: lists the short storage folder, collects the file paths that rows of three
 * message tables still point at into one set, and deletes each regular file that is both older
 * than the cutoff and absent from that set.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.ostmessage.OstMessageColumns;
import co.fendavio.services.ShortStorageCleanup;
import co.fendavio.util.MediaUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * ShortStorageCleanup's work: deletes the files of the short storage that are older than a day,
 * except those that a pending message, a draft or an onboarding message still points at.
 */
public class CleanupRunnable implements Runnable {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    static final long MAX_AGE_MS = 24L * 60 * 60 * 1000;

    final ShortStorageCleanup receiver;
    final Context context;

    public CleanupRunnable(ShortStorageCleanup receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        File dir = new File(MediaUtils.getShortStorage(context));
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable; in that case, or when it
        // is empty, no table is queried.
        if (files == null || files.length == 0) {
            return;
        }

        Set<String> inUse = new HashSet<String>();
        addPaths(inUse, MessageColumns.CONTENT_URI, MessageColumns.ATTACHMENT_URI);
        addPaths(inUse, DraftMessageColumns.CONTENT_URI, DraftMessageColumns.ATTACHMENT_URI);
        addPaths(inUse, OstMessageColumns.CONTENT_URI, OstMessageColumns.ATTACHMENT_URI);

        // The comparison below is strict, so a file modified exactly at the cutoff is kept.
        long oldest = System.currentTimeMillis() - MAX_AGE_MS;
        for (File file : files) {
            // Paths are matched as absolute strings, so a stored path counts only if it resolves
            // to the same string as the file's; directories are never deleted.
            if (file.isFile() && file.lastModified() < oldest && !inUse.contains(file.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    private void addPaths(Set<String> paths, Uri table, String column) {
        // Only non-null values of the one column are read.
        Cursor cursor = context.getContentResolver().query(table, new String[] { column }, column + " IS NOT NULL", null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Uri uri = Uri.parse(cursor.getString(0));
                // Only file: URIs and scheme-less paths are collected; a value with another
                // scheme, such as content:, adds nothing to the set.
                if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                    if (uri.getPath() != null) {
                        paths.add(new File(uri.getPath()).getAbsolutePath());
                    }
                }
            }
        } finally {
            // The cursor is closed even if parsing a row throws.
            cursor.close();
        }
    }
}
