/*
 * Confirmation dialog for removing a frequent contact. Cancel closes it. Confirm removes the entry
 * at the given position from the frequent contacts, notifies the contact that it was removed, and
 * then closes.
 */
package unnamed;

import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.ui.dialog.FrequentContactDialog;
import co.fendavio.ui.dialog.FrequentContactDialog.FrequentContact;

import com.afollestad.materialdialogs.MaterialDialog;

public class RemoveFrequentContactCallback extends MaterialDialog.ButtonCallback {
    final FrequentContactDialog frequentContactDialog;
    final int position;
    final FrequentContact contact;

    public RemoveFrequentContactCallback(FrequentContactDialog frequentContactDialog, int position, FrequentContact contact) {
        this.frequentContactDialog = frequentContactDialog;
        this.position = position;
        this.contact = contact;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // Removal is by index, so position must still match the list when the button is pressed.
        FrequentContactsQuery.removeFrequentContact(position);
        contact.removed();
        dialog.dismiss();
    }
}
