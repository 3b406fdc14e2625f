package co.fendavio.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Helpers over the phone's SMS/MMS store and addresses. The constants carry the values of the
 * store's own type and box columns.
 */
public class TelephonyUtils {
    // SMS "type" column
    public static final int SMS_MESSAGE_TYPE_ALL = 0;
    public static final int SMS_MESSAGE_TYPE_INBOX = 1;
    public static final int SMS_MESSAGE_TYPE_SENT = 2;
    public static final int SMS_MESSAGE_TYPE_DRAFT = 3;
    public static final int SMS_MESSAGE_TYPE_OUTBOX = 4;
    public static final int SMS_MESSAGE_TYPE_FAILED = 5;
    public static final int SMS_MESSAGE_TYPE_QUEUED = 6;

    // MMS "msg_box" column
    public static final int MMS_MESSAGE_BOX_INBOX = 1;
    public static final int MMS_MESSAGE_BOX_SENT = 2;
    public static final int MMS_MESSAGE_BOX_FAILED = 5;

    public static final String MMS_THREAD_ID = "thread_id";

    /**
     * A thread's messages of both kinds: append the thread id.
     */
    public static final Uri SMS_MMS_CONTENT_URI = Uri.parse("content://mms-sms/conversations");

    public static class Sms {
        /**
         * Moves a stored SMS to a folder (a type value) and sets its error code. Outbox and sent
         * messages are marked read, failed and queued ones unread. False when the row was not
         * changed or the folder is unknown.
         */
        public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
            if (uri == null) {
                return false;
            }
            boolean markAsUnread = false;
            boolean markAsRead = false;
            switch (folder) {
                case SMS_MESSAGE_TYPE_INBOX:
                case SMS_MESSAGE_TYPE_DRAFT:
                    break;
                case SMS_MESSAGE_TYPE_OUTBOX:
                case SMS_MESSAGE_TYPE_SENT:
                    markAsRead = true;
                    break;
                case SMS_MESSAGE_TYPE_FAILED:
                case SMS_MESSAGE_TYPE_QUEUED:
                    markAsUnread = true;
                    break;
                default:
                    return false;
            }

            ContentValues values = new ContentValues(3);
            values.put("type", folder);
            if (markAsUnread) {
                values.put("read", 0);
            } else if (markAsRead) {
                values.put("read", 1);
            }
            values.put("error_code", error);

            return 1 == context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * True when this app is the phone's default SMS app (always before KitKat, which has none).
     */
    public static boolean isSmsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return context.getPackageName().equals(getDefaultSmsPackage(context));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDefaultSmsPackage(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    /**
     * Keeps the digits only: "+1 (555) 010-2030" gives "15550102030". Null stays null.
     */
    public static String stripAllButNumbers(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The number of this phone's line, or null when it is not known or may not be read.
     */
    public static String getMyPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Phone numbers compare as numbers (separators and country prefix aside), e-mail addresses
     * without case. A null never matches.
     */
    public static boolean compareAddresses(String address1, String address2) {
        if (address1 == null || address2 == null) {
            return false;
        }
        if (isEmailAddress(address1) || isEmailAddress(address2)) {
            return address1.trim().equalsIgnoreCase(address2.trim());
        }
        return PhoneNumberUtils.compare(address1, address2);
    }

    /**
     * Turns a number typed with letters into digits as on a phone keypad ("1-800-FLOWERS" gives
     * "18003569377"). Separators are dropped. Null when the text holds anything else.
     */
    public static String alphaNumberToNumber(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
                sb.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(PhoneNumberUtils.convertKeypadLettersToDigits(String.valueOf(c)));
            } else if (c == ' ' || c == '-' || c == '.' || c == '(' || c == ')' || c == '/') {
                // separator
            } else {
                return null;
            }
        }
        return sb.toString();
    }
}
