/*
 * Robolectric tests of ApnSettingsDialog and ApnSettings against a fake carrier APN table. setUp
 * empties the shared ROWS list, registers Carriers under the telephony authority, starts a bare
 * activity and sets the SIM operator to 310260. Each test adds rows through apn() before it builds
 * the dialog, because the chooser's result is checked right after the constructor. The boolean
 * given to ApnSettingsDialog picks the chooser (false) or the editor (true), and assertSaved reads
 * the result back from the app's Datastore.
 */
package co.fendavio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import co.fendavio.R;
import co.fendavio.api.ApnSettings;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApnSettingsDialogTest {

    /** The phone's APN table (content://telephony/carriers), which Robolectric lacks: rows as the carrier ships them. */
    public static class Carriers extends ContentProvider {
        /**
         * Static, so every provider instance and every test sees one list; setUp clears it so that
         * rows do not carry over between tests.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the requested columns, in the requested order; a projection
            // must be given, since its length sizes each row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : ROWS) {
                // The selection text is ignored, and only args[0] is matched against the numeric
                // column; null args return every row. For example, args of {"310260"} keep the two
                // 310260 rows of chooser_savesTheCarriersOnlyMmsApn and drop the 310410 one.
                if (args == null || args[0].equals(row.getAsString("numeric"))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * The table is read-only: the write methods change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Activity activity;
    private Datastore datastore;

    @Before
    public void setUp() {
        Carriers.ROWS.clear();
        Robolectric.buildContentProvider(Carriers.class).create("telephony");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 310260 splits into MCC 310 and MNC 260, the pair that
        // savedApn_countsOnlyForTheCarrierItWasSavedFor needs stored for the APN to count as set
        // up.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        datastore = OstApplication.getDatastore();
    }

    private static void apn(String numeric, String name, String type, String mmsc, String proxy, String port) {
        ContentValues row = new ContentValues();
        row.put("numeric", numeric);
        row.put("name", name);
        row.put("type", type);
        row.put("mmsc", mmsc);
        row.put("mmsproxy", proxy);
        row.put("mmsport", port);
        Carriers.ROWS.add(row);
    }

    private void assertSaved(String mmsc, String proxy, String port) {
        assertEquals(mmsc, datastore.getApnMmsc());
        assertEquals(proxy, datastore.getApnProxy());
        assertEquals(port, datastore.getApnPort());
    }

    @Test
    public void chooser_savesTheCarriersOnlyMmsApn() {
        // Only one row is both on the SIM's carrier and of an MMS type, so the dialog saves it
        // with no choice made: the Internet row lacks mms, and the last row belongs to 310410.
        apn("310260", "Internet", "default,supl", "", "", "");
        apn("310260", "Carrier MMS", "mms", "http://mms.carrier.test/mms", "127.0.0.11", "80");
        apn("310410", "Other carrier", "mms", "http://mms.other.test", "", "");

        new ApnSettingsDialog(activity, false);

        assertSaved("http://mms.carrier.test/mms", "127.0.0.11", "80");
        assertTrue(ApnSettings.hasApnBeenSetup(activity));
    }

    @Test
    public void chooser_withSeveralMmsApns_savesTheOneTheUserPicks() {
        apn("310260", "MMS one", "default,mms", "http://one.test", "", "");
        // Both rows count as MMS, one through a type list that holds mms and one through the
        // wildcard, so the user must pick.
        apn("310260", "MMS two", "*", "http://two.test", "127.0.0.12", "8080");

        new ApnSettingsDialog(activity, false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Position and id 1 select the second listed APN, MMS two.
        dialog.onItemClick(dialog.getListView(), new View(activity), 1, 1);

        assertSaved("http://two.test", "127.0.0.12", "8080");
    }

    @Test
    public void editor_savesWhatIsTyped() {
        datastore.setApnMmsc("http://old.test");

        new ApnSettingsDialog(activity, true);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText mmsc = (EditText) dialog.getCustomView().findViewById(R.id.apn_url);
        assertEquals("http://old.test", mmsc.getText().toString());
        mmsc.setText("http://mms.typed.test/mms");
        ((EditText) dialog.getCustomView().findViewById(R.id.mms_proxy)).setText("127.0.0.13");
        ((EditText) dialog.getCustomView().findViewById(R.id.mms_port)).setText("9201");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the save is done before the check.
        ShadowLooper.idleMainLooper();

        assertSaved("http://mms.typed.test/mms", "127.0.0.13", "9201");
    }

    @Test
    public void savedApn_countsOnlyForTheCarrierItWasSavedFor() {
        // Only the MMSC is set here; whether it counts depends on the MCC and MNC saved with it
        // matching the SIM's 310 and 260.
        datastore.setApnMmsc("http://mms.carrier.test/mms");
        datastore.setApnMccAndMnc(310, 410);
        assertFalse(ApnSettings.hasApnBeenSetup(activity));
        datastore.setApnMccAndMnc(310, 260);
        assertTrue(ApnSettings.hasApnBeenSetup(activity));
    }

    @Test
    public void apnErrorToastShowsAgainOnceItsWaitIsOver() {
        for (int i = 0; i < 4; i++) {
            ApnSettings.toastApnError(activity);
        }
        ShadowLooper.idleMainLooper();
        // Four calls in a row show only three toasts, because the fourth falls inside the wait
        // kept in the FendaVio:ToastTime preference.
        assertEquals(3, ShadowToast.shownToastCount());
        // Hours later, the wait set by the last call has passed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("FendaVio:ToastTime", 0).apply();
        // With the stored time set to 0, the wait counts as over, so this call shows a toast
        // again.
        ApnSettings.toastApnError(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
