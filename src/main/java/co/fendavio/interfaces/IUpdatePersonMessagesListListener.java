/*
 * Single-method callback interface that receives a ContactList through updateContactList.
 */
package co.fendavio.interfaces;

import co.fendavio.model.ContactList;

public interface IUpdatePersonMessagesListListener {
    void updateContactList(ContactList contactList);
}
