package co.fendavio.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Media files and URIs. The "short storage" is the app's directory for short-lived files
 * (recordings, re-encoded images, compressed videos, exported vCards, copies of message parts);
 * ShortStorageCleanup clears old files from it. URIs may be content:// or file:// URIs or a
 * plain file path.
 */
public class MediaUtils {

    private static final String SHORT_STORAGE_DIR = "short";

    /**
     * The short storage directory, created when missing, with a trailing separator so a file
     * name can be appended directly.
     */
    public static String getShortStorage(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, SHORT_STORAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getShortStoragePublicFromPrivate(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    public static Uri getShortStorageUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The file behind a file:// URI or a plain path; null for other URIs.
     */
    private static File asFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (uri.getScheme() == null && uri.getPath() != null && uri.getPath().startsWith("/")) {
            return new File(uri.getPath());
        }
        return null;
    }

    private static InputStream openStream(Context context, Uri uri) throws IOException {
        File file = asFile(uri);
        if (file != null) {
            return new FileInputStream(file);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (out != null) {
                out.write(buffer, 0, read);
            }
            total += read;
        }
        return total;
    }

    /**
     * Copies the content behind the URI into a new file of the short storage and returns that
     * file's URI, so the copy outlives the original (a message part that is about to be deleted).
     * A URI that is neither a stream nor a file (the text of a text item) comes back unchanged, as
     * does one that cannot be read.
     */
    public static Uri deepCopyUri(Context context, Uri uri) {
        File source = asFile(uri);
        boolean isStream = "content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme());
        if (!isStream && (source == null || !source.exists())) {
            return uri;
        }
        String name = uri.getLastPathSegment();
        File target = new File(getShortStorage(context) + System.currentTimeMillis() + "_"
                + (TextUtils.isEmpty(name) ? "part" : name.replace(File.separatorChar, '_')));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openStream(context, uri);
            out = new FileOutputStream(target);
            copy(in, out);
            return Uri.fromFile(target);
        } catch (IOException e) {
            target.delete();
            return uri;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Throws FileNotFoundException when there is nothing at the URI.
     */
    public static long sizeInBytes(Context context, Uri uri) throws IOException {
        File file = asFile(uri);
        if (file != null) {
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
            return file.length();
        }
        InputStream in = openStream(context, uri);
        try {
            return copy(in, null);
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] getMediaAsByteArray(Context context, Uri uri) throws IOException {
        InputStream in = openStream(context, uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    private static MediaMetadataRetriever retrieverFor(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = asFile(uri);
        if (file != null) {
            retriever.setDataSource(file.getAbsolutePath());
        } else {
            retriever.setDataSource(context, uri);
        }
        return retriever;
    }

    private static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Length of an audio or video in ms; 0 when it cannot be read.
     */
    public static long getMediaLength(Context context, Uri uri) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = retrieverFor(context, uri);
            return parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Width and height of a video as shown, that is after its rotation: {width, height}.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int[] getVideoWidthAndHeight(Context context, Uri uri) {
        int[] dimensions = new int[] { 0, 0 };
        MediaMetadataRetriever retriever = null;
        try {
            retriever = retrieverFor(context, uri);
            dimensions[0] = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            dimensions[1] = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                long rotation = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (rotation == 90 || rotation == 270) {
                    int width = dimensions[0];
                    dimensions[0] = dimensions[1];
                    dimensions[1] = width;
                }
            }
        } catch (RuntimeException e) {
            // unreadable: 0 x 0
        } finally {
            release(retriever);
        }
        return dimensions;
    }

    private static void release(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The provider's type for content:// URIs, else the type of the file extension; null when
     * unknown.
     */
    public static String getMediaMimeType(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (TextUtils.isEmpty(extension)) {
            String path = uri.getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            extension = dot < 0 ? null : path.substring(dot + 1);
        }
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Lets the gallery and other media apps see a newly written file.
     */
    public static void addMediaToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

    /**
     * The file path behind a URI: file URIs and plain paths directly, media store and picker
     * (document) URIs through the media store's data column. Null when there is no file path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromUri(Context context, Uri uri) {
        File file = asFile(uri);
        if (file != null) {
            return file.getAbsolutePath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id = ?", new String[] { split.length > 1 ? split[1] : "" });
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
