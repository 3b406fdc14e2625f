/*
 * Drives the outgoing-message path under Robolectric. SendUtils.onSendClick writes a pending row
 * into the app's store, and an alarm aimed at SendMessageAlarmReceiver starts SendMessageService.
 * The service then hands text to SmsManager, or MMS content to the klinker Transaction, and flags
 * the row sent. setUp empties the app store, registers the phone's providers and the isms binder,
 * zeroes the queue time and clears the shadow SmsManager's record, so each test starts with no
 * rows and no last SMS. Helpers find pending rows by recipients, read integer flags and pick the
 * send alarm out of all scheduled alarms.
 */
package co.fendavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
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
import co.fendavio.provider.message.PendingMessageType;
import co.fendavio.receivers.SendMessageAlarmReceiver;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.testing.SmsServiceStandIn;
import co.fendavio.util.SendUtils;

import com.klinker.android.send_message.Transaction;

import java.io.FileOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

@RunWith(RobolectricTestRunner.class)
public class SendMessageServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the open helper and provider are rebuilt over an empty database before
        // this test writes any row.
        AppStore.reset();
        PhoneStandIns.register();
        SmsServiceStandIn.register();
        app = RuntimeEnvironment.getApplication();
        // Sets the stored queue time to 0, so each test starts from the same setting whatever an
        // earlier test left in the datastore.
        OstApplication.getDatastore().persistQueueTime(0);
        // lastSms() returns whatever was sent last, so clearing it here makes
        // assertNull(lastSms()) in the curfew and MMS tests mean that this test sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * Sends through the same call the send button uses and fails unless SendResult.success ran
     * before onSendClick returned. The one-element array lets the anonymous class set a flag that
     * this method then reads.
     */
    private Conversation send(String number, String text) {
        ContactList contacts = new ContactList();
        contacts.addContact(Contact.get(app, number));
        Conversation conversation = Conversation.get(app, contacts, true);
        final boolean[] succeeded = { false };
        SendUtils.onSendClick(app, items(text), conversation, true, new SendUtils.SendResult() {
            @Override public void success() { succeeded[0] = true; }
            @Override public void failure() { }
        });
        assertTrue(succeeded[0]);
        return conversation;
    }

    private static ContentItems items(String text) {
        ContentItems items = new ContentItems();
        items.add(text);
        return items;
    }

    private static void runService(Intent intent) {
        // Builds and creates the service, then calls onHandleIntent directly, so the send is done
        // on the test thread before runService returns.
        Robolectric.buildService(SendMessageService.class, intent).create().get().onHandleIntent(intent);
    }

    /** The conversation's pending rows; the first one is current. */
    private Cursor pendingRows(String recipients) {
        // Matches RECIPIENTS exactly, so the number must be written as send() received it; with no
        // sort order, the first row is whichever row the provider returns first.
        Cursor rows = app.getContentResolver().query(MessageColumns.CONTENT_URI, null,
                MessageColumns.RECIPIENTS + " = ?", new String[]{ recipients }, null);
        // Fails the test when no row matched, so callers can read the first row at once.
        assertTrue(rows.moveToFirst());
        return rows;
    }

    private static int flag(Cursor row, String column) {
        return row.getInt(row.getColumnIndexOrThrow(column));
    }

    /** The send alarm (the app keeps a cleanup alarm too). */
    private ScheduledAlarm sendAlarm() {
        // Scans every alarm the shadow AlarmManager holds and returns the first whose saved intent
        // targets SendMessageAlarmReceiver; null means no send alarm, which the curfew test
        // expects.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(SendMessageAlarmReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void sms_pendingRowThenAlarmThenSmsManagerThenMarkedSent() throws Exception {
        send("5550100", "see you at 8");
        assertEquals(0, flag(pendingRows("5550100"), MessageColumns.IS_SENT));
        assertEquals(PendingMessageType.SMS.ordinal(), flag(pendingRows("5550100"), MessageColumns.MESSAGE_TYPE));

        // Fires the alarm's PendingIntent by hand. Idling the main looper lets the receiver run,
        // and the receiver must start SendMessageService with the intent checked below.
        sendAlarm().operation.send();
        shadowMainLooper().idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendMessageService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started service, so the recorded intent is fed to
        // runService.
        runService(started);

        assertEquals("5550100", lastSms().getDestinationAddress());
        assertEquals(Collections.singletonList("see you at 8"), lastSms().getParts());
        // IS_SENT is already 1 once SmsManager took the text, before any radio result arrives.
        assertEquals(1, flag(pendingRows("5550100"), MessageColumns.IS_SENT));

        // the radio reports it sent, as the phone does: the result code of the sent intent
        List<PendingIntent> sent = lastSms().getSentIntents();
        // Broadcasts the saved intent of the last sent PendingIntent, with RESULT_OK as the
        // ordered result code; afterwards the text must be in the phone's sent box.
        app.sendOrderedBroadcast(shadowOf(sent.get(sent.size() - 1)).getSavedIntent(), null, null, null,
                Activity.RESULT_OK, null, null);
        shadowMainLooper().idle();
        Cursor sms = app.getContentResolver().query(Uri.parse("content://sms/sent"), new String[]{ "body" },
                "address = ?", new String[]{ "5550100" }, null);
        assertTrue(sms.moveToFirst());
        assertEquals("see you at 8", sms.getString(0));
    }

    @Test
    public void curfew_holdsWithoutAlarmUntilSendNow() {
        // Curfew from and until are both set to this instant; the IS_CURFEW assertion shows that a
        // message sent now then falls under the curfew.
        Date now = new Date();
        OstApplication.getDatastore().persistCurfewEnabled(true);
        OstApplication.getDatastore().persistCurfewFrom(now);
        OstApplication.getDatastore().persistCurfewUntil(now);

        send("5550101", "late night");
        Cursor row = pendingRows("5550101");
        assertEquals(1, flag(row, MessageColumns.IS_CURFEW));
        assertNull(sendAlarm());
        // even when the service is started for it, a curfewed message waits
        runService(new Intent().putExtras(SendMessageService.getExtras(row.getLong(row.getColumnIndexOrThrow("_id")))));
        assertNull(lastSms());

        // setupAlarmToSendNow must start the service for this row, so the next started service is
        // run. After that, the row must have lost its curfew flag and be marked sent.
        SendUtils.setupAlarmToSendNow(app, new PendingMessageItem(app, row));
        runService(shadowOf(app).getNextStartedService());
        assertEquals("late night", lastSms().getParts().get(0));
        row = pendingRows("5550101");
        assertEquals(0, flag(row, MessageColumns.IS_CURFEW));
        assertEquals(1, flag(row, MessageColumns.IS_SENT));
    }

    @Test
    public void mms_imageGoesToTransactionWithApnValues() throws Exception {
        // These APN values must appear in Transaction.settings after the service runs.
        OstApplication.getDatastore().setApnMmsc("http://mmsc.example.test/mms");
        OstApplication.getDatastore().setApnProxy("127.0.0.10");
        OstApplication.getDatastore().setApnPort("8080");
        File image = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        // A tiny file is enough, because the test checks only that an image/jpeg part reaches the
        // outbox.
        out.write(new byte[]{ (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        ContentItems items = items("look");
        items.add("image/jpeg", Uri.fromFile(image).toString());
        ContactList contacts = new ContactList();
        contacts.addContact(Contact.get(app, "5550102"));

        // Writes the pending rows directly, and the service is run on the returned row's id, so no
        // alarm is involved.
        Uri row = SendUtils.addPendingItemToCursor(app, items, Conversation.get(app, contacts, true), true, 0, false);
        runService(new Intent().putExtras(SendMessageService.getExtras(ContentUris.parseId(row))));

        assertEquals("http://mmsc.example.test/mms", Transaction.settings.getMmsc());
        assertEquals("127.0.0.10", Transaction.settings.getProxy());
        assertEquals("8080", Transaction.settings.getPort());
        // the library keeps what it sends in the phone's MMS outbox, image included
        Cursor outbox = app.getContentResolver().query(Uri.parse("content://mms/outbox"), new String[]{ "_id" },
                null, null, null);
        // Exactly one message in the outbox: text and image went out as one MMS.
        assertEquals(1, outbox.getCount());
        outbox.moveToFirst();
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + outbox.getLong(0) + "/part"),
                null, "ct = ?", new String[]{ "image/jpeg" }, null);
        assertEquals(1, parts.getCount());
        // Nothing went through SmsManager; the text travelled only in the MMS.
        assertNull(lastSms());
        Cursor rows = pendingRows("5550102");
        // Every pending row for the number must be flagged sent, not just the first; do/while is
        // used because pendingRows has already moved to the first row.
        do {
            assertEquals(1, flag(rows, MessageColumns.IS_SENT));
        } while (rows.moveToNext());
    }
}
