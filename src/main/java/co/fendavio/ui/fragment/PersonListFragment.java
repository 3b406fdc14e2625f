/*
 * Shows a searchable contact list whose frequent contacts come from FrequentContactsQuery.
 * onCreate chooses the starting ContactList. onViewCreated builds ContactListAdapter from that
 * list, wires the item, search and editor listeners, and attaches the adapter. Later changes
 * arrive through updateContactList, through onActivityResult when frequent contacts are added, or
 * through the static updateContacts, which clears the search box and starts ConversationLoadTask.
 * The list is saved as JSON in onSaveInstanceState and read back in onCreate.
 */
package co.fendavio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import co.fendavio.R;
import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.api.ConversationLoadTask;
import co.fendavio.interfaces.IUpdatePersonMessagesListListener;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.model.ContactList;
import co.fendavio.util.TelephonyUtils;

import com.google.gson.Gson;

import unnamed.SearchEditorActionListener;
import unnamed.ContactViewClickListener;
import unnamed.ContactSelectListener;
import unnamed.ChooseContactClickListener;
import unnamed.PersonConversationLoadListener;
import unnamed.FrequentContactClickListener;
import unnamed.RetrieveContactsClickListener;
import unnamed.SearchTextWatcher;

public class PersonListFragment extends BaseFragment implements IUpdatePersonMessagesListListener {
    public EditText searchEditText;
    public ImageView clearSearchButton;
    ListView contactListView;
    public ContactListAdapter contactAdapter;
    /**
     * This is non-null once onCreate has run, because onCreate falls back to an empty list and
     * updateContactList assigns only non-null lists.
     */
    public ContactList contactList;
    private View emptyView = null;

    /**
     * Each listener is created once per fragment instance and handed to the adapter in
     * onViewCreated.
     */
    private ContactListAdapter.ItemClickListener iconClickListener = new ContactViewClickListener(this);

    private ContactListAdapter.ItemClickListener contactClickListener = new ContactSelectListener(this);

    private ContactListAdapter.ItemClickListener contactSecondaryClickListener = new ChooseContactClickListener(this);

    private ContactListAdapter.ItemClickListener frequentContactLongClickListener = new FrequentContactClickListener(this);

    private ContactListAdapter.ItemClickListener addFrequentContactClickListener = new RetrieveContactsClickListener(this);

    // Held here: the load task keeps its listener only weakly.
    private ConversationLoadTask.IConversationLoadListener conversationLoadListener = new PersonConversationLoadListener(this);

    /**
     * Static entry point that lets code outside this class reach the private reloadConversations.
     */
    public static void updateContacts(PersonListFragment personListFragment, ContactList contacts) {
        personListFragment.reloadConversations(contacts);
    }

    public static PersonListFragment newInstance(ContactList contactList) {
        PersonListFragment instance = new PersonListFragment();
        // Arguments are set only for a non-empty list. For null or empty input, onCreate starts
        // with a new empty ContactList.
        if (contactList != null && !contactList.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("Ost:ContactList", new Gson().toJson(contactList));
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved list is read first. If the saved string is absent, contactList stays null and
        // the arguments or an empty list are used next.
        if (savedInstanceState != null) {
            contactList = new Gson().fromJson(savedInstanceState.getString("save_state_contact_list"), ContactList.class);
        }
        // Arguments survive recreation too, so they are used only when there is no saved list,
        // which may be newer.
        if (contactList == null && getArguments() != null && getArguments().containsKey("Ost:ContactList")) {
            contactList = new Gson().fromJson(getArguments().getString("Ost:ContactList"), ContactList.class);
        } else if (contactList == null) {
            contactList = new ContactList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = getActivity().getLayoutInflater().inflate(R.layout.fragment_person_list, container, false);

        searchEditText = (EditText) result.findViewById(R.id.search_edit);
        clearSearchButton = (ImageView) result.findViewById(R.id.clear_search);
        contactListView = (ListView) result.findViewById(R.id.contact_list);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactAdapter = new ContactListAdapter(getActivity());
        // The frequent-contact query is built from the current list, and both are passed so the
        // adapter can show the two together.
        contactAdapter.setContactList(FrequentContactsQuery.query(getActivity(), contactList), contactList);
        contactAdapter.setIconClickListener(iconClickListener);
        contactAdapter.setContactClickListener(contactClickListener, contactSecondaryClickListener);
        contactAdapter.setAddFrequentContactClickListener(addFrequentContactClickListener);
        contactAdapter.setFrequentContactLongClickListener(frequentContactLongClickListener);

        contactAdapter.notifyDataSetChanged();

        // The search watcher and editor action listener are attached before the adapter is set on
        // the ListView.
        searchEditText.addTextChangedListener(createSearchWatcher());
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        contactListView.setAdapter(contactAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list uses a different key from the arguments, which is how onCreate tells the
        // two apart and prefers the saved one.
        outState.putString("save_state_contact_list", new Gson().toJson(contactList));
    }

    @Override
    public void onResume() {
        super.onResume();
        screenHit(R.string.place_conversation_list);
        if (searchEditText != null && clearSearchButton != null && getActivity() != null) {
            // When the app is not the SMS default, the search box and clear button are pushed down
            // by search_padding_offset. When it is the default, their padding returns to zero.
            // requestLayout then applies the change either way.
            if (!TelephonyUtils.isSmsEnabled(getActivity())) {
                int paddingOffset = (int) getActivity().getResources().getDimension(R.dimen.search_padding_offset);
                searchEditText.setPadding(0, paddingOffset, 0, 0);
                clearSearchButton.setPadding(0, paddingOffset, 0, 0);
            } else {
                // Reset padding in case we changed the sms default
                searchEditText.setPadding(0, 0, 0, 0);
                clearSearchButton.setPadding(0, 0, 0, 0);
            }
            searchEditText.requestLayout();
            clearSearchButton.requestLayout();
        }
    }

    @Override
    public void mainScreenDefaultSet() {
        if (searchEditText != null && clearSearchButton != null) {
            // Reset padding in case we changed the sms default
            searchEditText.setPadding(0, 0, 0, 0);
            clearSearchButton.setPadding(0, 0, 0, 0);
            searchEditText.requestLayout();
            clearSearchButton.requestLayout();
        }
    }

    private void reloadConversations(ContactList contactList) {
        // The search text is cleared before the load task starts. The task receives the listener
        // held in a field so that it stays reachable.
        searchEditText.setText("");
        ConversationLoadTask.Load(getActivity(), conversationLoadListener, contactList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 6781 with a non-empty result string is handled here. The
        // phone numbers in the result are turned into a ContactList, added as frequent contacts,
        // and the adapter is rebuilt from the updated query. Every other case falls through to
        // super.
        if (resultCode == Activity.RESULT_OK && requestCode == 6781) {
            String result = data.getStringExtra("Ost:RetrieveContactResult");
            if (!TextUtils.isEmpty(result) && contactList != null && getActivity() != null) {
                ContactList selectedContacts = contactList.getListForPhoneNumbers(getActivity(), result);
                FrequentContactsQuery.addFrequentContact(selectedContacts);
                contactAdapter.setContactList(FrequentContactsQuery.query(getActivity(), contactList), contactList);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateContactList(ContactList contacts) {
        // Null or empty lists are ignored, so the current list stays. If the adapter does not
        // exist yet, the list is still stored for onViewCreated to use. If a search is active, its
        // text is filtered again against the new data.
        if (contacts != null && contacts.size() != 0) {
            contactList = contacts;
            if (contactAdapter != null) {
                contactAdapter.setContactList(FrequentContactsQuery.query(getActivity(), contacts), contacts);
                if (searchEditText != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    contactAdapter.getFilter().filter(searchEditText.getText().toString());
                }
            }
        }
    }

    /**
     * Package-private factory for the search box's text watcher, used once in onViewCreated.
     */
    TextWatcher createSearchWatcher() {
        return new SearchTextWatcher(this);
    }

    /**
     * Focus is requested first so that showSoftInput targets the search box. A flags value of 0
     * requests the keyboard with no extra options.
     */
    public void setSearchFocused() {
        searchEditText.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, 0);
    }
}
