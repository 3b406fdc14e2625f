/*
 * Resolves the MMSC, proxy and port used to send MMS. The constructor prefers the values saved in
 * the datastore. If no MMSC is saved, it takes all three from the first APN that ApnUtils.loadApns
 * returns. If there is still no MMSC, it shows an error toast. The static helpers check whether a
 * saved APN still fits the current carrier codes, and post APN toasts onto the main thread.
 */
package co.fendavio.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.fendavio.app.OstApplication;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils.APN;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils.MccAndMnc;

import java.util.ArrayList;

import unnamed.ToastApnErrorRunnable;
import unnamed.ToastApnIncorrectRunnable;

public class ApnSettings {

    private String mmsc;
    private String proxy;
    private String port;

    public ApnSettings(Context context) {

        mmsc = OstApplication.getDatastore().getApnMmsc();
        proxy = OstApplication.getDatastore().getApnProxy();
        port = OstApplication.getDatastore().getApnPort();

        if (TextUtils.isEmpty(mmsc)) {

            ArrayList<ApnUtils.APN> apns;
            apns = ApnUtils.loadApns(context);

            // A null or empty APN list leaves the saved values in place, which may be empty. The
            // check below then catches that case.
            if (apns != null && apns.size() > 0) {
                mmsc = apns.get(0).mmsc;
                proxy = apns.get(0).proxy;
                port = apns.get(0).port;
            }

        }

        // The constructor still completes when no MMSC was found, so callers can get a null or
        // empty getMmsUrl().
        if (TextUtils.isEmpty(mmsc)) {
            toastApnError(context);
        }

    }

    public static boolean hasApnBeenSetup(Context context) {

        boolean apnSet = false;
        // if there is a saved apn and its mcc and mnc are the same as the current mcc and mnc then the
        // apn should be valid

        if (!TextUtils.isEmpty(OstApplication.getDatastore().getApnMmsc())) {

            ApnUtils.MccAndMnc savedMccAndMnc = OstApplication.getDatastore().getMccAndMnc();

            // A value of -1 in either saved code skips the carrier comparison, so any saved MMSC
            // counts as set up.
            if (savedMccAndMnc.mcc != -1 && savedMccAndMnc.mnc != -1) {

                ApnUtils.MccAndMnc mccAndMnc = ApnUtils.getMccAndMnc(context);

                // A null current reading counts as a match. For example, saved 310/260 against
                // current 310/260 gives true, while current 310/410 gives false.
                if (mccAndMnc == null || (mccAndMnc.mcc == savedMccAndMnc.mcc && mccAndMnc.mnc == savedMccAndMnc.mnc)) {
                    apnSet = true;
                }

            } else {
                apnSet = true;
            }
        }


        return apnSet;
    }

    public boolean isProxySet() {
        return !TextUtils.isEmpty(proxy);
    }

    public String getMmsUrl() {
        return mmsc;
    }


    public String getMmsProxy() {
        return proxy;
    }

    public String getMmsPortString() {
        return port;
    }

    /**
     * Returns -1 when the port is empty or does not parse. "8080" gives 8080; "80a" throws
     * NumberFormatException, which is swallowed, so the result stays -1.
     */
    public Integer getMmsPortInteger() {
        Integer portInt = -1;

        try {
            if (TextUtils.isEmpty(port)) {
                portInt = -1;
            } else {
                portInt = Integer.parseInt(port);
            }
        } catch (NumberFormatException ignore) {
        }

        return portInt;
    }


    /**
     * Posting through a main-looper Handler lets this be called from a background thread. Nothing
     * is shown when canToast() is false.
     */
    public static void toastApnError(Context context) {
        if (OstApplication.getDatastore().canToast()) {
            new Handler(Looper.getMainLooper()).post(new ToastApnErrorRunnable(context));
        }
    }


    public static void toastApnIncorrect(Context context) {
        if (OstApplication.getDatastore().canToast()) {
            new Handler(Looper.getMainLooper()).post(new ToastApnIncorrectRunnable(context));
        }
    }


}
