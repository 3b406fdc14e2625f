/*
 * Feeds a filterable contact list view whose rows are ContactList entries: first the caller's
 * frequent contact entries, then groups built from a flat contact list by merging neighbouring
 * entries that share a lookup key. setContactList rebuilds both source lists and the combined list
 * that getCount, getItem and getView read. The filter replaces only the combined list and leaves
 * the sources intact, so each new query starts from the full data. getView decides for each row
 * whether it is in the frequent section, binds text, icon and headers, and wraps each registered
 * ItemClickListener in a small listener that reports the row position. Callbacks are read at click
 * time, so they may be registered before or after the data is set.
 */
package co.fendavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.ContactList;
import co.fendavio.widget.ConversationIconWidget;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter implements Filterable {

    // combinedList = frequentContacts + contactGroups
    private ArrayList<ContactList> combinedList;
    /**
     * Source lists kept apart from the combined list so getView can tell where the frequent
     * section ends and the filter can restart from them; neither is null after construction.
     */
    private ArrayList<ContactList> frequentContacts;
    private ArrayList<ContactList> contactGroups;
    private LayoutInflater inflater;
    private ItemClickListener iconClickListener;
    private ItemClickListener contactClickListener;
    private ItemClickListener groupClickListener;
    private ItemClickListener frequentLongClickListener;
    private ItemClickListener addFrequentClickListener;
    private Context context;

    private ContactFilter contactFilter = new ContactFilter();

    /**
     * Callback used for every row action; position indexes the list as currently shown, filtered
     * or not, so it matches getItem(position).
     */
    public interface ItemClickListener {

        public void onClick(View view, int position);
    }

    public ContactListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Starts with empty lists so getCount, getView and the filter never meet null before real
        // data arrives.
        setContactList(null, null);
    }

    /**
     * Either argument may be null and is then treated as empty. Calling this discards any filter
     * result, because the combined list is rebuilt from the full sources.
     */
    public void setContactList(ArrayList<ContactList> frequentContacts, ContactList contacts) {
        this.frequentContacts = frequentContacts;
        if (this.frequentContacts == null) {
            this.frequentContacts = new ArrayList<>();
        }

        contactGroups = new ArrayList<ContactList>();
        if (contacts != null) {
            // Only consecutive entries are merged: lookup keys A, A, B, A give the groups [A, A],
            // [B], [A], so one group per contact needs the input ordered by lookup key.
            for (int i =0; i < contacts.size(); i++) {
                ContactList contactGroup = new ContactList();
                if (contactGroups.size() > 0) {
                    // Compares against the first contact of the most recent group, since all
                    // members of a group share its key.
                    if (contactGroups.get(contactGroups.size() -1).get(0).getLookupKey().equals(contacts.get(i).getLookupKey())) {
                        contactGroups.get(contactGroups.size() -1).addContact(contacts.get(i));
                    } else {
                        contactGroup.addContact(contacts.get(i));
                        contactGroups.add(contactGroup);
                    }
                } else {
                    contactGroup.addContact(contacts.get(i));
                    contactGroups.add(contactGroup);
                }
            }
        }

        // Frequent entries come first, so while unfiltered, positions 0 to frequentContacts.size()
        // - 1 form the frequent section.
        combinedList = new ArrayList<>();
        combinedList.addAll(this.frequentContacts);
        combinedList.addAll(contactGroups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return combinedList.size();
    }

    @Override
    public ContactList getItem(int position) {
        return combinedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is filtered or rebuilt.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactList contact = getItem(position);
        final ContactViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_contact_list, parent, false);
            holder = new ContactViewHolder();
            holder.headerView = (TextView) view.findViewById(R.id.headerView);
            holder.iconView = (ConversationIconWidget) view.findViewById(R.id.conversationIconWidget);
            holder.contactRowView = view.findViewById(R.id.contactRowView);
            holder.separatorView = view.findViewById(R.id.separatorView);
            holder.nameView = (TextView) view.findViewById(R.id.nameView);
            holder.numberView = (TextView) view.findViewById(R.id.numberView);
            holder.addFrequentView = view.findViewById(R.id.addView);
            view.setTag(holder);
        }
        else {
            holder = (ContactViewHolder) view.getTag();
        }

        // Detects an unfiltered list by size alone. After a filter the combined list is usually
        // shorter, and every row is then treated as an ordinary contact group with no section
        // headers, add button or long press. A filter that keeps every entry leaves the sizes
        // equal and the sections showing.
        boolean showFrequentList = combinedList != null && frequentContacts != null && contactGroups != null
                && combinedList.size() == frequentContacts.size() + contactGroups.size();

        // Only multi-contact entries outside the frequent section use the group callback; a
        // frequent entry with several contacts goes through the contact callback like a single
        // contact.
        if (contact.size() > 1 && (!showFrequentList || position >= frequentContacts.size())) {
            holder.contactRowView.setOnClickListener(createGroupClickListener(position));
        }
        else {
            holder.contactRowView.setOnClickListener(createContactClickListener(position));
        }

        // An entry with no contacts hides both its icon and row; every other entry restores them,
        // which is needed because row views are reused.
        if (contact.size() == 0) {
            holder.iconView.setVisibility(View.GONE);
            holder.contactRowView.setVisibility(View.GONE);
        }
        else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contactRowView.setVisibility(View.VISIBLE);
        }

        // Text has three cases: a single contact shows its name and number, a multi-contact
        // frequent entry lists all names joined by ", " with no number line, and a contact group
        // shows the first name and one labelled line per number.
        if (contact.size() == 1) {
            holder.nameView.setText(contact.get(0).getNameDisplay());
            holder.numberView.setText(contact.get(0).getNumberDisplay());
            holder.numberView.setVisibility(View.VISIBLE);
        }
        else if (showFrequentList && position < frequentContacts.size()) {
            String participantNames = "";
            for (int i = 0; i < contact.size(); i++) {
                participantNames += contact.get(i).getNameDisplay();
                if (i != contact.size() - 1) {
                    participantNames += ", ";
                }
            }
            holder.nameView.setText(participantNames);
            holder.numberView.setVisibility(View.GONE);
        }
        else {
            holder.nameView.setText(contact.get(0).getNameDisplay());
            String numbers = "";

            for (int i = 0; i < contact.size(); i++) {

                // Type 1 takes the mobile label, 2 home, 3 work and any other value the other
                // label; for example, types 1 and 3 yield "<mobile>: n1" and "<work>: n2" on two
                // lines.
                int numberType = contact.get(i).getNumberType();

                if (numberType == 1) {
                    numbers += context.getString(R.string.number_label_mobile) + ": ";
                }
                else if (numberType == 2) {
                    numbers += context.getString(R.string.number_label_home) + ": ";
                }
                else if (numberType == 3) {
                    numbers += context.getString(R.string.number_label_work) + ": ";
                }
                else {
                    numbers += context.getString(R.string.number_label_other) + ": ";
                }

                numbers += contact.get(i).getNumberDisplay();

                if (i != contact.size() - 1) {
                    numbers += "\n";
                }
            }

            holder.numberView.setText(numbers);
            holder.numberView.setVisibility(View.VISIBLE);
        }

        // Frequent entries draw the icon from all their contacts; other rows pass a one-contact
        // list, so a group's icon shows only its first contact.
        if (showFrequentList && position < frequentContacts.size()) {
            holder.iconView.setup(contact, 0);

        }
        else {
            ContactList singleContact = new ContactList();
            singleContact.addContact(contact.get(0));
            holder.iconView.setup(singleContact, 0);
        }

        // The icon of a frequent multi-contact entry gets no click handler; every other icon
        // reports its position to the icon callback.
        if (contact.size() != 1 && showFrequentList && position < frequentContacts.size()) {
            holder.iconView.setOnClickListener(null);
        }
        else {
            holder.iconView.setOnClickListener(createIconClickListener(position));
        }

        // Resets the reused row to defaults before the section-specific steps below turn parts
        // back on.
        holder.headerView.setVisibility(View.GONE);
        holder.separatorView.setVisibility(View.VISIBLE);
        holder.contactRowView.setOnLongClickListener(null);
        holder.addFrequentView.setVisibility(View.GONE);

        if (showFrequentList) {
            if (position < frequentContacts.size()) {
                holder.contactRowView.setOnLongClickListener(createFrequentLongClickListener(position));
            }

            // The add button appears only on the last frequent row and only when a callback is
            // registered; with no frequent entries the target position is -1, so it never shows.
            if (position == frequentContacts.size() - 1 && addFrequentClickListener != null) {
                holder.addFrequentView.setVisibility(View.VISIBLE);
                holder.addFrequentView.setOnClickListener(createAddFrequentClickListener(position));
            }

            // The groups header is tested first, so with no frequent entries position 0 gets the
            // groups header instead of the frequent one.
            if (position == frequentContacts.size()) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(context.getString(R.string.header_contact_groups));
            }
            else if (position == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(context.getString(R.string.header_frequent_contacts));
            }
        }

        return view;
    }

    public void setIconClickListener(ItemClickListener l) {
        iconClickListener = l;
    }

    public void setContactClickListener(ItemClickListener contactClick, ItemClickListener groupClick) {
        contactClickListener = contactClick;
        groupClickListener = groupClick;
    }

    public void setFrequentContactLongClickListener(ItemClickListener l) {
        frequentLongClickListener = l;
    }

    public void setAddFrequentContactClickListener(ItemClickListener l) {
        addFrequentClickListener = l;
    }

    /**
     * A new listener is made on each bind so a reused row reports its current position rather than
     * the one it was first built for.
     */
    private View.OnClickListener createIconClickListener(int position) {
        return new IconClickListener(position);
    }

    private View.OnClickListener createContactClickListener(int position) {
        return new ContactClickListener(position);
    }

    private View.OnClickListener createGroupClickListener(int position) {
        return new GroupClickListener(position);
    }

    private View.OnLongClickListener createFrequentLongClickListener(int position) {
        return new FrequentLongClickListener(position);
    }

    private View.OnClickListener createAddFrequentClickListener(int position) {
        return new AddFrequentClickListener(position);
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    private class ContactViewHolder {
        TextView headerView;
        ConversationIconWidget iconView;
        View contactRowView;
        View separatorView;
        TextView nameView;
        TextView numberView;
        View addFrequentView;
    }

    private class IconClickListener implements View.OnClickListener {

        private int position;

        public IconClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            if (iconClickListener != null) {
                iconClickListener.onClick(view, position);
            }
        }
    }

    private class ContactClickListener implements View.OnClickListener {

        private int position;

        public ContactClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            if (contactClickListener != null) {
                contactClickListener.onClick(view, position);
            }
        }
    }

    private class GroupClickListener implements View.OnClickListener {

        private int position;

        public GroupClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            if (groupClickListener != null) {
                groupClickListener.onClick(view, position);
            }
        }
    }

    private class FrequentLongClickListener implements View.OnLongClickListener {

        private int position;

        public FrequentLongClickListener(int position) {
            this.position = position;
        }

        /**
         * Consumes the long press only when a callback is registered; otherwise returning false
         * lets the view's default long-click handling go on.
         */
        public boolean onLongClick(View view) {
            if (frequentLongClickListener != null) {
                frequentLongClickListener.onClick(view, position);
                return true;
            }
            return false;
        }
    }

    private class AddFrequentClickListener implements View.OnClickListener {

        private int position;

        public AddFrequentClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            if (addFrequentClickListener != null) {
                addFrequentClickListener.onClick(view, position);
            }
        }
    }

    private class ContactFilter extends Filter {

        /**
         * Runs on a worker thread under Filter's contract and reads the source lists, never
         * combinedList, so each query searches the full data again. An empty or null query
         * restores both sections in their usual order.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<ContactList> filteredContacts = new ArrayList<ContactList>();
            if (constraint == null || constraint.length() == 0) {
                filteredContacts.addAll(frequentContacts);
                filteredContacts.addAll(contactGroups);
            }
            else {
                // The query is lowercased before being handed to nameContains, and matches keep
                // their section order, with frequent matches first.
                String filterString = constraint.toString().toLowerCase();

                for (ContactList group : frequentContacts) {
                    if (group.nameContains(filterString)) {
                        filteredContacts.add(group);
                    }
                }

                for (ContactList group : contactGroups) {
                    if (group.nameContains(filterString)) {
                        filteredContacts.add(group);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredContacts;
            filterResults.count = filteredContacts.size();

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            combinedList = (ArrayList<ContactList>) results.values;
            notifyDataSetChanged();
        }
    }
}
