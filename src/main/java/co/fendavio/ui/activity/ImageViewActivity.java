/*
 * Full-screen viewer for a single image URI and type passed under the getExtras keys, with save,
 * share and add-to-gallery actions. onCreate reads both values, loads the URI into a zoomable view
 * through Ion, and hands the three buttons to listener classes. The static ...For accessors and
 * setPendingSave let those listeners and callbacks reach private state and methods. saveImage
 * downloads the URI into a new file in the public Pictures directory and passes the result to
 * ImageViewSaveCallback with a save mode and MIME type. shareFile sends a file through a chooser,
 * and addToGallery registers a path with the media store.
 */
package co.fendavio.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.fendavio.R;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.PermissionUtils;
import co.fendavio.widget.TouchImageView;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ImageViewCloseListener;
import unnamed.ImageViewLoadCallback;
import unnamed.ImageViewSaveCallback;
import unnamed.ImageViewSaveListener;
import unnamed.ImageViewSaveWithPermissionListener;

public class ImageViewActivity extends BaseActivity {

    public static String getImageUri(ImageViewActivity imageViewActivity) {
        return imageViewActivity.imageUri;
    }

    public static void shareFileFor(ImageViewActivity imageViewActivity, File file, String contentType) {
        imageViewActivity.shareFile(file, contentType);
    }

    public static void addToGalleryFor(ImageViewActivity imageViewActivity, String path, String contentType) {
        imageViewActivity.addToGallery(path, contentType);
    }

    public static void saveImageFor(ImageViewActivity imageViewActivity, String uri, String contentType, int saveMode) {
        imageViewActivity.saveImage(uri, contentType, saveMode);
    }

    /**
     * Decides whether the retry after a storage-permission grant uses save mode 0 or 1; it is set
     * from outside through setPendingSave.
     */
    private boolean pendingSave = false;
    /**
     * Returns the value it sets so callers can use the call inside an expression.
     */
    public static boolean setPendingSave(ImageViewActivity imageViewActivity, boolean pending) {
        imageViewActivity.pendingSave = pending;
        return pending;
    }

    public static String getImageType(ImageViewActivity imageViewActivity) {
        return imageViewActivity.imageType;
    }


    private static final String IMAGE_URI_KEY = "ImageView:ImageUri";
    private static final String IMAGE_TYPE_KEY = "ImageView:ImageType";

    TouchImageView imageView;
    ImageView saveButton;
    ImageView shareButton;
    ImageView galleryButton;
    public ProgressBar progressBar;

    private String imageUri;
    private String imageType;

    public static Bundle getExtras(String uri, String type) {
        Bundle bundle = new Bundle();
        // Blank values are left out, and onCreate then reads a missing key as null.
        if (!TextUtils.isEmpty(uri)) {
            bundle.putString(IMAGE_URI_KEY, uri);
        }

        if (!TextUtils.isEmpty(type)) {
            bundle.putString(IMAGE_TYPE_KEY, type);
        }

        return bundle;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes before inflating any
        // layout, and return stops the rest of setup.
        if (extras == null) {
            finish();
            return;
        }

        imageUri = extras.getString(IMAGE_URI_KEY, null);
        imageType = extras.getString(IMAGE_TYPE_KEY, null);

        setContentView(R.layout.activity_image_view);

        imageView = (TouchImageView) findViewById(R.id.image_view);
        saveButton = (ImageView) findViewById(R.id.save_image);
        shareButton = (ImageView) findViewById(R.id.share_image);
        galleryButton = (ImageView) findViewById(R.id.add_to_gallery);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        saveButton.setOnClickListener(new ImageViewCloseListener(this));
        shareButton.setOnClickListener(new ImageViewSaveListener(this));
        galleryButton.setOnClickListener(new ImageViewSaveWithPermissionListener(this));

        // An empty URI skips loading and leaves the view blank, but the buttons are still wired.
        if (!TextUtils.isEmpty(imageUri)) {
            Ion.with(imageView)
               .deepZoom()
               .load(imageUri)
               .setCallback(new ImageViewLoadCallback(this));
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After the storage permission request (RESULT_STORAGE_PERMISSIONS) is granted, the save
        // is retried, with mode 0 when pendingSave is set and 1 otherwise.
        if (requestCode == PermissionUtils.RESULT_STORAGE_PERMISSIONS) {
            // The save is retried only when storage access is now held and there is a URI to save.
            if (PermissionUtils.hasStoragePermission(this) && !TextUtils.isEmpty(imageUri)) {
                if (this.pendingSave) {
                    saveImage(imageUri, imageType, 0);
                } else {
                    saveImage(imageUri, imageType, 1);
                }
            }
        }
    }

    @Override public void onResume() {
        screenHit(R.string.analytics_image_view_screen);
        super.onResume();
    }

    private void shareFile(File file, String contentType) {

        Uri fileUri = Uri.fromFile(file);

        // share intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType(contentType);

        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_file_to)));
    }

    private void saveImage(String uri, String contentType, int saveMode) {

        // The yyyyMMdd_HHmmss stamp keeps names ordered by time, and createTempFile adds its own
        // unique digits between this prefix and the extension, so two saves in the same second do
        // not collide.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMAGE_" + timestamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            String mime = "";
            if (contentType.endsWith("*")) {
                try {
                    mime = MediaUtils.getMediaMimeType(this, Uri.parse(uri));
                } catch (Exception e) { }
            } else {
                mime = contentType;
            }

            String extension = ".jpg";
            // Only types ending in png keep their type; anything else, including an empty lookup
            // result, becomes image/jpg with .jpg. For example, image/gif is saved as .jpg and
            // labelled image/jpg.
            if (mime.endsWith("png")) {
                extension = ".png";
            } else {
                mime = "image/jpg"; // default
            }

            // The target file is created before the download starts, so a missing or unwritable
            // Pictures directory fails here and reaches the catch.
            File image = File.createTempFile(imageFileName, extension, storageDir);

            Builders.Any.B loader = Ion.with(this).load(uri);
            // The write is asynchronous; its success or failure goes to ImageViewSaveCallback, not
            // to this try block.
            loader.write(image).setCallback(new ImageViewSaveCallback(this, saveMode, mime));

        } catch (Exception e) {
            showMessageDialog(getString(R.string.save_image), getString(R.string.failed_to_save_image));
            android.util.Log.e("ImageViewActivity", "Failed to write file.", e);
        }
    }


    private void addToGallery(String filePath, String mimeType) {

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
            // 1000.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The success dialog shows only if the insert returned without throwing.
            showMessageDialog(getString(R.string.save_image), getString(R.string.added_to_gallery));
        } catch (Exception e) {
            Crashlytics.logException(e);
            showMessageDialog(getString(R.string.save_image), getString(R.string.failed_to_save_image));
        }
    }
}
