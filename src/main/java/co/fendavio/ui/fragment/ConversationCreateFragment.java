/*
 * Builds the recipient picker for a new conversation. onCreate reads arguments built by the static
 * getExtras helpers: a preset recipient string, attachments, and share, vCard-import and
 * retrieve-contacts flags. A cursor loader then fetches every contact that has a phone number,
 * most contacted first, and hands both the frequent list and the full list to the adapter. On the
 * first load the preset numbers become recipient chips. Listener classes in another package drive
 * typing, clicks and chip scrolling, and reach private state through the static accessors. Each
 * chip change re-renders the whole chip row.
 */
package co.fendavio.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.fendavio.R;
import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.ContentItems;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.MessageRecipientView;

import java.io.FileOutputStream;

import unnamed.ConversationCreateEditorActionListener;
import unnamed.ConversationCreateSendClickListener;
import unnamed.ContactItemClickListener;
import unnamed.ContactChooseClickListener;
import unnamed.RecipientTextWatcher;
import unnamed.ContactInputClickListener;
import unnamed.ScrollRecipientsToEndRunnable;

/**
 * Used for Conversation creation.
 */
public class ConversationCreateFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, MessageRecipientView.MessageRecipientRemove {
    public static final String RETRIEVE_CONTACT_RESULT = "Ost:RetrieveContactResult";

    LinearLayout           recipientContainer;
    public HorizontalScrollView recipientScrollView;
    LinearLayout           recipientChipsLayout;
    public EditText            recipientInput;
    ImageView              clearButton;
    ListView               contactList;
    ProgressBar            progressBar;
    ImageView              pickButton;

    /**
     * Raw preset recipients from the arguments, kept only until the first contacts load;
     * onLoadFinished then resets it to "".
     */
    public String currentRecipients;
    LoaderManager loaderManager;

    /**
     * Null until the first contacts load finishes, so any code reading it before then must expect
     * null.
     */
    private ContactList                  recipients;
    /**
     * Full list from the latest load; onLoaderReset replaces it with an empty list.
     */
    private ContactList                  allContacts;
    private ContactListAdapter contactAdapter;
    public ContentItems attachments = new ContentItems();
    public boolean shareMessage = false;
    public boolean vcardImport = false;
    public boolean retrieveContacts = false;

    ContactListAdapter.ItemClickListener contactClickListener = new ContactItemClickListener(this);

    ContactListAdapter.ItemClickListener contactSecondaryClickListener = new ContactChooseClickListener(this);

    // Static accessors for the listener classes.
    public static ContactList getRecipients(ConversationCreateFragment f) {return f.recipients;}
    public static void setRecipients(ConversationCreateFragment f, ContactList list) {f.recipients = list;}
    public static ContactList getAllContacts(ConversationCreateFragment f) {return f.allContacts;}
    public static ContactListAdapter getContactAdapter(ConversationCreateFragment f) {return f.contactAdapter;}
    public static void renderRecipients(ConversationCreateFragment f, ContactList list) {f.renderRecipients(list);}
    public static void updateClearButton(ConversationCreateFragment f) {f.updateClearButton();}
    public static Uri exportVcard(ConversationCreateFragment f, Context appContext) {return f.exportVcard(appContext);}
    public static boolean allNumbersPresent(ConversationCreateFragment f, ContactList numbers, ContactList compare) {
        return f.allNumbersPresent(numbers, compare);
    }

    /**
     * Returns null rather than an empty Bundle when the string is null or "", so onCreate takes
     * its no-arguments branch and currentRecipients becomes "".
     */
    public static Bundle getExtras(String possibleExisting) {
        Bundle extras = null;
        if (!TextUtils.isEmpty(possibleExisting)) {
            extras = new Bundle();
            extras.putString("ConversationCreateFragment:CurrentRecips", possibleExisting);
        }
        return extras;
    }

    public static Bundle getExtrasVcard() {
        Bundle extras = new Bundle();
        extras.putBoolean("Ost:IsVcard", true);
        return extras;
    }

    public static Bundle getExtrasRetrieveContacts(){
        Bundle extras = new Bundle();
        extras.putBoolean("Ost:IsRetrieveContacts", true);
        return extras;
    }

    /**
     * Types and URIs go in as two parallel arrays; onCreate pairs them back up with
     * addFromStringArray.
     */
    public static Bundle getExtras(boolean shareMessage, ContentItems attachments) {
        Bundle extras = new Bundle();
        extras.putBoolean("Ost:IsShareMessage", shareMessage);
        extras.putStringArray("Ost:MsgAttachmentTypes", attachments.getTypesAsStringArray());
        extras.putStringArray("Ost:MsgAttachmentUris", attachments.getUrisAsStringArray());
        return extras;
    }

    public ConversationCreateFragment() {

    }

    @Override
	public void onResume() {
		super.onResume();
        // Reports the screen on every resume, not just the first, so returning from another screen
        // counts again.
        screenHit(R.string.ANALYTICS_SCREEN_CREATE_CONVERSATION);
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundles from the vCard or retrieve-contacts helpers lack this key, so the "" default
            // applies.
            currentRecipients = args
                    .getString("ConversationCreateFragment:CurrentRecips", "");
            String[] types = args.getStringArray("Ost:MsgAttachmentTypes");
            String[] values = args.getStringArray("Ost:MsgAttachmentUris");
            attachments.addFromStringArray(types, values);
            shareMessage = args.getBoolean("Ost:IsShareMessage", false);
            vcardImport = args.getBoolean("Ost:IsVcard", false);
            // Each missing flag defaults to false, so a bundle from getExtras(String) enables none
            // of the modes.
            retrieveContacts = args.getBoolean("Ost:IsRetrieveContacts", false);
        } else {
            currentRecipients = "";
        }
        // Uses the activity's loader manager, so loader id 27 is scoped to the activity rather
        // than to this fragment.
        loaderManager = getActivity().getSupportLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View inflated = getActivity().getLayoutInflater().inflate(R.layout.fragment_create_conversation_2, container, false);

        recipientContainer = (LinearLayout) inflated.findViewById(R.id.recipientContainer);
        recipientScrollView = (HorizontalScrollView) inflated.findViewById(R.id.recipientScrollView);
        recipientChipsLayout = (LinearLayout) inflated.findViewById(R.id.recipientChipsLayout);
        recipientInput = (EditText) inflated.findViewById(R.id.recipientInput);
        clearButton = (ImageView) inflated.findViewById(R.id.recipientClearButton);
        contactList = (ListView) inflated.findViewById(R.id.contactList);
        progressBar = (ProgressBar) inflated.findViewById(R.id.progressBar);
        pickButton = (ImageView) inflated.findViewById(R.id.recipientPickButton);

        return inflated;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before initLoader, because onLoadFinished writes into
        // contactAdapter and initLoader can deliver already-loaded data right away.
        contactAdapter = new ContactListAdapter(getActivity());
        contactAdapter.setContactClickListener(contactClickListener, contactSecondaryClickListener);
        contactList.setAdapter(contactAdapter);
        recipientInput.addTextChangedListener(createTextWatcher());
        recipientInput.setOnEditorActionListener(new ConversationCreateEditorActionListener(this));
        pickButton.setOnClickListener(new ConversationCreateSendClickListener(this));
        loaderManager.initLoader(27, null, this);
        // Hides the progress bar at once, without waiting for contacts, so chips and the input are
        // usable while the load runs.
        showRecipientViews();
    }

    /**
     * Writes every recipient's vCard into one file named from the current time in milliseconds,
     * then returns the public form of its path. Requires recipients to be non-null.
     */
    private Uri exportVcard(Context appContext) {
        String fileName = new Long(System.currentTimeMillis()).toString() + "_Contacts.vcf";
        String storagePath = MediaUtils.getShortStorage(appContext) + fileName;
        for(int i=0; i < recipients.size(); i++) {
            String lookupKey = recipients.get(i).getLookupKey();
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            try {
                // Read to the end, as the provider may declare no length for the vCard.
                String vCard = new String(MediaUtils.getMediaAsByteArray(appContext, uri));
                // save to storage directory as fileName
                FileOutputStream fos = new FileOutputStream(storagePath, true);
                // Both the decode above and this encode use the platform default charset.
                fos.write(vCard.getBytes());
                fos.close();
            } catch (Exception ex) {
                // A failing contact is logged and skipped, so the returned file can hold fewer
                // cards than there are recipients.
                ex.printStackTrace();
            }
        }
        return  Uri.parse(MediaUtils.getShortStoragePublicFromPrivate(storagePath));
    }


    /**
     * True only when every number in numbers matches some entry in compare. An empty numbers list
     * gives true.
     */
    private boolean allNumbersPresent(ContactList numbers, ContactList compare) {
        boolean allThere = false;
        for(int i=0; i < numbers.size(); i++) {
           // Each check scans the whole of compare, so the cost is numbers.size() times
           // compare.size().
           if(!containsNumber(compare,numbers.get(i).getNumber())){
               //If there is one number not in the list
                return allThere;
           }
        }
        allThere = true;
        return allThere;
    }


    private boolean containsNumber(ContactList contacts, String number) {
        boolean contained = false;
        for(int i=0; i < contacts.size(); i++) {
            // PhoneNumberUtils.compare matches numbers that differ only in formatting, such as
            // spaces or dashes, not just identical strings.
            if(PhoneNumberUtils.compare(contacts.get(i).getNumber(), number)) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    private void showRecipientViews() {
        progressBar.setVisibility(View.GONE);
        recipientContainer.setVisibility(View.VISIBLE);
        pickButton.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        Loader<Cursor> loader = null;
        // Returns null when detached or for any id other than 27.
        if (getActivity() != null) {
            switch (id) {
                case 27:
                    // Only contacts flagged as having a phone number are selected, sorted by times
                    // contacted, highest first.
                    loader = new CursorLoader(getActivity(), ContactList.QUERY_URI,
                            ContactList.PROJECTION, ContactsContract.Contacts.HAS_PHONE_NUMBER
                            + " = '1'", ContactList.SELECTION_ARGS,
                            ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
                    break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 27:
                if (getActivity() != null) {
                    // The second argument is passed as true; its meaning lives in ContactList.
                    allContacts = new ContactList(data, true);
                    contactAdapter.setContactList(
                            FrequentContactsQuery.query(getActivity(), allContacts), allContacts);
                    // Reapplies the current input as a filter, so a reload does not show the
                    // unfiltered list while the user has text typed.
                    if (!TextUtils.isEmpty(recipientInput.getText().toString())) {
                        contactAdapter.getFilter().filter(recipientInput.getText().toString());
                    }
                    // On the first load, recipients are built from the numbers passed in, or those
                    // matches are added to chips typed before it. The numbers are then used up, so
                    // later reloads keep the chips added or removed since then.
                    if (recipients == null) {
                        recipients = allContacts.getListForPhoneNumbers(getActivity(),
                                currentRecipients);
                    } else {
                        recipients.addAll(allContacts.getListForPhoneNumbers(getActivity(),
                                currentRecipients));
                    }
                    currentRecipients = "";
                    // Chips are redrawn on every load, even when the preset string was already
                    // empty and recipients did not change.
                    renderRecipients(recipients);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 27:
                // Swaps in an empty list so the adapter no longer holds rows from the cursor being
                // released.
                allContacts = new ContactList();
                contactAdapter.setContactList(
                        FrequentContactsQuery.query(getActivity(), allContacts),
                        allContacts);
                break;
        }
    }

    TextWatcher createTextWatcher() {
        return new RecipientTextWatcher(this);
    }

    /**
     * Empty input shows the gray icon and clears the click listener. Any text shows the blue icon
     * and attaches ContactInputClickListener.
     */
    private void updateClearButton() {
        if (getActivity() != null) {
            // Does nothing when detached, because the drawables need the activity.
            if (TextUtils.isEmpty(recipientInput.getText())) {
                clearButton.setImageDrawable(
                        ViewUtils.getDrawable(getActivity(), R.drawable.ost_clear_gray));
                clearButton.setOnClickListener(null);
            } else {
                clearButton.setImageDrawable(ViewUtils.getDrawable(getActivity(),
                        R.drawable.ost_clear_blue));
                clearButton.setOnClickListener(new ContactInputClickListener(this));
            }
        }
    }

    /**
     * Clears and rebuilds every chip from list on each call, so the row always mirrors list
     * exactly. Each call posts one more delayed runnable.
     */
    private void renderRecipients(final ContactList list) {
        if (getActivity() != null) {
            recipientChipsLayout.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (Contact item : list) {
                View itemView = inflater.inflate(R.layout.layout_conversation_create_recipient,
                        recipientChipsLayout, false);
                // An inflated view that is not a MessageRecipientView is dropped, so that contact
                // gets no chip.
                if (itemView instanceof MessageRecipientView) {
                    ((MessageRecipientView) itemView).bind(item, ConversationCreateFragment.this);
                    recipientChipsLayout.addView(itemView);
                }
            }

            // The runnable runs 100 ms later on the handler of the calling thread, after this
            // method has returned.
            new Handler().postDelayed(new ScrollRecipientsToEndRunnable(this), 100);
        }
    }

    @Override
    public void onRemoveRecipient(final Contact item) {
        // Mutates the shared recipients list in place, then redraws all chips from it.
        recipients.removeContact(item);
        renderRecipients(recipients);
    }
}
