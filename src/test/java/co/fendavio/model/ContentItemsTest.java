/*
 * Checks ContentItems, a message's list of typed parts. The tests cover which pairs it keeps, how
 * it tells a plain-text SMS from an MMS, the round trip through parallel type and URI arrays, and
 * guessCompare, which matches a pending message against a stored one by text and attachment kind.
 */
package co.fendavio.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentItemsTest {

    /**
     * Arguments alternate type, URI; an odd count would index past the end.
     */
    private static ContentItems items(String... typesAndUris) {
        ContentItems items = new ContentItems();
        for (int i = 0; i < typesAndUris.length; i += 2) {
            items.add(typesAndUris[i], typesAndUris[i + 1]);
        }
        return items;
    }

    @Test
    public void keepsWholeItemsOnlyAndTellsSmsFromMms() {
        // The pairs with a null URI or a null type are expected to be dropped, which is why the
        // items still count as SMS.
        ContentItems items = items("image/jpeg", null, null, "file:///a.jpg", "text/plain", "world");
        // Empty and null text are expected to be ignored, so getPureString below joins only world
        // and again with a newline.
        items.add("");
        items.add((String) null);
        items.add("again");
        assertTrue(items.isSms());
        assertEquals("world\nagain", items.getPureString());
        // A whole image pair turns the items into MMS without changing their pure text.
        items.add("image/jpeg", "file:///a.jpg");
        assertFalse(items.isSms());
        assertEquals("world\nagain", items.getPureString());
        assertEquals("file:///a.jpg", items.getImageUriIfAvail());
    }

    @Test
    public void stringArraysRoundTrip() {
        ContentItems items = items("audio/3gpp", "file:///a.3gp", "text/plain", "hi");
        ContentItems back = new ContentItems();
        // Null arrays must be accepted and add nothing, so the arrays read back hold only the two
        // copied pairs.
        back.addFromStringArray(null, null);
        back.addFromStringArray(items.getTypesAsStringArray(), items.getUrisAsStringArray());
        assertArrayEquals(new String[] {"audio/3gpp", "text/plain"}, back.getTypesAsStringArray());
        assertArrayEquals(new String[] {"file:///a.3gp", "hi"}, back.getUrisAsStringArray());
        assertEquals("file:///a.3gp", back.getSingleAudioUriOrNull());
        back.add("audio/amr", "file:///b.amr");
        // With two audio parts there is no single audio URI, so the getter returns null.
        assertNull(back.getSingleAudioUriOrNull());
    }

    @Test
    public void guessComparesTextAndAttachmentKindsNotUris() {
        // The trailing space must not matter, since the stored text below lacks it.
        ContentItems pending = items("image/jpeg", "file:///short/a.jpg", "text/plain", "see this ");
        // Differing URIs, a png for a jpeg and an extra smil part still match: only the text and
        // the kind of attachment count.
        assertTrue(ContentItems.guessCompare(pending, items("application/smil", "content://mms/part/1",
                "image/png", "content://mms/part/2", "text/plain", "see this")));
        // Same image kind but different text, so no match.
        assertFalse(ContentItems.guessCompare(pending, items("image/jpeg", "content://mms/part/2", "text/plain", "see that")));
        // Same text but a video for an image, so no match.
        assertFalse(ContentItems.guessCompare(pending, items("video/mp4", "content://mms/part/2", "text/plain", "see this")));
    }
}
