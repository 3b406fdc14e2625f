/*
 * Robolectric checks that the three MMS-size resource arrays line up with one another and with
 * Datastore's lookups, and that two other string arrays keep fixed lengths.
 */
package co.fendavio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Settings stores the choice at the spinner's position; Datastore reads its size in KB back. */
    @Test
    public void mmsSizeChoicesLineUp() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        Datastore store = OstApplication.getDatastore();
        String[] shown = res.getStringArray(R.array.mms_sizes);
        String[] choices = res.getStringArray(R.array.mms_size_choices);
        int[] kb = res.getIntArray(R.array.mms_size_KB_choices);
        assertEquals(shown.length, choices.length);
        assertEquals(choices.length, kb.length);
        // With no choice stored yet, the size reads back as 300 KB.
        assertEquals(300, store.getMmsSizeInKB(context));
        // Storing each choice string must give back its own position and the KB value at that same
        // position, so the arrays must share order, not just length.
        for (int i = 0; i < choices.length; i++) {
            store.setMmsSizeString(choices[i]);
            assertEquals(i, store.getMmsSizeIndex(context));
            assertEquals(kb[i], store.getMmsSizeInKB(context));
        }
        // MuteDurationListener acts on indexes 0 to 4.
        assertEquals(5, res.getStringArray(R.array.pref_mute_entries).length);
        // The main page title array must hold exactly three entries; adding or removing one fails
        // here.
        assertEquals(3, res.getStringArray(R.array.main_page_titles).length);
    }
}
