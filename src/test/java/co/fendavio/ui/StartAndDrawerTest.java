/*
 * Covers the app's start and the screens around the main page: the onboarding spot and
 * twelve-hourly storage cleanup set at start, the permission and write-settings gates, the
 * drawer's owner, edit and share entries, the default-SMS banner, the about and licences screens,
 * and the debug log. Unlike ScreenTestBase, each test here grants only what it needs, so that the
 * gates can be seen. setUp resets AppStore and registers PhoneStandIns; tearDown turns the debug
 * log off and clears the static store and conversation cache.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.debugger.Log;
import co.fendavio.model.OstConversation;
import co.fendavio.services.ShortStorageCleanup;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.DebuggerLogActivity;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.SettingsFragment;
import co.fendavio.util.MediaUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Jobs 1-3, 27 and 28: the start, the permission gate, the drawer and banner of the main screen, the about and
 * licences screens, and the debug log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {
    /**
     * Order matters: the gate's request is compared element by element against this array, and
     * results are passed back in the same order.
     */
    private static final String[] MAJOR = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStore.reset();
        PhoneStandIns.register();
    }

    @After
    public void tearDown() throws Exception {
        // Logging is a static switch, so it is turned off again for the tests that follow.
        Log.setEnabled(false);
        AppStore.reset();
        OstConversation.clearCache();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // 200 rounds of 20 ms, about 4 s, which is fewer rounds than ScreenTestBase allows.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private void makeDefaultSmsApp() {
        // Sets both the default SMS package and the held SMS role, so the app counts as the
        // default whichever of the two it checks.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
    }

    /** The text of a drawer entry. */
    private static String label(Activity activity, int item) {
        // Takes child 1 of the entry's layout as its text view; a layout change makes this cast
        // fail.
        return ((TextView) ((ViewGroup) activity.findViewById(item)).getChildAt(1)).getText().toString();
    }

    @Test
    public void startSetsUpTheStoreOnboardingAndTheTwelveHourlyCleanup() throws Exception {
        // Spot 1 straight after start, before any screen is opened.
        assertEquals(1, OstApplication.getDatastore().getOnboardingSpot());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm cleanup = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent is resolved to its saved Intent to find the one aimed at
            // ShortStorageCleanup.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (ShortStorageCleanup.class.getName().equals(fired.getComponent().getClassName())) {
                cleanup = alarm;
            }
        }
        assertNotNull(cleanup);
        assertEquals(AlarmManager.RTC, cleanup.getType());
        // Repeats every half day, and the first trigger falls at hour 10 in local time.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, cleanup.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(cleanup.getTriggerAtMs());
        assertEquals(10, first.get(Calendar.HOUR_OF_DAY));

        // When it fires, the receiver clears an old file from the short storage.
        File old = new File(MediaUtils.getShortStorage(app) + "old.jpg");
        FileOutputStream out = new FileOutputStream(old);
        out.write(1);
        out.close();
        // Dated three days back (3 × 24 × 3600 × 1000 = 259,200,000 ms), old enough for the
        // cleanup to delete.
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        alarms.fireAlarm(cleanup);
        // The file's removal is awaited rather than checked once, since the receiver may not
        // finish within a single idle.
        idleUntil(() -> !old.exists());
    }

    @Test
    public void withoutPermissionsTheGateAsksForThemThenShowsTheMainScreen() throws Exception {
        PhoneStandIns.addSms("5550100", "hi", System.currentTimeMillis(), 1);
        // Write-settings is granted, so only the five permissions in MAJOR are missing and the
        // permission gate is the one shown.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity gate = controller.get();
        // No toolbar while the gate is showing.
        assertNull(gate.findViewById(R.id.ab_toolbar));
        gate.findViewById(R.id.main_activity_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        // Request code 1; the same code is passed back below.
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(MAJOR), Arrays.asList(asked.requestedPermissions));

        shadowOf(app).grantPermissions(MAJOR);
        // The test grants the permissions and then calls the callback itself, with 0
        // (PERMISSION_GRANTED) for each of the five.
        gate.onRequestPermissionsResult(1, MAJOR, new int[] {0, 0, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().findViewById(R.id.ab_toolbar));
        // The first grant seeds the frequent contacts from the phone's threads.
        assertEquals("5550100", OstApplication.getDatastore().getFrequentContacts());
    }

    @Test
    public void aScreenOpenedBeforeTheGrantShowsOnceGranted() throws Exception {
        // Skipped so that the permission result alone decides whether the screen shows.
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        ActivityController<FragmentHostActivity> gate = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.getIntent(app, "Settings", SettingsFragment.class, null)).setup();
        shadowOf(app).grantPermissions(MAJOR);
        // The same callback as on MainActivity, delivered to a FragmentHostActivity that was
        // started before the grant.
        gate.get().onRequestPermissionsResult(1, MAJOR, new int[] {0, 0, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host) instanceof SettingsFragment);
    }

    private void writeSettingsAllowed(boolean allowed) {
        // Sets the app op that the write-settings check reads; MODE_ERRORED is the refused case.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void withoutWriteSettingsTheUserGrantsOrSkips() throws Exception {
        shadowOf(app).grantPermissions(MAJOR);
        writeSettingsAllowed(false);
        ActivityController<MainActivity> granting = Robolectric.buildActivity(MainActivity.class).setup();
        // With the five permissions granted but write-settings refused, the gate shows the
        // write-settings text.
        assertEquals(app.getString(R.string.write_settings_permission_needed),
                ((TextView) granting.get().findViewById(R.id.main_activity_text)).getText().toString());
        granting.get().findViewById(R.id.main_activity_button).performClick();
        Intent grant = shadowOf(granting.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:co.fendavio", grant.getDataString());
        // Back from the phone's settings with the permission granted.
        writeSettingsAllowed(true);
        // Pausing and resuming makes the activity check the permission again, as on return from
        // the phone's settings.
        granting.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(granting.get().findViewById(R.id.ab_toolbar));

        writeSettingsAllowed(false);
        ActivityController<MainActivity> skipping = Robolectric.buildActivity(MainActivity.class).setup();
        // The second path: skipping asks for confirmation first.
        skipping.get().findViewById(R.id.main_activity_skip_action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Skip", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The skip is stored, so later starts pass this gate.
        assertTrue(OstApplication.getDatastore().skipWriteSettingsPermission());
        assertNotNull(skipping.get().findViewById(R.id.ab_toolbar));
    }

    @Test
    public void drawerShowsTheOwnerAndOpensEditAndShare() throws Exception {
        shadowOf(app).grantPermissions(MAJOR);
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        makeDefaultSmsApp();
        // The phone's own number is set and a contact with that number is added, so the drawer can
        // show that contact as the owner.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("5551234567");
        long owner = PhoneStandIns.addContact("Ann Owner", "5551234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("People", ((TextView) main.findViewById(R.id.ab_toolbar_title)).getText().toString());
        // The name above the number in the app's own format.
        assertEquals("Ann Owner\n1-(555) 123-4567", ((TextView) main.findViewById(R.id.owner_text)).getText().toString());
        main.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, edit.getAction());
        // The edit intent points at the owner contact, ending with the id that addContact
        // returned.
        assertTrue(edit.getDataString().endsWith("/standin-" + owner));

        assertEquals("Share app", label(main, R.id.feedback_item));
        main.findViewById(R.id.feedback_item).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // The share body travels in the attachment-URIs extra; NO_HISTORY keeps the opened screen
        // out of the back stack.
        assertTrue(Arrays.asList(share.getStringArrayExtra(OstApplication.EXTRA_MSG_ATTACHMENT_URIS))
                .contains(app.getString(R.string.intent_extra_share_body)));
        assertTrue((share.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void bannerWhileNotTheDefaultAsksThePhoneToChangeIt() throws Exception {
        shadowOf(app).grantPermissions(MAJOR);
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.sms_warning);
        // Shown because the app is not the default SMS app here.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started for a result, so the outcome can be returned below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        assertEquals("co.fendavio", request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        makeDefaultSmsApp();
        // Once the phone has made the app the default, a RESULT_OK hides the banner with no looper
        // idle needed.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aboutOpensTheWebViewAndSettingsTheLicences() throws Exception {
        shadowOf(app).grantPermissions(MAJOR);
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // support_item is labelled About in the drawer.
        assertEquals("About", label(main, R.id.support_item));
        main.findViewById(R.id.support_item).performClick();
        FragmentHostActivity about = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = (WebView) about.findViewById(R.id.web_view);
        // The web view loads the about URL from the app's string resources.
        assertEquals(app.getString(R.string.url_about), shadowOf(web).getLastLoadedUrl());

        FragmentHostActivity settings = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.getIntent(app, "Settings", SettingsFragment.class, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // In settings, feedback_item opens the licences screen.
        settings.findViewById(R.id.feedback_item).performClick();
        FragmentHostActivity licences = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = licences.getSupportFragmentManager().findFragmentById(R.id.fragment_host).getView();
        TextView text = (TextView) ((ViewGroup) page).getChildAt(0);
        // The licences page's first child is its text view, whose text starts with the heading.
        assertTrue(text.getText().toString().startsWith("Open source licenses"));
    }

    @Test
    public void debugLogWritesItemsAndTheLogScreenFiltersThem() throws Exception {
        // Logged before enabling, so it is not written; three items are expected below, not four.
        Log.i("Net", "not written while disabled");
        Log.setEnabled(true);
        Log.i("Net", "connected");
        // The characters <, >, & and quotes in this message must read back unchanged from the XML
        // log file.
        Log.e("Net", "failed <timeout> & \"retry\"", new IllegalStateException("no route"));
        Log.w("Db", "slow query");

        DebuggerLogActivity screen = Robolectric.buildActivity(DebuggerLogActivity.class).setup().get();
        ListView list = screen.listView;
        // Written to the app's own files, under Robolectric a temporary directory.
        assertEquals(3, list.getAdapter().getCount());
        ((Spinner) screen.findViewById(R.id.filter_priority)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 5 leaves only the error entry, which is shown with the priority letter
        // E.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("failed <timeout> & \"retry\"", ((TextView) row.findViewById(R.id.debug_item_log)).getText().toString());
        assertEquals("E", ((TextView) row.findViewById(R.id.debug_item_priority)).getText().toString());

        ((Spinner) screen.findViewById(R.id.filter_priority)).setSelection(0);
        ((TextView) screen.findViewById(R.id.filter_input)).setText("Db");
        // The priority is back at position 0 and the text is Db; the filter applies on this
        // button, leaving only the Db warning.
        screen.findViewById(R.id.apply_filter).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("slow query", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.debug_item_log)).getText().toString());
    }

    @Test
    public void debugLogIsKeptInTheAppsOwnFiles() {
        Log.setEnabled(true);
        Log.i("Sms", "sent to 5550100");
        // Written directly to the files directory under this name, and checked without any idle.
        assertTrue(new File(app.getFilesDir(), "OSTdebugFile.xml").exists());
    }
}
