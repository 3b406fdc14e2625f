package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.SettingsFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Job 25: Settings, opened from the drawer; each box, the queue box and slider, the curfew hours
 * and the MMS size are saved and read back by the datastore.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private Datastore datastore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS);
        datastore = OstApplication.getDatastore();
        datastore.setSkipWriteSettingsPermission();
    }

    private Intent settingsIntentFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static SettingsFragment settings(ActivityController<FragmentHostActivity> host) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    @Test
    public void everySettingIsSavedAndReadBack() {
        Intent intent = settingsIntentFromDrawer();
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        SettingsFragment f = settings(host);

        boolean push = datastore.getPushOk();
        f.pushCheckBox.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        f.chatHeadsCheckBox.performClick();
        f.imagePreviewCheckBox.performClick();
        f.curfewCheckBox.performClick();
        assertEquals(View.VISIBLE, f.curfewSection.getVisibility());

        // Typed seconds move the slider (steps of 0.6 s); the user's slider move writes the box.
        f.queueTimeEdit.setText("45");
        assertEquals(75, f.queueSeekBar.getProgress());
        f.queueSeekBar.setProgress(50);
        shadowOf(f.queueSeekBar).getOnSeekBarChangeListener().onProgressChanged(f.queueSeekBar, 50, true);
        assertEquals("30", f.queueTimeEdit.getText().toString());

        f.curfewEndTextView.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        f.mmsSizeSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        host.pause().stop().destroy();

        assertEquals(!push, datastore.getPushOk());
        assertTrue(datastore.isChatHeadsEnabled(app));
        assertFalse(datastore.isImgPrevEnabled());
        assertTrue(datastore.getCurfewEnabled());
        assertEquals(30000, datastore.getQueueTime());
        Calendar until = Calendar.getInstance();
        until.setTime(datastore.getCurfewUntil());
        assertEquals(22, until.get(Calendar.HOUR_OF_DAY));
        assertEquals(1000, datastore.getMmsSizeInKB(app));

        SettingsFragment again = settings(Robolectric.buildActivity(FragmentHostActivity.class, intent).setup());
        assertEquals(!push, again.pushCheckBox.isChecked());
        assertTrue(again.chatHeadsCheckBox.isChecked());
        assertFalse(again.imagePreviewCheckBox.isChecked());
        assertTrue(again.curfewCheckBox.isChecked());
        assertEquals("30", again.queueTimeEdit.getText().toString());
        assertEquals("10:30 PM", again.curfewEndTextView.getText().toString());
        assertEquals(3, again.mmsSizeSpinner.getSelectedItemPosition());
    }

    @Test
    public void chatHeadsWithoutOverlayPermissionAskForItAndStayOff() {
        SettingsFragment f = settings(Robolectric.buildActivity(FragmentHostActivity.class, settingsIntentFromDrawer()).setup());
        ShadowSettings.setCanDrawOverlays(false);
        f.chatHeadsCheckBox.performClick();

        assertFalse(f.chatHeadsCheckBox.isChecked());
        Intent asked = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(datastore.isChatHeadsEnabled(app));
    }

    @Test
    public void smsBoxAsksThePhoneToMakeThisTheDefaultApp() {
        SettingsFragment f = settings(Robolectric.buildActivity(FragmentHostActivity.class, settingsIntentFromDrawer()).setup());
        f.smsCheckBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(f.smsCheckBox.isChecked());
        Intent asked = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals("co.fendavio", asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }
}
