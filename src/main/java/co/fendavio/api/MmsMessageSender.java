/*
 * Sends one pending MMS. buildSettings copies the APN values into a Settings object along with
 * fixed send options. sendMessage then normalizes the recipients, adds each item's media, and
 * hands the Message to a Transaction. It returns false without sending when there are no settings
 * or when any attachment fails to load.
 */
package co.fendavio.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import co.fendavio.debugger.Log;
import co.fendavio.model.PendingMessageItem;
import com.android.mms.service_alt.exception.ApnException;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.TelephonyUtils;

import unnamed.ToastAttachmentErrorRunnable;

public class MmsMessageSender {

    private static Settings buildSettings(Context context) {

        Settings sendSettings = new Settings();

        ApnSettings apnSettings = null;

        try {
            if (false) {
                throw (ApnException) null;
            }
            apnSettings = new ApnSettings(context);
        } catch (ApnException e) {
            ApnSettings.toastApnError(context);
        }

        if (apnSettings != null) {
            //apn settings
            sendSettings.setMmsc(apnSettings.getMmsUrl());
            sendSettings.setProxy(apnSettings.getMmsProxy());
            sendSettings.setPort(apnSettings.getMmsPortString());
            //other settings
            sendSettings.setGroup(true);
            sendSettings.setDeliveryReports(false);
            sendSettings.setSplit(false);
            sendSettings.setSplitCounter(false);
            sendSettings.setStripUnicode(false);
            sendSettings.setSignature("");
            sendSettings.setSendLongAsMms(true);
            sendSettings.setSendLongAsMmsAfter(3);
            sendSettings.setUseSystemSending(false);

        } else {
            // A null return tells sendMessage that there are no APN values to send with.
            return null;
        }

        return sendSettings;
    }


    //return true if successfully sent, false if not
    public static boolean sendMessage(Context context, PendingMessageItem mi) {

        Settings sendSettings = buildSettings(context);

        if (sendSettings == null) {
            return false; // theres no apn to send with
        }

        Transaction sendTransaction = new Transaction(context, sendSettings);

        String[] addresses = mi.mRecipients.split(";");

        for (int i = 0; i < addresses.length; i++) {
            if (!TelephonyUtils.isEmailAddress(addresses[i])) {
                addresses[i] = TelephonyUtils.stripAllButNumbers(addresses[i]);
            }
        }

        Message message = new Message();
        message.setAddresses(addresses);

        try {

            // Items missing a type or a URI are skipped without error. For text/plain items, the
            // attachmentUri field holds the text itself, which is encoded as UTF-8. Other types
            // are read from their content URI.
            for (int i = 0; i < mi.mItems.size(); i++) {
                if (!TextUtils.isEmpty(mi.mItems.get(i).attachmentType) && !TextUtils.isEmpty(mi.mItems.get(i).attachmentUri)) {
                    if (mi.mItems.get(i).attachmentType.equals("text/plain")) {
                        message.addMedia(mi.mItems.get(i).attachmentUri.getBytes("UTF-8"), "text/plain");
                    } else {
                        Uri attUri = Uri.parse(mi.mItems.get(i).attachmentUri);
                        String attType = mi.mItems.get(i).attachmentType;
                        message.addMedia(MediaUtils.getMediaAsByteArray(context, attUri), attType);
                    }
                }
            }
        } catch (Exception e) {
            // One failed attachment aborts the whole message. The toast is posted to the main
            // looper because this may run on a background thread.
            new Handler(context.getMainLooper()).post(new ToastAttachmentErrorRunnable(context));
            Log.e("MmsMessageSender", "Message was not sent. Attachment could not be added to message.", e);
            return false; // an attachment could not be loaded, so the message is not sent
        }

        message.setSave(true);

        Log.d("MmsMessageSender", "Sending MMS with id " + mi.mMsgId);
        // A true result only means the message was handed to the transaction; it says nothing
        // about delivery.
        sendTransaction.sendNewMessage(message, mi.mThreadId);

        return true;

    }
}
