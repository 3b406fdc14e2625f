/*
 * Handles a click on a recipient chip. The contact and the remove callback are fixed when the
 * listener is built, and each click hands that same contact to the callback.
 */
package unnamed;

import android.view.View;

import co.fendavio.model.Contact;
import co.fendavio.widget.MessageRecipientView;

/**
 * Tells the chip's owner to remove the chip's contact.
 */
public class RemoveClickListener implements View.OnClickListener
{
	final MessageRecipientView recipientView;
	final MessageRecipientView.MessageRecipientRemove remove;
	final Contact contact;
	
	public RemoveClickListener(MessageRecipientView recipientView, MessageRecipientView.MessageRecipientRemove remove, Contact contact)
	{
		this.recipientView = recipientView;
		this.remove = remove;
		this.contact = contact;
	}
	
	@Override
	public void onClick(View view)
	{
		// No view is removed here. What happens to the chip is up to the callback.
		remove.onRemoveRecipient(contact);
	}
}
