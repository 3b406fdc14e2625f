/*
 * Forwards a tapped row of the contact list dialog to the caller's callback as the matching
 * ContactList entry, then closes the dialog.
 */
package unnamed;

import android.view.View;

import co.fendavio.model.ContactList;
import co.fendavio.ui.dialog.ChooseContactDialog;

import com.afollestad.materialdialogs.MaterialDialog;

// MaterialDialog List CallBack for Choosing Contact
public class ContactChooseListener implements MaterialDialog.ListCallback {
    final ChooseContactDialog chooseDialog;
    final ChooseContactDialog.Callback callback;
    final ContactList contacts;

    public ContactChooseListener(ChooseContactDialog chooseDialog, ChooseContactDialog.Callback callback,
                                 ContactList contacts) {
        this.chooseDialog = chooseDialog;
        this.callback = callback;
        this.contacts = contacts;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // Index i is the tapped row's position, so the rows shown must be in the same order as
        // contacts. The callback runs before the dialog closes.
        callback.chosen(contacts.get(i));
        materialDialog.dismiss();
    }
}
