package co.fendavio.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import co.fendavio.R;
import co.fendavio.api.MmsMessageSender;
import co.fendavio.api.SmsMessageSender;
import co.fendavio.app.OnboardingManager;
import co.fendavio.app.OstApplication;
import co.fendavio.model.OstConversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.PendingMessageProvider;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageContentValues;
import co.fendavio.provider.message.MessageCursor;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.receivers.SendMessageAlarmReceiver;

import java.util.Date;

public class SendMessageService extends IntentService {
    public static Bundle getExtras(long pendingMsgId) {
        Bundle b = new Bundle();
        b.putLong(PENDING_MSG_ID_KEY, pendingMsgId);
        return b;
    }

    private static final Object SEND_LOCK = new Object();

    private static final String PENDING_MSG_ID_KEY = "SendMessageService:PendingMsgId";

    public SendMessageService() {
        super("OstSendMessageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (SendMessageService.SEND_LOCK) {
            if(intent != null && intent.getExtras() != null) {
                long pendingMsgId = intent.getExtras().getLong(PENDING_MSG_ID_KEY, 0);
                if(pendingMsgId != 0) {
                    MessageSelection selection = new MessageSelection();
                    selection.id(pendingMsgId);
                    MessageCursor cursor = selection.query(getContentResolver(), MessageColumns.ALL_COLUMNS);
                    if(cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();

                        Long stitchId = cursor.getStitchId();
                        if(stitchId != null && stitchId != 0) {
                            MessageSelection stitchSelection = new MessageSelection();
                            stitchSelection.stitch_id(stitchId);
                            MessageCursor stitchCursor = stitchSelection.query(getContentResolver(), MessageColumns.ALL_COLUMNS);
                            if(stitchCursor != null && stitchCursor.getCount() != 0) {
                                cursor.close();
                                cursor = stitchCursor;
                                cursor.moveToFirst();
                                selection = stitchSelection;
                            }
                            else if(stitchCursor != null) stitchCursor.close();
                        }

                        PendingMessageItem item = new PendingMessageItem(this, cursor);

                        // Thread id -2 marks onboarding messages
                        if(item.mThreadId == OstConversation.OST_CONVO_THREAD_ID) {
                            OnboardingManager.sendMessage(this, item.mItems);
                            selection.delete(getContentResolver());
                        }
                        else {
                            Date now = new Date();
                            if (item.mSendDate > now.getTime() || TextUtils.isEmpty(item.mRecipients)
                                    || item.mIsSent || item.mIsCurfew) {
                                cursor.close();
                                return;
                            }

                            boolean removeData = true;

                            for (int i = 0; i < item.mItems.size(); i++) {
                                if (!TextUtils.isEmpty(item.mItems.get(i).attachmentType)
                                        && !TextUtils.isEmpty(item.mItems.get(i).attachmentUri)) {
                                    removeData = false;
                                }
                            }

                            if (removeData) {
                                //remove pending message from the provider.
                                selection.delete(getContentResolver());
                            } else {
                                if(item.mItems.isSms() && !item.mRecipients.contains(";")) {
                                    sendSms(item);
                                }
                                else {
                                    sendMms(item);
                                }

                                MessageContentValues values = new MessageContentValues();
                                values.putIsSent(true);
                                values.putUpdateTimestamp(new Date().getTime());

                                if(stitchId != null && stitchId != 0) {
                                    getContentResolver().update(values.uri(), values.values(), "stitch_id = ?", new String[]{String.valueOf(stitchId)});
                                }
                                else {
                                    Uri uri = Uri.withAppendedPath(selection.uri(), Long.toString(item.mMsgId));
                                    getContentResolver().update(uri, values.values(), null, null);
                                }

                                PendingMessageProvider.notify(MessageColumns.CONTENT_URI, true);
                                scheduleNextAlarm();
                            }
                        }
                    }
                    if(cursor != null) cursor.close();
                }
            }
        }
    }

    private void sendMms(PendingMessageItem item) {
        MmsMessageSender.sendMessage(this, item);
        OstApplication.sendEvent(getString(R.string.sent),
                getString(R.string.analytics_action_mms), null, 0);
    }

    private void sendSms(PendingMessageItem item) {
        String[] numArray = item.mRecipients.split(";");

        String text = item.mItems.getPureString();

        long threadId = item.mThreadId;
        SmsMessageSender sender = new SmsMessageSender(this, numArray, text, threadId);
        sender.sendMessage(threadId);

        OstApplication.sendEvent(getString(R.string.sent),
                getString(R.string.analytics_action_sms), null, 0);
    }

    private void scheduleNextAlarm() {
        MessageSelection selection = new MessageSelection();
        selection.isSent(false).and().isCurfew(false);
        MessageCursor cursor = selection.query(getContentResolver(), new String[]{ "_id", "send_timestamp" }, "send_timestamp asc");

        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getId();
            long send_timestamp = cursor.getSendTimestamp();

            Bundle extras = SendMessageAlarmReceiver.getExtras(id);

            Intent intent = new Intent(getBaseContext(), SendMessageAlarmReceiver.class);
            intent.putExtras(extras);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), (int)id,
                    intent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, send_timestamp, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, send_timestamp, pendingIntent);
            }
        }
        if (cursor != null) cursor.close();
    }
}
