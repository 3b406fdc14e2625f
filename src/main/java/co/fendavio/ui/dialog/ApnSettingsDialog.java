/*
 * Works out the MMS access point settings, either by itself or by asking the user. The constructor
 * runs chooser when ApnSettings reports no setup, and otherwise opens editor only when asked to.
 * chooser first tries the APN list from ApnUtils, then the telephony preferred-APN row, and saves
 * the MMSC, proxy and port to the app datastore. It falls back to a dialog when the result is
 * ambiguous or missing. editor prefills three fields from ApnSettings and gives its Cancel,
 * Automatic and Apply buttons to ApnSettingsButtonCallback, which gets this instance and the
 * fields.
 */
package co.fendavio.ui.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.api.ApnSettings;
import co.fendavio.app.OstApplication;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import unnamed.ApnSelectionCallback;
import unnamed.ApnSettingsButtonCallback;

public class ApnSettingsDialog {

    /**
     * Preferred-APN row of the telephony carriers provider, queried only when ApnUtils returns no
     * APN list.
     */
    private static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * The column order matters: chooser reads indexes 1, 2 and 3 as MMSC, proxy and port, and
     * never reads index 0.
     */
    private static final String[] APN_PROJECTION = { "type", "mmsc", "mmsproxy", "mmsport" };

    /**
     * With no APN set up the chooser runs, and it may still open the editor if nothing is found.
     * With an APN already set up, the editor opens only when showEditorIfEmpty is true, and
     * nothing happens when it is false.
     */
    public ApnSettingsDialog(Context context, boolean showEditorIfEmpty) {
        if (!ApnSettings.hasApnBeenSetup(context)) {
            chooser(context, showEditorIfEmpty);
        } else if (showEditorIfEmpty) {
            editor(context, context.getString(R.string.mms_settings));
        }
    }

    public void chooser(final Context context, boolean showEditorIfEmpty) {
        // grab a list of APNs
        final ArrayList<ApnUtils.APN> apns = ApnUtils.loadApns(context);
        // A null list and an empty list are handled alike, by reading the provider directly.
        if (apns == null || apns.size() == 0) {
            // see if I can directly read in the apn

            String MMSC = null;
            String MMSProxy = null;
            String MMSPort = null;
            try {
                // Any exception from the query or the reads is swallowed, so all three values may
                // stay null and the empty-MMSC branch below takes over.
                Cursor carrier = context.getContentResolver().query(APN_URI,
                        APN_PROJECTION, null,
                        null, null);

                if (carrier != null) {
                    try {
                        // Only the first row is read. An empty cursor leaves all three values
                        // null.
                        if (carrier.moveToFirst()) {
                            MMSC = carrier.getString(1);
                            MMSProxy = carrier.getString(2);
                            MMSPort = carrier.getString(3);
                        }
                    } finally {
                        // The close sits in finally so the cursor is released even when a
                        // getString call throws.
                        carrier.close();
                    }
                }
            } catch (Exception e) {

            }

            // The MMSC alone decides success. A found MMSC is saved even when the proxy or port is
            // null.
            if (!TextUtils.isEmpty(MMSC)) {
                OstApplication.getDatastore().setApnMmsc(MMSC);
                OstApplication.getDatastore().setApnProxy(MMSProxy);
                OstApplication.getDatastore().setApnPort(MMSPort);
            } else if (showEditorIfEmpty) {
                editor(context, context.getString(R.string.mms_missing));
            }
        } else if (apns.size() == 1) {
            OstApplication.getDatastore().setApnMmsc(apns.get(0).mmsc);
            OstApplication.getDatastore().setApnProxy(apns.get(0).proxy);
            OstApplication.getDatastore().setApnPort(apns.get(0).port);
        } else {
            // The names are added in list order, so item i in the selection dialog matches
            // apns.get(i), which ApnSelectionCallback receives together with the list.
            CharSequence[] items = new CharSequence[apns.size()];
            for (int i = 0; i < apns.size(); i++) {
                items[i] = apns.get(i).name;
            }

            new MaterialDialog.Builder(context)
                    .title(R.string.select_apn)
                    .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                    .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                    .content(context.getString(R.string.apn_collision_message))
                    .contentColor(ViewUtils.getColor(context, R.color.base6))
                    .itemColor(ViewUtils.getColor(context, R.color.base6))
                    .items(items)
                    .itemsCallback(new ApnSelectionCallback(this, apns)).build().show();
        }
    }

    /**
     * Builds the manual entry dialog. messageText explains why it is shown: the constructor passes
     * the mms_settings text and chooser passes the mms_missing text.
     */
    public void editor(Context context, String messageText) {
        View apnView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_apn_settings_dialog, null);

        ((TextView)apnView.findViewById(R.id.apn_message)).setText(messageText);

        final EditText apnEditText = (EditText) apnView.findViewById(R.id.apn_url);
        final EditText mmsProxyEditText = (EditText) apnView.findViewById(R.id.mms_proxy);
        final EditText mmsPortEditText = (EditText) apnView.findViewById(R.id.mms_port);

        // If ApnSettings throws, the fields keep whatever was set before the failure, possibly
        // nothing.
        try {
            ApnSettings settings = new ApnSettings(context);
            apnEditText.setText(settings.getMmsUrl());
            mmsProxyEditText.setText(settings.getMmsProxy());

            // A stored port of "-1" is shown as an empty field, so the user sees no port rather
            // than the number.
            if (settings.getMmsPortString().equals("-1")) {
                mmsPortEditText.setText("");
            } else {
                mmsPortEditText.setText(settings.getMmsPortString());
            }
        } catch (Exception e) {}

        // autoDismiss(false) keeps the dialog open after a button press, so
        // ApnSettingsButtonCallback must close it itself, for example after checking the input.
        new MaterialDialog.Builder(context)
                .title(R.string.select_apn)
                .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .positiveColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .negativeColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .neutralColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                .customView(apnView, true)
                .negativeText(R.string.cancel)
                .neutralText(R.string.automatic)
                .positiveText(R.string.apply)
                .autoDismiss(false)
                .callback(new ApnSettingsButtonCallback(this, context, apnEditText, mmsProxyEditText, mmsPortEditText))
                .build().show();

    }

}
