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

    /** Resource ids written as numbers in the code, with the type each call reads them as. */
    @Test
    public void numericIdsInTheCodeResolveToTheirType() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each getter throws when the id is missing or of another type.
        int[] strings = {2131165268, 2131165279, 2131165283, 2131165288, 2131165289, 2131165311, 2131165325,
                2131165326, 2131165354, 2131165356, 2131165357, 2131165387, 2131165388, 2131165389, 2131165405,
                2131165408, 2131165409, 2131165410, 2131165411, 2131165421, 2131165422, 2131165426, 2131165429,
                2131165430, 2131165431, 2131165438, 2131165456, 2131165470, 2131165472, 2131165473};
        for (int id : strings) res.getString(id);
        for (int id : new int[] {2131296389, 2131296390, 2131296410, 2131296411}) res.getDimension(id);
        for (int id : new int[] {2131558424, 2131558427, 2131558430, 2131558434, 2131558438}) res.getColor(id);
        for (int id : new int[] {2130837603, 2130837632, 2130837661, 2130837662}) res.getDrawable(id);
        for (int id : new int[] {2131624062, 2131624063, 2131624064, 2131624065, 2131624066, 2131624285}) {
            assertEquals("id", res.getResourceTypeName(id));
        }
        // The same call elsewhere uses the name.
        assertEquals(R.string.action_delete_conversation, 2131165326);
        assertEquals(R.color.primary_text, 2131558424);
        assertEquals(R.id.unreadBubble, 2131624285);
    }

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
        assertEquals(300, store.getMmsSizeInKB(context));
        for (int i = 0; i < choices.length; i++) {
            store.setMmsSizeString(choices[i]);
            assertEquals(i, store.getMmsSizeIndex(context));
            assertEquals(kb[i], store.getMmsSizeInKB(context));
        }
        // MuteDurationListener acts on indexes 0 to 4.
        assertEquals(5, res.getStringArray(R.array.pref_mute_entries).length);
        assertEquals(3, res.getStringArray(R.array.main_page_titles).length);
    }
}
