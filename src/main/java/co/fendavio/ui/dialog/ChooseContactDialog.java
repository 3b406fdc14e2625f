/*
 * Lets the user pick one of a contact's numbers from a list. Each row is a label for the number
 * type followed by the display number. ContactChooseListener gets the callback and the same
 * ContactList, so a tapped row index matches contacts.get(index).
 */
package co.fendavio.ui.dialog;

import android.content.Context;

import co.fendavio.R;
import co.fendavio.model.ContactList;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.ContactChooseListener;
import co.fendavio.model.Contact;

public class ChooseContactDialog {
    public ChooseContactDialog(Context context, ContactList contacts, final ChooseContactDialog.Callback callback) {
        CharSequence[] items = new CharSequence[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            String label = "";
            // Types 1, 2 and 3 get the mobile, home and work labels. Type 0 and any other value
            // get the "other" label, because default falls through into case 0.
            switch (contacts.get(i).getNumberType()) {
                case 1:
                    label = context.getString(R.string.mobile) + ": ";
                    break;
                case 2:
                    label = context.getString(R.string.home) + ": ";
                    break;
                case 3:
                    label = context.getString(R.string.work) + ": ";
                    break;
                default:
                case 0:
                    label = context.getString(R.string.other) + ": ";
                    break;
            }

            items[i] = label + contacts.get(i).getNumberDisplay();
        }

        new MaterialDialog.Builder(context)
                .title(R.string.choose_number)
                .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                .itemColor(ViewUtils.getColor(context, R.color.base6))
                .items(items)
                .itemsCallback(new ContactChooseListener(this, callback, contacts))
                .build()
                .show();
    }

    /*
     * Receives the Contact chosen in ChooseContactDialog.
     */
    public interface Callback {
        void chosen(Contact contact);
    }
}
