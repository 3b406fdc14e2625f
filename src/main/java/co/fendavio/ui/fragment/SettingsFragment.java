/*
 * Settings screen backed by Datastore. onCreate fetches the store and a time format. onCreateView
 * binds the controls. onViewCreated loads stored values into them, attaches one listener per
 * control and fills the curfew times. Each onResume refreshes the SMS section and the queue-time
 * controls, and onPause writes an edited queue time back. Queue time is stored in milliseconds but
 * shown and edited in whole seconds.
 */
package co.fendavio.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import co.fendavio.util.TelephonyUtils;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.SettingsToggleClickListener;
import unnamed.LicensesClickListener;
import unnamed.CurfewFromClickListener;
import unnamed.CurfewToClickListener;
import unnamed.SmsCheckClickListener;
import unnamed.PushCheckClickListener;
import unnamed.ChatHeadsCheckClickListener;
import unnamed.ImagePreviewCheckClickListener;
import unnamed.QueueTimeTextWatcher;
import unnamed.QueueSeekBarChangeListener;
import unnamed.SmsSectionClickListener;
import unnamed.CurfewCheckClickListener;
import unnamed.MmsSizeItemSelectedListener;

public class SettingsFragment extends BaseFragment {
    /**
     * Request code that onActivityResult compares against to detect a return from the
     * overlay-permission screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    TextView versionText;

    LinearLayout smsSection, smsSectionButton;
    public LinearLayout curfewSection;
    public CheckBox smsCheckBox, pushCheckBox, chatHeadsCheckBox, imagePreviewCheckBox, curfewCheckBox;
    public EditText queueTimeEdit;
    public SeekBar queueSeekBar;
    public Spinner mmsSizeSpinner;
    public View smsDefaultItem;
    public TextView curfewStartTextView, curfewEndTextView;
    View rateAppItem, feedbackItem;
    public TextView rateAppText;
    public Datastore datastore;
    public SimpleDateFormat timeFormat;

    public boolean rateAppPending = false;
    public boolean curfewPending = false;

    /**
     * Set through the static setter below and consumed once in updateSmsState.
     */
    private boolean smsSendPending = false;

    /**
     * Returns the value it stores, so the caller can use the assignment as an expression.
     */
    public static boolean setSmsSendPending(SettingsFragment settingsFragment, boolean b) {
        settingsFragment.smsSendPending = b;
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datastore = OstApplication.getDatastore();
        // Formats curfew labels as hour, minutes and AM/PM, for example 9:30 PM.
        timeFormat = new SimpleDateFormat("h:mm a");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The store is fetched again if it is still null when the fragment resumes.
        if (datastore == null) {
            datastore = OstApplication.getDatastore();
        }
        screenHit(R.string.place_settings);

        updateSmsState();
        updateQueueTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The edit text is read as seconds and compared with the stored milliseconds. For
            // example, "45" against a stored 30000 persists 45000 and sends an event labelled 45.
            // Empty or non-numeric text throws, and the exception is logged while the stored value
            // stays unchanged.
            int currentQueueTime = datastore.getQueueTime();
            int editTimeSeconds = Integer.valueOf(queueTimeEdit.getText().toString());

            if (editTimeSeconds * 1000 != currentQueueTime) {
                datastore.persistQueueTime(editTimeSeconds * 1000);
                sendEvent(R.string.category_settings, R.string.action_queue_time, "" + editTimeSeconds, 0L);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings, container, false);
        versionText = (TextView) result.findViewById(R.id.version_text);

        smsSection = (LinearLayout) result.findViewById(R.id.sms_section);
        smsCheckBox = (CheckBox) result.findViewById(R.id.sms_checkbox);

        pushCheckBox = (CheckBox) result.findViewById(R.id.push_checkbox);

        chatHeadsCheckBox = (CheckBox) result.findViewById(R.id.chat_heads_checkbox);
        imagePreviewCheckBox = (CheckBox) result.findViewById(R.id.image_preview_checkbox);
        queueTimeEdit = (EditText) result.findViewById(R.id.wait_time_edit);
        queueSeekBar = (SeekBar) result.findViewById(R.id.wait_time_seekbar);

        smsSectionButton = (LinearLayout) result.findViewById(R.id.sms_section_button);

        curfewCheckBox = (CheckBox) result.findViewById(R.id.curfew_checkbox);
        curfewSection = (LinearLayout) result.findViewById(R.id.curfew_section);
        curfewStartTextView = (TextView) result.findViewById(R.id.curfew_from_text);
        curfewEndTextView = (TextView) result.findViewById(R.id.curfew_to_text);

        mmsSizeSpinner = (Spinner) result.findViewById(R.id.mms_size_spinner);

        smsDefaultItem = result.findViewById(R.id.sms_default_item);

        rateAppItem = result.findViewById(R.id.rate_app_item);
        rateAppText = (TextView) result.findViewById(R.id.rate_app_text);

        feedbackItem = result.findViewById(R.id.feedback_item);

        // The underline flag is OR-ed into the existing paint flags so that other flags are kept.
        curfewStartTextView.setPaintFlags(curfewStartTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        curfewEndTextView.setPaintFlags(curfewEndTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        versionText.setText("1.0.0.75");

        // Each checkbox is set from Datastore before its click listener is attached.
        pushCheckBox.setChecked(datastore.getPushOk());
        pushCheckBox.setOnClickListener(new PushCheckClickListener(this));

        chatHeadsCheckBox.setChecked(datastore.isChatHeadsEnabled(getActivity()));
        chatHeadsCheckBox.setOnClickListener(new ChatHeadsCheckClickListener(this));

        imagePreviewCheckBox.setChecked(datastore.isImgPrevEnabled());
        imagePreviewCheckBox.setOnClickListener(new ImagePreviewCheckClickListener(this));

        queueTimeEdit.addTextChangedListener(new QueueTimeTextWatcher(this));
        queueSeekBar.setOnSeekBarChangeListener(new QueueSeekBarChangeListener(this));

        smsSectionButton.setOnClickListener(new SmsSectionClickListener(this));

        curfewCheckBox.setChecked(datastore.getCurfewEnabled());
        curfewCheckBox.setOnClickListener(new CurfewCheckClickListener(this));
        // The curfew section is shown only while the curfew checkbox is checked at setup.
        if (curfewCheckBox.isChecked()) {
            curfewSection.setVisibility(View.VISIBLE);
        } else {
            curfewSection.setVisibility(View.GONE);
        }
        // The spinner's entries come from R.array.mms_sizes. Its selected position is restored
        // from the stored index.
        ArrayAdapter<CharSequence> mmsAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.mms_sizes,
                android.R.layout.simple_spinner_item);
        mmsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mmsSizeSpinner.setAdapter(mmsAdapter);
        mmsSizeSpinner.setSelection(datastore.getMmsSizeIndex(getActivity()));

        mmsSizeSpinner.setOnItemSelectedListener(new MmsSizeItemSelectedListener(this));

        rateAppItem.setOnClickListener(new SettingsToggleClickListener(this));

        feedbackItem.setOnClickListener(new LicensesClickListener(this));

        setupCurfewTimes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled only when the request is the overlay request and overlay drawing is now allowed.
        // Chat heads are then enabled, the box is checked and an event is sent. Any other result
        // leaves everything unchanged and is not passed to super.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE &&
                getActivity() != null &&
                Settings.canDrawOverlays(getActivity())) {

            datastore.setChatHeadsEnabled(true);
            chatHeadsCheckBox.setChecked(true);
            sendEvent(R.string.category_settings, R.string.action_chat_heads_permission, null, 0L);
        }
    }

    private void setupCurfewTimes() {
        // Each label shows the stored time, and its click listener receives the same Date.
        Date startTime = datastore.getCurfewFrom();

        curfewStartTextView.setText(timeFormat.format(startTime));
        curfewStartTextView.setOnClickListener(new CurfewFromClickListener(this, startTime));

        Date endTime = datastore.getCurfewUntil();

        curfewEndTextView.setText(timeFormat.format(endTime));
        curfewEndTextView.setOnClickListener(new CurfewToClickListener(this, endTime));
    }

    private void updateQueueTime() {
        int currentQueueTime = datastore.getQueueTime();

        // Integer division converts milliseconds to whole seconds, so 1500 ms shows as 1. The seek
        // bar position is seconds divided by 0.6, so 30000 ms shows 30 and puts the bar at 50.
        queueTimeEdit.setText(String.format("%d", (currentQueueTime / 1000)));
        queueSeekBar.setProgress(Math.round(((float) (currentQueueTime / 1000)) / 0.6f));
    }

    private void updateSmsState() {
        // Below KitKat the SMS section is hidden and gets no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            smsSection.setVisibility(View.GONE);
        } else {
            boolean smsEnabled = TelephonyUtils.isSmsEnabled(getActivity());
            smsSection.setVisibility(View.VISIBLE);

            smsCheckBox.setChecked(smsEnabled);

            // The SMS-enabled event is sent once: the pending flag is cleared right after sending.
            if (smsSendPending && smsEnabled) {
                sendEvent(R.string.category_settings, R.string.action_sms_enabled, null, 0L);
                smsSendPending = false;
            }

            // While this app is not the SMS default, the current default package is saved again on
            // every resume.
            if (!smsEnabled) {
                datastore.persistOriginalSmsPackage(TelephonyUtils.getDefaultSmsPackage(getActivity()));
            }

            // A new click listener replaces the old one on each resume.
            smsCheckBox.setOnClickListener(new SmsCheckClickListener(this));
        }
    }
}
