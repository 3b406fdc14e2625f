package co.fendavio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import co.fendavio.testing.PhoneStandIns;
import co.fendavio.testing.SmsServiceStandIn;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;
import com.klinker.android.send_message.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams;

/**
 * Job 22: the phone's WAP push reaches MmsReceiver (the library's PushReceiver), which asks the phone's MMS
 * service to download the message; the phone (played here) writes what the MMSC returned; the library stores
 * the MMS and MmsDownloadedReceiver notifies its thread.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMmsTest {
    private static final String LOCATION = "http://127.0.0.1:9/mms/m1";
    private Application app;

    @Before
    public void setUp() {
        PhoneStandIns.register();
        SmsServiceStandIn.register();
        app = RuntimeEnvironment.getApplication();
        // As after the app's start: no MMS sent yet, so the library downloads through the phone.
        Transaction.settings = null;
    }

    /** An m-notification-ind from the number, its content at LOCATION. */
    private static byte[] notificationInd(String from) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        write(pdu, 0x8C, 0x82);                       // message type: m-notification-ind
        write(pdu, 0x98); text(pdu, "T100");          // transaction id
        write(pdu, 0x8D, 0x92);                       // MMS version 1.2
        byte[] address = (from + "/TYPE=PLMN").getBytes();
        write(pdu, 0x89, address.length + 2, 0x80); text(pdu, from + "/TYPE=PLMN");
        write(pdu, 0x8A, 0x80);                       // class personal
        write(pdu, 0x8E, 0x02, 0x10, 0x00);           // size 4096
        write(pdu, 0x88, 0x05, 0x81, 0x03, 0x01, 0x51, 0x80); // expiry in 86400 s
        write(pdu, 0x83); text(pdu, LOCATION);        // content location
        return pdu.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static void text(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(), 0, s.length());
        out.write(0);
    }

    /** The m-retrieve-conf the MMSC returns: composed as a send-req, then retyped. */
    private static byte[] retrieveConf(String from, String text) throws Exception {
        SendReq req = new SendReq();
        req.setFrom(new EncodedStringValue(from));
        req.setDate(System.currentTimeMillis() / 1000);
        req.setTransactionId("T100".getBytes());
        PduBody body = new PduBody();
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setCharset(106);
        part.setContentLocation("text.txt".getBytes());
        part.setContentId("<text>".getBytes());
        part.setData(text.getBytes());
        body.addPart(part);
        req.setBody(body);
        byte[] pdu = new PduComposer(RuntimeEnvironment.getApplication(), req).make();
        pdu[1] = (byte) 0x84; // m-retrieve-conf
        return pdu;
    }

    /** The library works on its own threads. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void wapPush_downloadedStoredAndNotified() throws Exception {
        // the phone delivers the push to the default SMS app's receiver by name
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setComponent(new ComponentName(app, MmsReceiver.class))
                .setType("application/vnd.wap.mms-message")
                .putExtra("data", notificationInd("+15551230009"));
        app.sendBroadcast(push);

        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        await(() -> phone.getLastDownloadedMultimediaMessageParams() != null);
        DownloadMultimediaMessageParams download = phone.getLastDownloadedMultimediaMessageParams();
        assertEquals(LOCATION, download.getLocationUrl());

        // the phone's MMS service writes what it fetched into the app's file and reports success
        OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri());
        out.write(retrieveConf("+15551230009", "Picnic at noon?"));
        out.close();
        download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(634) != null);
        Notification n = shadowOf(nm).getNotification(634);

        Cursor inbox = app.getContentResolver().query(Uri.parse("content://mms/inbox"),
                new String[]{ "_id", "thread_id", "m_type" }, "m_type = ?", new String[]{ "132" }, null);
        assertEquals(1, inbox.getCount());
        inbox.moveToFirst();
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + inbox.getLong(0) + "/part"),
                new String[]{ "text" }, "ct = ?", new String[]{ "text/plain" }, null);
        assertTrue(parts.moveToFirst());
        assertEquals("Picnic at noon?", parts.getString(0));
        assertEquals(inbox.getLong(1), shadowOf(n.contentIntent).getSavedIntent().getLongExtra("THREAD_ID", 0));
        // a text-only MMS: the line shows its text
        assertEquals("Picnic at noon?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        parts.close();
        inbox.close();
    }
}
