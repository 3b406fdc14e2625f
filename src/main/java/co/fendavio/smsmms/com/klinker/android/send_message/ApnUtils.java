/*
 * The carrier-APN look-ups that the app calls on the SMS/MMS library and that its served version
 * (5.2.6) does not offer: the MMS APNs of the current carrier, read from the phone's APN table, and
 * the current carrier codes.
 */
package co.fendavio.smsmms.com.klinker.android.send_message;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class ApnUtils {

    private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
    private static final String[] APN_PROJECTION = { "name", "mmsc", "mmsproxy", "mmsport", "type" };

    public static class APN {
        public String name;
        public String mmsc;
        public String proxy;
        public String port;
    }

    public static class MccAndMnc {
        public int mcc;
        public int mnc;
    }

    /**
     * The current carrier's codes: from the SIM, else from the configuration. Null when neither
     * knows them.
     */
    public static MccAndMnc getMccAndMnc(Context context) {
        String numeric = getNumeric(context);
        if (numeric == null) {
            return null;
        }
        MccAndMnc mccAndMnc = new MccAndMnc();
        mccAndMnc.mcc = Integer.parseInt(numeric.substring(0, 3));
        mccAndMnc.mnc = Integer.parseInt(numeric.substring(3));
        return mccAndMnc;
    }

    /**
     * The APNs of the current carrier that carry MMS (type empty, "*" or naming "mms") and have an
     * MMSC, in the order of the phone's table. Empty when the carrier is unknown or the table can't
     * be read (from Android 4.2 it is closed to apps that aren't the system's).
     */
    public static ArrayList<APN> loadApns(Context context) {
        ArrayList<APN> apns = new ArrayList<>();
        String numeric = getNumeric(context);
        if (numeric == null) {
            return apns;
        }

        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(CARRIERS_URI, APN_PROJECTION, "numeric = ?",
                    new String[]{ numeric }, null);
        } catch (Exception e) {
            return apns;
        }
        if (cursor == null) {
            return apns;
        }

        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(4);
                if (TextUtils.isEmpty(cursor.getString(1)) || !isMmsType(type)) {
                    continue;
                }
                APN apn = new APN();
                apn.name = cursor.getString(0);
                apn.mmsc = cursor.getString(1);
                apn.proxy = cursor.getString(2);
                apn.port = cursor.getString(3);
                apns.add(apn);
            }
        } finally {
            cursor.close();
        }
        return apns;
    }

    private static boolean isMmsType(String type) {
        if (TextUtils.isEmpty(type)) {
            return true;
        }
        for (String t : type.split(",")) {
            t = t.trim();
            if (t.equalsIgnoreCase("mms") || t.equals("*")) {
                return true;
            }
        }
        return false;
    }

    /**
     * mcc and mnc as the APN table's "numeric" column writes them, e.g. "310260".
     */
    private static String getNumeric(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = tm != null ? tm.getSimOperator() : null;
        if (numeric != null && numeric.length() >= 5 && TextUtils.isDigitsOnly(numeric)) {
            return numeric;
        }

        Configuration config = context.getResources().getConfiguration();
        if (config.mcc != 0) {
            return String.format(java.util.Locale.US, "%03d%02d", config.mcc,
                    config.mnc == Configuration.MNC_ZERO ? 0 : config.mnc);
        }
        return null;
    }
}
