/*
 * Comparator that orders conversations newest first. A conversation's date is raised to the send
 * date of its entry in the list fragment's pendingMessages map when that send date is later.
 */
package unnamed;

import co.fendavio.model.BaseConversation;
import co.fendavio.ui.fragment.ConversationListFragment;

import java.util.Comparator;

public class ConversationDateComparator implements Comparator{

    final ConversationListFragment fragment;

    public ConversationDateComparator(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object o, Object o2) {
        // The raw Comparator casts both arguments, so an element that is not a BaseConversation
        // throws ClassCastException.
        return compareDates((BaseConversation) o, (BaseConversation) o2);
    }

    public int compareDates(BaseConversation element1, BaseConversation element2)
    {
        long date1 = element1.getDate();
        long date2 = element2.getDate();

        // The stored date stays when the thread has no pending entry or its send date is not
        // later. For example, a date of 1000 with a pending send date of 1500 sorts as 1500; with
        // 800 it stays 1000.
        if(!fragment.pendingMessages.containsKey(element1.getThreadId()) || fragment.pendingMessages.get(element1.getThreadId()).mSendDate <= date1) {
            date1 = date1;
        } else {
            date1 = fragment.pendingMessages.get(element1.getThreadId()).mSendDate;
        }

        // The same rule applies to the second conversation.
        if(!fragment.pendingMessages.containsKey(element2.getThreadId()) || fragment.pendingMessages.get(element2.getThreadId()).mSendDate <= date2) {
            date2 = date2;
        } else {
            date2 = fragment.pendingMessages.get(element2.getThreadId()).mSendDate;
        }

        // A larger date gives -1, so it sorts first. Equal dates give 0.
        return date1 > date2 ? -1 : (date1 < date2 ? 1 : 0);
    }
}
