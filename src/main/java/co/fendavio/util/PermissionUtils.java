/*
 * Checks and requests Android runtime permissions for contacts, messaging, phone, storage and
 * system write-settings access. Every check goes through checkPermissions, which counts any
 * release before Marshmallow (API 23) as fully granted because permissions there are granted at
 * install time, and the request methods likewise do nothing below API 23. Requests are
 * asynchronous: the answer arrives later in the caller's onRequestPermissionsResult, tagged with a
 * RESULT_ code, so work needing the permission should wait for that callback.
 */
package co.fendavio.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * Request codes returned to onRequestPermissionsResult; they must stay distinct so the
     * receiver can tell which permission group a result belongs to.
     */
    public static final int RESULT_MAJOR_PERMISSIONS = 1;
    public static final int RESULT_PHONE_PERMISSIONS = 2;
    public static final int RESULT_STORAGE_PERMISSIONS = 3;

    /**
     * Contact and messaging permissions that hasMajorPermissions checks together and
     * requestMajorPermissions asks for.
     */
    static final String[] majorPermissions = new String[] { Manifest.permission.READ_CONTACTS
            , Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_MMS };

    /**
     * Returns false at the first denied entry, so true needs every listed permission granted; an
     * empty array yields true.
     */
    public static boolean checkPermissions(Context context, String[] permissions){
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if(ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_DENIED)
                    return granted;
            }

            granted = true;
        } else {
            granted = true;
        }

        return granted;
    }

    public static boolean hasMajorPermissions(Context context){

        return checkPermissions(context, majorPermissions);
    }

    public static boolean hasContactPermission(Context context){

        return checkPermissions(context, new String[] { Manifest.permission.READ_CONTACTS });
    }

    public static boolean hasPhonePermission(Context context){

        return checkPermissions(context, new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE });
    }

    public static boolean hasSmsPermission(Context context){

        return checkPermissions(context, new String[] { Manifest.permission.READ_SMS });
    }

    public static boolean hasStoragePermission(Context context){

        return checkPermissions(context, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
    }

    /**
     * Builds the request from only the major permissions still denied, so already granted ones are
     * not asked for again.
     */
    public static void requestMajorPermissions(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermissions = new ArrayList<>();

            for (int i = 0; i < majorPermissions.length; i++) {
                if(ContextCompat.checkSelfPermission(activity, majorPermissions[i]) == PackageManager.PERMISSION_DENIED)
                    missingPermissions.add(majorPermissions[i]);
            }

            String[] missingPerms = new String[missingPermissions.size()];

            missingPermissions.toArray(missingPerms);

            activity.requestPermissions(missingPerms, RESULT_MAJOR_PERMISSIONS);
        }
    }

    /**
     * Requests through the support Fragment, so the result goes to that fragment's
     * onRequestPermissionsResult rather than the activity's.
     */
    public static void requestPhonePermissions(Fragment fragment){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE,
                                                       Manifest.permission.CALL_PHONE }
                    , RESULT_PHONE_PERMISSIONS);
        }
    }

    public static void requestStoragePermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE }
                    , RESULT_STORAGE_PERMISSIONS);
        }
    }

    /**
     * Returns true at once when all are granted; otherwise starts a request through the fragment
     * and returns false, and the caller continues in the fragment's result callback under
     * resultCode.
     */
    public static boolean checkThenRequestPermissions(Fragment fragment, Context context, String[] permissions, int resultCode){
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = true;

            for (int i = 0; i < permissions.length; i++) {
                if(ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }

            if (granted) return granted;
            else
            {
                fragment.requestPermissions(permissions, resultCode);

                return granted;
            }
        } else {
            granted = true;
        }

        return granted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasWriteSettingsPermissions(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        return Settings.System.canWrite(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestWriteSettingsPermission(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
