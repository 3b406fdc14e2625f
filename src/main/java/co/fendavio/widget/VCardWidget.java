package co.fendavio.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A contact card (vCard) attachment: shows the names the card holds, and click opens the card in
 * the phone's contacts app, which offers to import it. Built in code by AttachmentsWidget.
 */
public class VCardWidget extends TextView {

    private Uri uri;
    private String type;

    public VCardWidget(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_myplaces, 0, 0, 0);
    }

    public void setup(String uriString, String type) {
        this.uri = Uri.parse(uriString);
        this.type = type;
        String names = readNames();
        setText(TextUtils.isEmpty(names) ? uri.getLastPathSegment() : names);
    }

    /**
     * The FN (formatted name) of each card in the file, one per line.
     */
    private String readNames() {
        StringBuilder names = new StringBuilder();
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.regionMatches(true, 0, "FN", 0, 2) && line.indexOf(':') > 0
                            && (line.charAt(2) == ':' || line.charAt(2) == ';')) {
                        if (names.length() > 0) {
                            names.append('\n');
                        }
                        names.append(line.substring(line.indexOf(':') + 1).trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // unreadable card: the file name is shown instead
        }
        return names.toString();
    }

    public void click(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(type) ? "text/x-vcard" : type.toLowerCase());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the phone opens contact cards
        }
    }
}
