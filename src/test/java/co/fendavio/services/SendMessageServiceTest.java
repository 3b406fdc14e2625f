package co.fendavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import co.fendavio.app.OstApplication;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.receivers.SendMessageAlarmReceiver;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.testing.SmsServiceStandIn;
import co.fendavio.util.SendUtils;

import com.klinker.android.send_message.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendMessageServiceTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        PhoneStandIns.register();
        SmsServiceStandIn.register();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        OstApplication.getDatastore().persistQueueTime(0);
    }

    static class Result implements SendUtils.SendResult {
        boolean succeeded;
        @Override public void success() { succeeded = true; }
        @Override public void failure() { }
    }

    private Conversation conversation(String... numbers) {
        ContactList contacts = new ContactList();
        for (String number : numbers) {
            contacts.addContact(Contact.get(app, number));
        }
        return Conversation.get(app, contacts, true);
    }

    private void send(Conversation conversation, ContentItems items) {
        Result result = new Result();
        SendUtils.onSendClick(app, items, conversation, true, result);
        assertTrue(result.succeeded);
    }

    private static void runService(Intent intent) {
        Robolectric.buildService(SendMessageService.class, intent).create().get().onHandleIntent(intent);
    }

    /** The pending rows of a conversation, all marked as the first one is. */
    private Cursor pendingRow(String recipients) {
        Cursor rows = app.getContentResolver().query(MessageColumns.CONTENT_URI, null,
                MessageColumns.RECIPIENTS + " = ?", new String[]{ recipients }, null);
        assertTrue(rows.getCount() > 0);
        rows.moveToFirst();
        return rows;
    }

    /** The send alarm (the app also keeps a cleanup alarm). */
    private ShadowAlarmManager.ScheduledAlarm sendAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (SendMessageAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static int flag(Cursor row, String column) {
        return row.getInt(row.getColumnIndexOrThrow(column));
    }

    private ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void sms_pendingRowThenAlarmThenSmsManagerThenMarkedSent() throws Exception {
        send(conversation("5550100"), text("see you at 8"));
        assertEquals(0, flag(pendingRow("5550100"), MessageColumns.IS_SENT));

        sendAlarm().operation.send();
        shadowMainLooper().idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendMessageService.class.getName(), started.getComponent().getClassName());
        runService(started);

        assertEquals("5550100", lastSms().getDestinationAddress());
        assertEquals(Collections.singletonList("see you at 8"), lastSms().getParts());
        assertEquals(1, flag(pendingRow("5550100"), MessageColumns.IS_SENT));
    }

    @Test
    public void curfew_holdsWithoutAlarmUntilSendNow() {
        OstApplication.getDatastore().persistCurfewEnabled(true);
        Date now = new Date();
        OstApplication.getDatastore().persistCurfewFrom(now);
        OstApplication.getDatastore().persistCurfewUntil(now);

        send(conversation("5550101"), text("late night"));
        Cursor row = pendingRow("5550101");
        assertEquals(1, flag(row, MessageColumns.IS_CURFEW));
        assertNull(sendAlarm());

        // even when the service is started for it, a curfewed message waits
        long id = row.getLong(row.getColumnIndexOrThrow(MessageColumns._ID));
        runService(new Intent().putExtras(SendMessageService.getExtras(id)));
        assertNull(lastSms());

        SendUtils.setupAlarmToSendNow(app, new PendingMessageItem(app, row));
        runService(shadowOf(app).getNextStartedService());
        assertEquals("late night", lastSms().getParts().get(0));
        row = pendingRow("5550101");
        assertEquals(0, flag(row, MessageColumns.IS_CURFEW));
        assertEquals(1, flag(row, MessageColumns.IS_SENT));
    }

    @Test
    public void mms_imageGoesToTransactionWithApnValues() throws Exception {
        OstApplication.getDatastore().setApnMmsc("http://mmsc.example.test/mms");
        OstApplication.getDatastore().setApnProxy("10.0.0.1");
        OstApplication.getDatastore().setApnPort("8080");
        File image = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{ (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        ContentItems items = text("look");
        items.add("image/jpeg", Uri.fromFile(image).toString());

        Uri row = SendUtils.addPendingItemToCursor(app, items, conversation("5550102"), true, 0, false);
        runService(new Intent().putExtras(SendMessageService.getExtras(ContentUris.parseId(row))));

        assertEquals("http://mmsc.example.test/mms", Transaction.settings.getMmsc());
        assertEquals("10.0.0.1", Transaction.settings.getProxy());
        assertEquals("8080", Transaction.settings.getPort());
        assertNull(lastSms());
        Cursor rows = pendingRow("5550102");
        assertEquals(2, rows.getCount());
        do {
            assertEquals(1, flag(rows, MessageColumns.IS_SENT));
        } while (rows.moveToNext());
    }

    private static ContentItems text(String text) {
        ContentItems items = new ContentItems();
        items.add(text);
        return items;
    }
}
