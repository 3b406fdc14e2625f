/*
 * Turns a send action into pending message rows in the app's message provider and schedules their
 * delivery. onSendClick is the entry point. It makes sure the app is the default SMS app, checks
 * APN setup and write-settings access for group or non-SMS messages, and asks whether oversized
 * MMS content should be split, then hands off to queueMessages. queueMessages inserts rows through
 * addPendingItemToCursor and sets one exact alarm per inserted row through setupAlarmToSend. When
 * shouldMsgBeCurfewed reports quiet hours, rows are stored flagged as curfewed with no alarm, and
 * setupAlarmToSendNow later starts sending such a row directly.
 */
package co.fendavio.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.api.ApnSettings;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.ContentItems;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.message.MessageContentValues;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.provider.message.PendingMessageType;
import co.fendavio.receivers.SendMessageAlarmReceiver;
import co.fendavio.services.SendMessageService;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ApnSettingsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.Date;

import unnamed.SendAfterDefaultSmsCallback;
import unnamed.WriteSettingsClickListener;
import unnamed.SplitMmsCallback;

public class SendUtils {
    /**
     * success is reported once the pending rows are stored, before any delivery attempt.
     */
    public interface SendResult{
        void success();
        void failure();
    }

    /**
     * Skips every check in onSendClick and queues with the given split choice directly.
     */
    public static void sendMessages(Context context, ContentItems items, BaseConversation baseConversation, boolean isDefaultSmsApp, boolean splitMms, SendResult callback){
        queueMessages(context, items, baseConversation, isDefaultSmsApp, splitMms, callback);
    }

    public static void onSendClick(Context context, final ContentItems messageItems, final BaseConversation baseConversation, boolean isDefaultSmsApp, SendResult callback){

        // Without default SMS status nothing is queued now. A BaseActivity shows the make-default
        // dialog, whose callback carries the message on; any other context fails immediately.
        if (!isDefaultSmsApp) {
            if(context != null && context instanceof BaseActivity) ((BaseActivity)context).showMakeDefaultSmsDialog(new SendAfterDefaultSmsCallback(context, messageItems, baseConversation, callback), true);
            else{
                callback.failure();

                Toast.makeText(context, context.getString(R.string.something_went_wrong_checking_sms), Toast.LENGTH_LONG).show();
            }
        } else if(messageItems != null && baseConversation != null && baseConversation.getRecipients() != null){
            //if this is more than sms and more than one recipient and, then make sure APN settings are enabled
            if((messageItems.isSms() && baseConversation.getRecipients().size() <= 1) || ApnSettings.hasApnBeenSetup(context)) {
                //if this is more than sms and more than one recipient and, then make sure write settings is enabled
                if((messageItems.isSms() && baseConversation.getRecipients().size() <= 1) || PermissionUtils.hasWriteSettingsPermissions(context)){
                    // Reached for a single-recipient SMS, or once APN setup and write-settings
                    // access are both confirmed. If messageItems, baseConversation or its
                    // recipients are null, no branch runs and the callback is not called. A single
                    // item is never split.
                    if(messageItems.size() <= 1) queueMessages(context, messageItems, baseConversation, isDefaultSmsApp, false, callback);
                    else{
                        long attachmentTotal = 0;

                        try {
                            // Sums the byte sizes of every non-text attachment; any exception
                            // here, such as from an unreadable URI, lands in the catch and fails
                            // the send.
                            for (int i = 0; i < messageItems.size(); i++)
                                if (!messageItems.get(i).attachmentType.equals("text/plain"))
                                    attachmentTotal += MediaUtils.sizeInBytes(context, Uri.parse(messageItems.get(i).attachmentUri));

                            // The limit is stored in KB and converted by a factor of 1000. A 300
                            // KB setting allows 300,000 bytes, so 310,000 bytes of images exceed
                            // it.
                            if (attachmentTotal > (OstApplication.getDatastore().getMmsSizeInKB(context) * 1000)) {
                                // No split preference is saved yet, so the user is asked. The
                                // callback is handed to SplitMmsCallback, and this method does not
                                // call it on this path.
                                if (OstApplication.getDatastore().getSplitMms() == null) {
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View dialogView = inflater.inflate(R.layout.mms_split_dialog, null);

                                    new MaterialDialog.Builder(context)
                                            .title(R.string.split_mms_title)
                                            .backgroundColor(ViewUtils.getColor(context, R.color.dlg_bg_color))
                                            .titleColor(ViewUtils.getColor(context, R.color.colorPrimary))
                                            .negativeColor(ViewUtils.getColor(context, R.color.colorPrimary))
                                            .positiveColor(ViewUtils.getColor(context, R.color.colorPrimary))
                                            .neutralColor(ViewUtils.getColor(context, R.color.colorPrimary))
                                            .contentColor(ViewUtils.getColor(context, R.color.dlg_text_color))
                                            .customView(dialogView, true)
                                            .positiveText(R.string.split_mms_yes)
                                            .negativeText(R.string.split_mms_no)
                                            .neutralText(R.string.apn_cancel)
                                            .callback(new SplitMmsCallback( dialogView, context, messageItems, baseConversation, isDefaultSmsApp, callback))
                                            .build()
                                            .show();

                                } else {
                                    // A saved preference is applied without asking.
                                    queueMessages(context, messageItems, baseConversation, isDefaultSmsApp, OstApplication.getDatastore().getSplitMms(), callback);
                                }
                            } else {
                                queueMessages(context, messageItems, baseConversation, isDefaultSmsApp, false, callback);
                            }
                        } catch (Exception ignored) {
                            if(context != null) Toast.makeText(context, context.getString(R.string.unable_to_calculate_mms_size_checking_sms), Toast.LENGTH_SHORT).show();
                            callback.failure();
                        }
                    }
                } else{
                    // The settings dialog and the failure callback happen together, so the user
                    // sends again after granting access.
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.ost_needs_write_settings_permission)
                            .setPositiveButton(R.string.dlg_ok, new WriteSettingsClickListener(context))
                            .show();

                    callback.failure();
                }
            }else{
                // The send fails right away, and the user retries after completing APN setup.
                new ApnSettingsDialog(context, true);
                callback.failure();
            }
        }
    }

    /**
     * queueTime is read once, so every row written in this call gets the same delay.
     */
    private static void queueMessages(Context context, ContentItems messageItems, BaseConversation baseConversation, boolean isDefaultSmsApp, boolean splitMms, SendResult callback){
        Uri alarmUri = null;
        int queueTime = OstApplication.getDatastore().getQueueTime();

        //during curfew hours the message is stored but no send alarm is scheduled
        boolean curfew = shouldMsgBeCurfewed();

        // Each item becomes its own ContentItems, its own row and its own alarm, so the parts go
        // out as separate messages. The send counts as successful if at least one row was
        // inserted, and items that fail are skipped.
        if(splitMms){
            boolean isSuccess = false;
            for(int i = 0; i < messageItems.size(); i++) {
                ContentItems splitItem = new ContentItems();
                splitItem.add(messageItems.get(i).attachmentType, messageItems.get(i).attachmentUri);
                Uri uri = addPendingItemToCursor(context, splitItem, baseConversation, isDefaultSmsApp, queueTime, curfew);
                if(uri != null) {
                    isSuccess = true;
                    if (!curfew)
                        setupAlarmToSend(context, uri);
                }

            }
            if(!isSuccess){
                callback.failure();
                return;
            }
        } else {
            // Null means no row was inserted, for example with no recipients or when the app is
            // not the default SMS app.
            alarmUri = SendUtils.addPendingItemToCursor(context, messageItems, baseConversation, isDefaultSmsApp, queueTime, curfew);
            if(alarmUri == null){
                callback.failure();
                return;
            }
            else if(!curfew) setupAlarmToSend(context, alarmUri);
        }
        callback.success();

        // The analytics event fires only for curfewed messages, after success has been reported.
        if(curfew) OstApplication.sendEvent(context, R.string.analytics_category_message, R.string.analytics_action_curfew, 0,0);
    }

    /**
     * Returns null without inserting unless context is present, the app is the default SMS app and
     * there is at least one recipient. Every item with both a URI and a type gets its own row.
     * Rows from one call share stitchId, read from the clock once before the loop, which groups
     * them. Only the URI of the last inserted row is returned.
     */
    public static Uri addPendingItemToCursor(Context context, ContentItems messageItems, BaseConversation baseConversation, boolean isDefaultSmsApp, int queueTime, boolean curfew)
    {
        Uri uri = null;

        if((context != null && isDefaultSmsApp) && (baseConversation != null && baseConversation.getRecipients() != null && !baseConversation.getRecipients().isEmpty())) {
            Long stitchId = System.currentTimeMillis();

            for (int i = 0; i < messageItems.size(); i++) {
                if (!TextUtils.isEmpty(messageItems.get(i).attachmentUri) && !TextUtils.isEmpty(messageItems.get(i).attachmentType)) {
                    Long nowTimestamp = System.currentTimeMillis();

                    Long sendTime = nowTimestamp;

                    // Curfewed rows keep the current time as their send time; others are pushed
                    // back by queueTime in milliseconds, so a 5000 setting gives a send time 5
                    // seconds after creation.
                    if (!curfew)
                        sendTime += queueTime;

                    MessageContentValues values = new MessageContentValues();
                    values.putCreateTimestamp(nowTimestamp);
                    values.putStitchId(stitchId);
                    values.putIsSent(false);
                    if (!TextUtils.isEmpty(messageItems.get(i).attachmentType) && !TextUtils.isEmpty(messageItems.get(i).attachmentUri)) {
                        values.putMessageAttachmentUri(messageItems.get(i).attachmentUri);
                        values.putMessageAttachmentType(messageItems.get(i).attachmentType);
                    }
                    // Any group conversation is stored as MMS, even when every item is text.
                    if ((baseConversation != null && baseConversation.getRecipients() != null && baseConversation.getRecipients().size() > 1) ||
                            !messageItems.isSms()) {
                        values.putMessageType(PendingMessageType.MMS);
                    } else {
                        values.putMessageType(PendingMessageType.SMS);
                    }
                    values.putRecipients(baseConversation.getRecipientsAsString(";"));
                    values.putSendTimestamp(sendTime);
                    values.putThreadId(baseConversation.getThreadId());
                    values.putUpdateTimestamp(nowTimestamp);
                    values.putIsCurfew(curfew);

                    uri = values.insert(context.getContentResolver());
                }
            }
        }

        return uri;
    }

    /**
     * The row id doubles as the PendingIntent request code, so each message gets its own alarm
     * instead of replacing another's. The delay is the current queue time plus
     * Datastore.SEND_SLOP, counted from now.
     */
    public static void setupAlarmToSend(Context context, Uri uri){
        long uriId = ContentUris.parseId(uri);

        Bundle extras = SendMessageAlarmReceiver.getExtras(uriId);

        Intent alarmIntent = new Intent(context, SendMessageAlarmReceiver.class);
        alarmIntent.putExtras(extras);
        PendingIntent pi = PendingIntent.getBroadcast(context, (int)uriId, alarmIntent, 0);

        int queueDelay = OstApplication.getDatastore().getQueueTime() + Datastore.SEND_SLOP;

        Calendar c = Calendar.getInstance();

        c.add(Calendar.MILLISECOND, queueDelay);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, plain set may be deferred and batched by the system, so setExact is used
        // there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        else am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
    }

    /**
     * Clears the curfew flag first so the row counts as an ordinary pending message, then starts
     * SendMessageService at once instead of scheduling an alarm.
     */
    public static void setupAlarmToSendNow(Context context, PendingMessageItem pmi){
        Uri uri = Uri.withAppendedPath(new MessageSelection().uri(), Long.toString(pmi.mMsgId));
        MessageContentValues values = new MessageContentValues();
        values.putIsCurfew(false);

        context.getContentResolver().update(uri, values.values(), null, null);

        Bundle extras = SendMessageService.getExtras(pmi.mMsgId);

        Intent sendIntent = new Intent(context, SendMessageService.class);
        sendIntent.putExtras(extras);
        context.startService(sendIntent);
    }

    /**
     * from and until keep only their hour and minute, moved onto today's date. Equal times make
     * the curfew last all day.
     */
    public static boolean shouldMsgBeCurfewed(){
        boolean curfew = false;

        if(OstApplication.getDatastore().getCurfewEnabled()){
            Date fromDate = OstApplication.getDatastore().getCurfewFrom();
            Date untilDate = OstApplication.getDatastore().getCurfewUntil();

            Calendar c = Calendar.getInstance();
            Calendar from = Calendar.getInstance();
            from.setTime(fromDate);
            from.set(Calendar.YEAR, c.get(Calendar.YEAR));
            from.set(Calendar.MONTH, c.get(Calendar.MONTH));
            from.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
            Calendar until = Calendar.getInstance();
            until.setTime(untilDate);
            until.set(Calendar.YEAR, c.get(Calendar.YEAR));
            until.set(Calendar.MONTH, c.get(Calendar.MONTH));
            until.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

            if(from.getTimeInMillis() == until.getTimeInMillis()) curfew = true;
            else {
                int hourNow = c.get(Calendar.HOUR_OF_DAY);
                int hourFrom = from.get(Calendar.HOUR_OF_DAY);
                int hourUntil = until.get(Calendar.HOUR_OF_DAY);
                int minuteNow = c.get(Calendar.MINUTE);
                int minuteFrom = from.get(Calendar.MINUTE);
                int minuteUntil = until.get(Calendar.MINUTE);
                if (hourFrom < hourUntil) { //curfew within the same day, 1 AM to 5 AM for example
                    // Inclusive at both ends to the minute: with 1:30 to 5:15, both 1:30 and 5:15
                    // are curfewed, but 1:29 and 5:16 are not.
                    if (hourNow >= hourFrom && hourNow <= hourUntil) {
                        if (hourNow > hourFrom && hourNow < hourUntil) curfew = true;
                        else if (hourNow == hourFrom) {
                            if (minuteNow >= minuteFrom)
                                curfew = true;
                        } else if (hourNow == hourUntil) {
                            if (minuteNow <= minuteUntil)
                                curfew = true;
                        }
                    }
                } else if(hourFrom == hourUntil){
                    // Both times fall in the same hour, so only minutes between the two within
                    // that hour count, as with 3:10 to 3:40.
                    if(hourNow >= hourFrom && hourNow <= hourFrom && minuteNow >= minuteFrom && minuteNow <= minuteUntil)
                        curfew = true;
                }
                else if (hourNow <= hourFrom && hourNow >= hourUntil) {
                    // Handles a window that crosses midnight, such as 22:00 to 6:00. Hours
                    // strictly between the two ends, like 10, stay outside it. The boundary hours
                    // are decided by minute, and any hour outside that span, like 23 or 2, reaches
                    // the final else and is curfewed.
                    if (hourNow >= hourFrom || hourNow <= hourUntil) {
                        if (hourNow == hourFrom) {
                            if (minuteNow >= minuteFrom)
                                curfew = true;
                        } else if (hourNow == hourUntil) {
                            if (minuteNow <= minuteUntil)
                                curfew = true;
                        }
                    }
                }
                else curfew = true;
            }
        }

        return curfew;
    }
}
