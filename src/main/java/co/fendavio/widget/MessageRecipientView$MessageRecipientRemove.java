package co.fendavio.widget;

import co.fendavio.model.Contact;

/**
 * Callback for a recipient row's remove button, given that row's contact.
 */
public interface MessageRecipientView$MessageRecipientRemove
{
    void onRemoveRecipient(Contact contact);
}
