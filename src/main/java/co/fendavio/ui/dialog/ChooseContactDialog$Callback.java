/*
 * Receives the Contact chosen in ChooseContactDialog.
 */
package co.fendavio.ui.dialog;

import co.fendavio.model.Contact;

public interface ChooseContactDialog$Callback {
    void chosen(Contact contact);
}
