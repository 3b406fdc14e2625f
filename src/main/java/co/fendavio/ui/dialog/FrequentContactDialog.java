/*
 * Asks the user to confirm removing a frequent contact. RemoveFrequentContactCallback gets the
 * adapter position and the FrequentContact listener to act on the OK or Cancel press.
 */
package co.fendavio.ui.dialog;

import android.content.Context;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.RemoveFrequentContactCallback;

public class FrequentContactDialog {

    public FrequentContactDialog(final Context context, final int contactAdapterLocation, final FrequentContactDialog.FrequentContact contact) {
        new MaterialDialog.Builder(context)
                .title(R.string.remove_contact)
                .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .negativeColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .positiveColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .contentColor(ViewUtils.getColor(context, R.color.base6))
                .content(R.string.remove_contact_text)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new RemoveFrequentContactCallback(this, contactAdapterLocation, contact))
                .build()
                .show();
    }

    /*
     * Callback told that a frequent contact was removed.
     */
    public interface FrequentContact {
        void removed();
    }
}
