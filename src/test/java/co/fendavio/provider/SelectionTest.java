/*
 * Checks the generated MessageSelection filters against the app's message table. insert writes
 * rows through MessageContentValues, and ids runs a selection and collects the row ids in the
 * order the cursor returns them. Each assertion names the rows one filter must return, including
 * null send times, multi-value filters, prefix and substring matches, and ordering with no filter
 * at all.
 */
package co.fendavio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;

import co.fendavio.provider.message.MessageContentValues;
import co.fendavio.provider.message.MessageCursor;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.provider.message.PendingMessageType;
import co.fendavio.testing.AppStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    /**
     * The same resolver serves inserts and queries, so rows written here are read back below.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the new row's id parsed from the URI that insert gives back.
     */
    private long insert(long thread, String recipients, Long sendTime, PendingMessageType type, boolean sent) {
        return ContentUris.parseId(new MessageContentValues().putThreadId(thread).putRecipients(recipients)
                .putSendTimestamp(sendTime).putMessageType(type).putIsSent(sent).putIsCurfew(false)
                .putCreateTimestamp(1).putUpdateTimestamp(1).insert(resolver));
    }

    /**
     * No sort order is passed, so unsorted results come back in insert order a, b, c.
     */
    private List<Long> ids(MessageSelection selection) {
        List<Long> ids = new ArrayList<>();
        MessageCursor cursor = selection.query(RuntimeEnvironment.getApplication(), null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getId());
        }
        cursor.close();
        return ids;
    }

    private static MessageSelection where() {
        return new MessageSelection();
    }

    @Test
    public void filtersPickTheRowsTheyName() throws Exception {
        // The app store is static and outlives a test, so it is reset before ids are compared.
        AppStore.reset();
        long a = insert(1, "5551234", 100L, PendingMessageType.SMS, false);
        long b = insert(2, "5559999;5551234", null, PendingMessageType.MMS, true);
        long c = insert(3, "777", 300L, PendingMessageType.MMS, false);

        // Several values in one filter match any of them.
        assertEquals(Arrays.asList(a, b), ids(where().threadId(1, 2)));
        // A null value must match rows with no send time, which only b has.
        assertEquals(Arrays.asList(b), ids(where().sendTimestamp((Long) null)));
        assertEquals(Arrays.asList(a, c), ids(where().sendTimestampNot((Long) null)));
        assertEquals(Arrays.asList(b, c), ids(where().threadIdNot(1)));
        assertEquals(Arrays.asList(b), ids(where().threadIdNot(1, 3)));
        assertEquals(Arrays.asList(c), ids(where().isSent(false).and().messageType(PendingMessageType.MMS)));
        // Any one substring is enough: b holds 999 and c is 777.
        assertEquals(Arrays.asList(b, c), ids(where().recipientsContains("999", "777")));
        // Both a and b's joined string start with 555; c does not.
        assertEquals(Arrays.asList(a, b), ids(where().recipientsStartsWith("555")));
        // Strictly greater: a at exactly 100 is left out, and b's null send time matches neither
        // comparison.
        assertEquals(Arrays.asList(c), ids(where().sendTimestampGt(100)));
        assertEquals(Arrays.asList(a, c), ids(where().sendTimestampLtEq(300)));
        // values go as arguments, never as SQL
        assertEquals(0, ids(where().recipients("x' OR '1'='1")).size());

        // With no filter, sel and args stay null; the true flag orders c at 300, then a at 100,
        // then b with its null time last.
        MessageSelection all = where().orderBySendTimestamp(true);
        assertNull(all.sel());
        assertNull(all.args());
        assertEquals(Arrays.asList(c, a, b), ids(all));
    }
}
