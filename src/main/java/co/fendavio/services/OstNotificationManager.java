package co.fendavio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.Conversation;
import com.google.android.mms.util_alt.SqliteWrapper;
import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.MainFragment;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import unnamed.StringPair;

public class OstNotificationManager extends BroadcastReceiver {
    private static final String[] THREAD_ID_PROJECTION = { TelephonyUtils.MMS_THREAD_ID };

    public static final int CHATHEAD_NOTIFICATION_ID = 635;

    public static final int THREAD_NONE = -1;

    public static void notifyFailedMessage(Context context, long threadId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean pushok = sp.getBoolean("FendaVio:PushOk", true);

        if(!pushok) {
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);

            if(ConversationDetailFragment.getCurrentThreadId() != null && ConversationDetailFragment.getCurrentThreadId() == threadId) {
                builder.setVibrate(new long[]{0, 300});
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
            } else {
                builder.setSmallIcon(R.drawable.ic_stat_sms)
                        .setContentTitle(context.getString(R.string.couldnt_send))
                        .setContentText(context.getString(R.string.go_to))
                        .setLights(ViewUtils.getColor(context, R.color.accent), 500, 2000)
                        .setVibrate(new long[]{500, 200, 500, 200});


                Intent notificationIntent = MainActivity.getNotificationIntent(context, "", threadId);
                notificationIntent.setAction("do.that.notification.thing");

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                Notification n = builder.build();

                // Keep per-thread ids clear of the shared unread notification id
                int tid = (int)threadId;
                if(tid == 634) {
                    tid = Integer.MAX_VALUE - 2;
                }

                nm.notify(tid, n);
            }
        }
    }

    public static void notifyIncomingSms(Context context, SmsMessage sms) {
        OstApplication.sendEvent(context.getString(R.string.received),
                context.getString(R.string.analytics_action_sms), null, 0);

        ContactList contacts = null;
        String address = sms.getOriginatingAddress();
        if(sms.isEmail()) {
            address = sms.getEmailFrom();
        }
        Contact contact = Contact.get(context, address);
        contacts = new ContactList();
        contacts.addContact(contact);

        Conversation conv = Conversation.get(context, contacts, true);
        if(conv != null) {
            refreshNotification(context, conv.getThreadId(), true);
        }
    }

    public static void notifyIncomingMms(Context context, long threadId) {
        OstApplication.sendEvent(context.getString(R.string.received),
                context.getString(R.string.analytics_action_mms), null, 0);

        refreshNotification(context, threadId, true);
    }

    private static void refreshNotification(Context context, long currentThreadId, boolean updateBadges) {
        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm != null) {
            if(updateBadges && ConversationDetailFragment.getCurrentThreadId() != null && ConversationDetailFragment.getCurrentThreadId() == currentThreadId) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);
            }
            else if(updateBadges && ChatHeadService.isExpandedViewVisible && ChatHeadExpand.currentThreadId == currentThreadId) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);
            }
            else {
                Cursor cursor = context.getContentResolver().query(Conversation.sAllThreadsUri, Conversation.ALL_THREADS_PROJECTION,
                        "read = 0", null, "date DESC");

                ArrayList<Conversation> convList = new ArrayList<>();

                if (cursor != null) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        convList.add(Conversation.from(context, cursor, true));
                    }
                    cursor.close();
                }

                for (int i = convList.size() - 1; i >= 0; i--) {
                    if (convList.get(i).getMuteUntil() > System.currentTimeMillis()) {
                        if (convList.get(i).getThreadId() == currentThreadId) {
                            return;
                        } else {
                            convList.remove(i);
                        }
                    } else if (convList.get(i).getHasUnreadMessageCount() == 0) {
                        convList.remove(i);
                    }
                }

                if (convList.size() == 0) {
                    nm.cancel(634);
                    OstApplication.getDatastore().setNotificationVisibile(false);
                    ShortcutBadger.with(context).count(0);
                } else {
                    if (OstApplication.getDatastore().isChatHeadsEnabled(context)) {
                        Intent chatheadIntent = new Intent(context, ChatHeadService.class);
                        ArrayList<String> threadList = new ArrayList<>();
                        threadList.add(String.valueOf(currentThreadId));
                        chatheadIntent.putStringArrayListExtra("thread_ids_extra", threadList);
                        context.startService(chatheadIntent);
                    }

                    ArrayList<StringPair> nList = new ArrayList<>();

                    int totalUnread = 0;

                    for (int i = 0; i < convList.size(); i++) {
                        String title = convList.get(i).getDisplayTitle();
                        int messageCount = convList.get(i).getHasUnreadMessageCount();

                        totalUnread += messageCount;

                        String message = convList.get(i).getSnippet();
                        if (messageCount > 1) {
                            message = messageCount + " " + context.getString(R.string.messages);
                        }

                        nList.add(new StringPair(title, message));
                    }


                    ShortcutBadger.with(context).count(totalUnread);

                    if (!OstApplication.getDatastore().getPushOk()) {
                        nm.cancel(634);
                        OstApplication.getDatastore().setNotificationVisibile(false);
                    } else {
                        Uri ringTone = null;
                        if (convList.get(0).getRingToneUri() != null) {
                            ringTone = Uri.parse(convList.get(0).getRingToneUri());

                            //if file no longer exists
                            if (RingtoneManager.getRingtone(context, ringTone) == null) {
                                ringTone = null;
                            }
                        }

                        if (ringTone == null) {
                            ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }

                        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat_sms);

                        if (updateBadges) {
                            builder.setSound(ringTone);
                            // Make the notification light blink
                            builder.setLights(ViewUtils.getColor(context, R.color.accent), 500, 2000);
                            builder.setVibrate(new long[]{500, 200, 500, 200});
                        }

                        if (nList.size() == 1) {
                            builder.setContentTitle(nList.get(0).first);
                            builder.setContentText(nList.get(0).second);
                            builder.setAutoCancel(true);
                        } else {
                            builder.setContentTitle(totalUnread + " " + context.getString(R.string.messages));

                            builder.setAutoCancel(false);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                                inboxStyle.setBigContentTitle(context.getString(R.string.unread));

                                for (int i = 0; i < nList.size(); i++) {
                                    // Sender name in bold, followed by the message text
                                    Spannable sb = new SpannableString(nList.get(i).first + "  " + nList.get(i).second);
                                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, nList.get(i).first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    inboxStyle.addLine(sb);
                                }

                                builder.setStyle(inboxStyle);
                            }

                            String cText = "";

                            for (int i = 0; i < nList.size(); i++) {
                                if (i != 0) {
                                    cText += ", ";
                                }
                                cText += nList.get(i).first;
                            }

                            builder.setContentText(cText);

                            builder.setNumber(totalUnread);
                        }

                        Intent notificationIntent;
                        if (convList.size() == 1) {
                            notificationIntent = MainActivity.getNotificationIntent(context,
                                    convList.get(0).getFullNamesTitle(), convList.get(0).getThreadId());
                            notificationIntent.setAction("do.that.notification.thing");
                        } else {
                            OstApplication.getDatastore().setMainTabIndex(MainFragment.PersonMessagePagerAdapter.CONVO_INDEX);
                            notificationIntent = new Intent(context, MainActivity.class);
                            notificationIntent.setAction("do.that.notification.thing");
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                        Intent notificationCancelledIntent = new Intent(context, OstNotificationManager.class);
                        notificationCancelledIntent.setAction(NOTIF_CANCEL);
                        PendingIntent pendingCancelledIntent = PendingIntent.getBroadcast(context, 0,
                                notificationCancelledIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                        builder.setContentIntent(pendingIntent);
                        builder.setDeleteIntent(pendingCancelledIntent);

                        nm.notify(634, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
                        OstApplication.getDatastore().setNotificationVisibile(true);
                    }
                }
            }
        }
    }

    public static final String NOTIF_CANCEL = "co.fendavio.notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        OstApplication.getDatastore().setNotificationVisibile(false);
    }

    public static void clearNotification(Context context, long currentThreadId) {
        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            int tid = (int)currentThreadId;
            nm.cancel(tid == 634 ? Integer.MAX_VALUE - 2 : tid);
        }


        if(OstApplication.getDatastore().getNotificationVisible()) {
            refreshNotification(context, currentThreadId, false);
        }
        else {
            updateNotificationBadges(context);
        }
    }

    public static void updateNotificationBadges(Context context) {
        Cursor cursor = context.getContentResolver().query(Conversation.sAllThreadsUri, Conversation.ALL_THREADS_PROJECTION,
                "read = 0", null, null);

        ArrayList<Conversation> convList = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                convList.add(Conversation.from(context, cursor, true));
            }
            cursor.close();
        }

        //Remove muted conversations from the list.
        for (int i = convList.size() - 1; i >= 0; i--) {
            if (convList.get(i).getMuteUntil() > System.currentTimeMillis()) {
                convList.remove(i);
            }
        }

        int totalUnread = 0;

        if (convList.size() == 0) {
            ShortcutBadger.with(context).count(0);
        }
        else {
            for (int i = 0; i < convList.size(); i++) {
                totalUnread += convList.get(i).getHasUnreadMessageCount();
            }

            ShortcutBadger.with(context).count(totalUnread);
        }
    }



    static public long getThreadId(Context context, Uri msgUri) {
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                msgUri, THREAD_ID_PROJECTION, null, null, null);
        if (cursor == null) {
            return THREAD_NONE;
        }

        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(TelephonyUtils.MMS_THREAD_ID);
                if (index >= 0) {
                    return cursor.getLong(index);
                }
                return THREAD_NONE;
            }
        } finally {
            cursor.close();
        }

        return THREAD_NONE;
    }
}
