/*
 * Checks how the app handles SMS coming in and going out through the phone. Incoming texts are
 * built as raw SMS-DELIVER pdus and broadcast the way the phone delivers them, and the stored row
 * and notification are then read back. A direct onReceive call must store nothing. For sending,
 * two SmsMessageSenders are queued and the first one's sent intent is fired with a failure result;
 * the test then checks the failed row, its notification and the release of the queued second
 * message.
 */
package co.fendavio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import co.fendavio.api.SmsMessageSender;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.testing.SmsServiceStandIn;
import co.fendavio.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /**
     * Set before each test so every test reads the same application and notification manager.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        PhoneStandIns.register();
        SmsServiceStandIn.register();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the record of the last send, so lastSms reflects only sends made by the current
        // test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** A GSM SMS-DELIVER pdu from a national number, text in the 7-bit alphabet (ASCII letters, digits, space). */
    private static byte[] deliverPdu(String from, String text) {
        // Builds the pdu byte by byte; the text must be plain ASCII, since each char is cut to 7
        // bits.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // The address length is the number of digits, not of bytes, so 5550123 gives 7.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go in swapped pairs with an F filling an odd count: 5550123 becomes 5550123F and
        // is written as 0x55, 0x05, 0x21, 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        for (int b : new int[]{ 0x62, 0x21, 0x61, 0x71, 0x00, 0x00, 0x00 }) {
            pdu.write(b); // 26-12-16 17:00:00 +0
        }
        // The length is in characters, each one septet, not in the packed bytes that follow.
        pdu.write(text.length());
        // Septets are packed low bits first: for Hi, H 0x48 sets acc to 0x48 (7 bits), then i 0x69
        // shifted by 7 makes acc 0x34C8 (14 bits), so 0xC8 is written and 0x34 stays with 6 bits.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits are flushed as one last byte, as 0x34 in the Hi example.
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }

    /**
     * The pdus extra holds one pdu per part, here a single one, and format 3gpp tells the reader
     * to parse them as GSM.
     */
    private static Intent smsDeliver(String from, String text) {
        return new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{ deliverPdu(from, text) })
                .putExtra("format", "3gpp");
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /**
     * Asserts exactly one row matches, then leaves the cursor on it for the caller to read.
     */
    private Cursor sms(String selection, String... args) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"),
                new String[]{ "address", "body", "type", "thread_id" }, selection, args, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    @Test
    public void incomingSms_storedInInboxAndNotifiedWithThatThread() {
        app.sendBroadcast(smsDeliver("5550123", "Hello from Bob"));
        // The broadcast is handled only when the main looper runs its queue.
        shadowMainLooper().idle();

        Cursor row = sms("address = ?", "5550123");
        assertEquals("5550123", row.getString(0));
        assertEquals("Hello from Bob", row.getString(1));
        long threadId = row.getLong(3);

        // The incoming message's notification is expected under id 634; its tap intent must open
        // MainActivity on the thread of the stored row.
        Notification n = shadowOf(notifications).getNotification(634);
        assertNotNull(n);
        Intent tap = savedIntent(n.contentIntent);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(threadId, tap.getLongExtra("THREAD_ID", 0));
        assertTrue(tap.getBooleanExtra("IS_NOTIFICATION", false));
    }

    @Test
    public void smsDeliverWithoutPrivilege_isIgnored() {
        // Calling onReceive directly, not through the phone's delivery, must leave no row with
        // this body.
        new SmsReceiver().onReceive(app, smsDeliver("5550123", "spoofed"));
        assertEquals(0, app.getContentResolver().query(Uri.parse("content://sms"), null, "body = ?",
                new String[]{ "spoofed" }, null).getCount());
    }

    @Test
    public void failedSend_marksRowFailedNotifiesItsThreadThenSendsTheNextQueued() {
        new SmsMessageSender(app, new String[]{ "5550300" }, "will fail", 0).sendMessage(0);
        // The sent intents are kept now, since the next send would otherwise replace what lastSms
        // returns.
        List<PendingIntent> sent = lastSms().getSentIntents();
        // the next one waits in the queue until the radio reports the first
        new SmsMessageSender(app, new String[]{ "5550301" }, "next", 0).sendMessage(0);
        // The second message is still queued, so the last send is still the first number.
        assertEquals("5550300", lastSms().getDestinationAddress());

        // The failure is reported on the sent intent of the last part, as an ordered broadcast
        // carrying the error result code.
        app.sendOrderedBroadcast(savedIntent(sent.get(sent.size() - 1)), null, null, null,
                SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        shadowMainLooper().idle();

        Cursor row = sms("body = ?", "will fail");
        // After the failure the row's type column is expected to hold 5.
        assertEquals(5, row.getInt(2));
        long threadId = row.getLong(3);
        // The failure notification uses the thread id as its id, so each thread has its own.
        Notification n = shadowOf(notifications).getNotification((int) threadId);
        assertEquals(threadId, savedIntent(n.contentIntent).getLongExtra("THREAD_ID", 0));
        // Only after the failure report does the queued message to 5550301 go out.
        assertEquals("5550301", lastSms().getDestinationAddress());
    }

    private static ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }
}
