/*
 * Shows the attachment picker and starts the activities behind it: camera photo, video capture,
 * audio recording, and picking an image, video, audio file or contact. The dialog wires each tile
 * to a listener class that gets this dialog, the fragment and the shared
 * AttachmentDialog.AttachmentPath. The static helpers check permissions, create the output file
 * and call fragment.startActivityForResult with one of the request codes declared here. After a
 * permission prompt, permissionsRequestedResult is called with the same request code and replays
 * the action. The capture helpers write the file path into AttachmentPath before the camera
 * starts, so the caller can find the file later.
 */
package co.fendavio.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.debugger.Log;
import co.fendavio.model.BaseConversation;
import co.fendavio.util.PermissionUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AddContactClickListener;
import unnamed.AttachmentAudioClickListener;
import unnamed.AttachmentCameraClickListener;
import unnamed.AttachmentDialogCallback;
import unnamed.AttachmentVideoClickListener;
import unnamed.SelectPhotoClickListener;
import unnamed.SelectVideoClickListener;
import unnamed.SelectAudioClickListener;

public class AttachmentDialog {
    /**
     * The request codes 100 to 106 serve both as activity result codes and as the codes
     * permissionsRequestedResult sends on. They must stay distinct from each other and from
     * PermissionUtils.RESULT_PHONE_PERMISSIONS, which permissionsRequestedResult handles
     * separately.
     */
    public final static int TAKE_PHOTO = 100;
    public final static int TAKE_VIDEO = 101;
    public final static int TAKE_AUDIO = 102;
    public final static int SELECT_PHOTO = 103;
    public final static int SELECT_VIDEO = 104;
    public final static int SELECT_AUDIO = 105;
    public final static int SELECT_CONTACT = 106;

    /**
     * attachmentPath is shared with the capture listeners and filled in when a photo or video file
     * is created.
     */
    public AttachmentDialog(final Fragment fragment, final Context context, final AttachmentDialog.AttachmentPath attachmentPath) {
        final View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_attachment_dialog, null);

        View photoTake = contentView.findViewById(R.id.attachment_photo_take);
        View photoSelect = contentView.findViewById(R.id.attachment_photo_select);
        View videoTake = contentView.findViewById(R.id.attachment_video_take);
        View videoSelect = contentView.findViewById(R.id.attachment_video_select);
        View audioTake = contentView.findViewById(R.id.attachment_audio_take);
        View audioSelect = contentView.findViewById(R.id.attachment_audio_select);
        View contactSelect = contentView.findViewById(R.id.attachment_contact_select);

        // autoDismiss(false) leaves closing to the listeners and to AttachmentDialogCallback,
        // which gets the contact tile view.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                .title(R.string.send_media)
                .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .neutralColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .negativeColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .neutralText(R.string.more)
                .autoDismiss(false)
                .callback(new AttachmentDialogCallback(this, contactSelect)).build();

        PackageManager packageManager = context.getPackageManager();
        // Without a camera, the two capture tiles are dimmed and get no listener, so tapping them
        // does nothing. Audio and the pickers are always wired.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            photoTake.setAlpha(0.5f);
            videoTake.setAlpha(0.5f);
        } else {
            photoTake.setOnClickListener(new AttachmentCameraClickListener(this, fragment, context, packageManager, attachmentPath, dialog));
            videoTake.setOnClickListener(new AttachmentVideoClickListener(this, fragment, context, attachmentPath, dialog));
        }

        audioTake.setOnClickListener(new AttachmentAudioClickListener(this, fragment, context, attachmentPath, dialog));
        photoSelect.setOnClickListener(new SelectPhotoClickListener(this, fragment, context, dialog));
        videoSelect.setOnClickListener(new SelectVideoClickListener(this, fragment, context, dialog));
        audioSelect.setOnClickListener(new SelectAudioClickListener(this, fragment, context, dialog));
        contactSelect.setOnClickListener(new AddContactClickListener(this, dialog, context, fragment));

        // The dialog is shown only after every listener is attached.
        dialog.show();
    }

    /**
     * Opens the system picker for SELECT_PHOTO, SELECT_VIDEO or SELECT_AUDIO. Nothing happens
     * without storage permission or for any other code: SELECT_CONTACT, for example, reaches the
     * return below. The picked item comes back to the fragment under the same requestCode.
     */
    public static void openFile(Context context, Fragment fragment, int requestCode) {
        String type = null;
        if (PermissionUtils.hasStoragePermission(context)) {
            if (requestCode == SELECT_PHOTO) {
                OstApplication.sendEvent(context, R.string.category_media, R.string.action_attach_photo, 0, 0);
                type = "image/*";
            } else if (requestCode == SELECT_VIDEO) {
                OstApplication.sendEvent(context, R.string.category_media, R.string.action_attach_video, 0, 0);
                type = "video/*";
            } else if (requestCode == SELECT_AUDIO) {
                OstApplication.sendEvent(context, R.string.category_media, R.string.action_attach_audio, 0, 0);
                type = "audio/*";
            } else {
                return;
            }

            // From KitKat on, the storage access picker is limited to openable documents of the
            // MIME type. Older versions pick from the matching MediaStore collection through a
            // chooser.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Intent selectIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                selectIntent.addCategory(Intent.CATEGORY_OPENABLE);
                selectIntent.setType(type);

                fragment.startActivityForResult(selectIntent, requestCode);
            } else {
                Uri uri = null;
                if (requestCode == SELECT_PHOTO) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (requestCode == SELECT_VIDEO) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (requestCode == SELECT_AUDIO) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                Intent selectIntent = new Intent(Intent.ACTION_PICK, uri);
                selectIntent.setType(type);

                fragment.startActivityForResult(Intent.createChooser(selectIntent, "Select File"),
                        requestCode);
            }
        }
    }

    /**
     * Starts the camera app with an output file. It returns early when CAMERA or
     * WRITE_EXTERNAL_STORAGE is not granted, and it also starts nothing when no file could be
     * created or no app handles ACTION_IMAGE_CAPTURE.
     */
    public static void photoTake(final PackageManager packageManager, final Context context, final Fragment fragment, AttachmentDialog.AttachmentPath attachmentPath) {
        if (!PermissionUtils.checkPermissions(context, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }

        OstApplication.sendEvent(context, R.string.category_media, R.string.action_take_photo, 0, 0);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile(attachmentPath);
            // Continue only if the File was successfully created
        } catch (IOException ex) {
            Log.e("AttachmentDialog", "Unable to create imageFile", ex);
        }

        // Both checks are needed. Without a camera activity the start call would have no target,
        // and without a file there is no EXTRA_OUTPUT path for the result.
        if (intent.resolveActivity(packageManager) != null && photoFile != null) {
            // The camera writes the full image to this file, whose path createImageFile has
            // already stored in attachmentPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            fragment.startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    /**
     * Records video in VideoCaptureActivity at 360p, low quality. The last limit is the
     * datastore's MMS size in KB minus 20, so a 300 KB limit passes 280.
     */
    public static void videoTake(final Context context, final Fragment fragment, AttachmentDialog.AttachmentPath attachmentPath) {
        if (!PermissionUtils.checkPermissions(context, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }

        OstApplication.sendEvent(context, R.string.category_media, R.string.action_take_video, 0, 0);
        // setup video info
        CaptureConfiguration captureConfiguration = new CaptureConfiguration(
                PredefinedCaptureConfigurations.CaptureResolution.RES_360P,
                PredefinedCaptureConfigurations.CaptureQuality.LOW,
                0,
                OstApplication.getDatastore().getMmsSizeInKB(context) - 20);

        // setup intent for recording
        Intent intent = new Intent(context, VideoCaptureActivity.class);

        File videoFile = null;
        try {
            videoFile = createVideoFile(attachmentPath);
        } catch (IOException ex) {
            Log.e("AttachmentDialog", "Unable to create videoFile", ex);
        }

        // The capture activity is started only when the output file exists. Its configuration and
        // output path go in as extras under the library's key strings.
        if (videoFile != null) {
            intent.putExtra("com.jmolsmobile.extracaptureconfiguration", captureConfiguration);
            intent.putExtra("com.jmolsmobile.extraoutputfilename", videoFile.getAbsolutePath());
            fragment.startActivityForResult(intent, TAKE_VIDEO);
        }
    }

    /**
     * Makes a uniquely named JPEG in the public Pictures folder. createTempFile appends random
     * characters after the timestamp prefix, so two photos in the same second do not collide. It
     * throws IOException when the file cannot be created.
     */
    private static File createImageFile(AttachmentDialog.AttachmentPath attachmentPath) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)      /* directory */
        );

        // Remember the file's path
        attachmentPath.setPath(image.getAbsolutePath());
        return image;
    }

    /**
     * Same as createImageFile, but for a .3gp file in the public DCIM folder.
     */
    private static File createVideoFile(AttachmentDialog.AttachmentPath attachmentPath) throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VID_" + timeStamp + "_";
        File video = File.createTempFile(
                videoFileName,  /* prefix */
                ".3gp",         /* suffix */
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM)      /* directory */
        );

        // Remember the file's path
        attachmentPath.setPath(video.getAbsolutePath());
        return video;
    }


    /**
     * Replays the action after a permission prompt. RESULT_PHONE_PERMISSIONS with phone permission
     * and a conversation places a call to the first recipient. Without phone permission it falls
     * into the second branch and matches none of the TAKE codes, so nothing happens.
     * SELECT_CONTACT ends the same way.
     */
    public static void permissionsRequestedResult(final Context context, final Fragment fragment, int requestCode, AttachmentDialog.AttachmentPath attachmentPath, BaseConversation currentConversation) {
        if (requestCode == PermissionUtils.RESULT_PHONE_PERMISSIONS && PermissionUtils.hasPhonePermission(context)) {
            if (currentConversation != null) {
                OstApplication.sendEvent(context, R.string.category_conversation, R.string.action_call, 0, 0);
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + currentConversation.getRecipients().get(0).getNumber()));
                fragment.startActivity(callIntent); // Initiates the call
            }
        } else if (!(requestCode == SELECT_AUDIO
                || requestCode == SELECT_VIDEO
                || requestCode == SELECT_PHOTO)) {
            // The take helpers check their permissions again, so a denied prompt leads back to an
            // early return instead of a failed start.
            if (requestCode == TAKE_AUDIO) {
                new RecordAudioDialog(fragment, context, attachmentPath);
            } else if (requestCode == TAKE_PHOTO) {
                photoTake(context.getPackageManager(), context, fragment, attachmentPath);
            } else if (requestCode == TAKE_VIDEO) {
                videoTake(context, fragment, attachmentPath);
            }
        } else {
            // Only the three SELECT codes reach here, and openFile checks storage permission
            // again.
            openFile(context, fragment, requestCode);
        }
    }

    /*
     * Mutable holder for the absolute path of the last capture file; it stays null until a create
     * method sets it.
     */
    public static class AttachmentPath {
        private String path = null;

        public String getPath() {
            return this.path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
