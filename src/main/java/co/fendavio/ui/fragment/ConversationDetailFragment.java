/*
 * Shows one message thread in a list and runs the compose area below it, which holds typed text,
 * an emoji and sticker popup, and pending attachments. onCreate reads the thread id and any shared
 * items from the arguments and starts ConversationLoadTask. Cursor loaders, picked by ID, read
 * saved drafts, unsent messages, recipient contacts and the message list; onLoadFinished merges
 * each result into messageList, the recipients or the edit text, then refreshes the adapter and
 * menu. Picked or captured media enters through onActivityResult and addAttachment into
 * addContent, where isWithinSizeLimit sends oversized media to prepareAttachment. onPause writes
 * the compose state as draft rows, which the draft loader reads back and deletes; the static
 * currentThreadId is set only while a fragment is created or resumed.
 */
package co.fendavio.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.adapter.MessageListAdapter;
import co.fendavio.api.ConversationLoadTask;
import co.fendavio.api.ConversationLoadTask.IConversationLoadListener;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.keyboard.KeyboardPopupDelegate;
import co.fendavio.lookup.MessageListQuery;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.model.MessageItem;
import co.fendavio.model.MessageList;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.provider.draftmessage.DraftMessageContentValues;
import co.fendavio.provider.draftmessage.DraftMessageSelection;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.services.AudioService;
import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.ui.dialog.AttachmentDialog.AttachmentPath;
import co.fendavio.util.BackgroundUtil;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.PermissionUtils;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.AttachmentsWidget;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import unnamed.ConversationDetailSendClickListener;
import unnamed.MuteCompletedDialog;
import unnamed.ConversationItemListener;
import unnamed.ConversationDetailLoadCallback;
import unnamed.MessageListLoader;
import unnamed.ConfirmActionCallback;
import unnamed.SendNowCallback;
import unnamed.ImageDownloadCallback;
import unnamed.VideoTooLargeHandler;
import unnamed.AudioTooLargeHandler;
import unnamed.AttachmentButtonListener;
import unnamed.MessageListObserver;
import unnamed.StickerClickHandler;
import unnamed.PopupStateListener;
import unnamed.ToggleClickListener;
import unnamed.MenuRefreshTask;
import unnamed.ContactClickListener;
import unnamed.DeleteConversationCallback;

public class ConversationDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These IDs, with the literal IDs 3003 and 3004 used in onCreateLoader and onLoadFinished,
     * choose which query a loader runs and how its cursor is applied; any other ID goes to
     * overridableCreateLoader.
     */
    protected final static int DRAFT_MSG_LOADER_ID = 3000;
    protected final static int PENDING_MSG_LOADER_ID = 3001;
    protected final static int OST_MSG_LOADER_ID = 3002;
    
    /**
     * Android re-creates fragments through a public no-argument constructor, so state must come
     * from the arguments Bundle (see getExtras), not from constructor parameters.
     */
    public ConversationDetailFragment() {
    }

    /**
     * Assigned in onCreateView, so these are null before the view exists; they are public so the
     * listener and callback classes can reach them.
     */
    public ListView listView;
    public View progressBar;

    private ImageView attachButton;
    private ImageView sendButton;
    private EditText messageEditText;
    private ImageView emojiButton;
    private AttachmentsWidget attachmentsWidget;
    /**
     * Kept from onCreateOptionsMenu so updateMenu and the pending-message loader can toggle items
     * later; it is null until the options menu is created, and both check it.
     */
    protected Menu menu;

    /**
     * Fetched once in onCreate; onLoadFinished uses it to destroy the draft loader after its
     * single read.
     */
    public LoaderManager loaderManager;
    public MessageListAdapter listAdapter;

    /**
     * Created in onCreate and handed to the adapter in onViewCreated, so the adapter and the
     * pending loader work on the same instance.
     */
    public MessageList messageList;

    /**
     * Compose-area items: seeded from the arguments in onCreate, stripped of text/plain entries in
     * onViewCreated, added to by addContent, written out by saveDrafts and emptied by
     * clearAttachments.
     */
    private ContentItems attachments = new ContentItems();

    /**
     * Gate for the pending-message loader: its cursor is applied only while this is true, and
     * onLoadFinished resets it to false afterwards. It is set true in onCreate, when the pending
     * loader is created, before curfewed messages are deleted, and through the static setter.
     */
    private boolean needsPendingRefresh = false;

    private final KeyboardPopupDelegate keyboardPopupDelegate = new KeyboardPopupDelegate();

    /**
     * Null until a conversation is assigned; the menu, loader and draft code treat null as no
     * conversation yet and skip their work.
     */
    public BaseConversation conversation;

    /**
     * Lowered and raised by DeleteListener and read and written through the static accessors.
     */
    int lastItemCount = 0;

    /**
     * Holds the output file path of a photo, video or audio capture between the capture launch and
     * onActivityResult, where it is read and then cleared to null. It is also passed on with
     * permission results.
     */
    private AttachmentPath attachmentPath = new AttachmentPath();

    /**
     * Built once per fragment with this fragment as target; onCreateOverridableSetup passes it to
     * ConversationLoadTask.Load.
     */
    private IConversationLoadListener conversationLoadListener = new ConversationDetailLoadCallback(this);

    /**
     * Shared by all instances. It is set from the arguments in onCreate and from the conversation
     * in onResume, and cleared to null in onPause, so a non-null value means a detail fragment is
     * between those calls; a boxed Long lets null mean none.
     */
    private static Long currentThreadId;
    public static Long getCurrentThreadId() {return currentThreadId;}
    /**
     * Unboxes into the static field, so this setter can't set null; only onPause clears it.
     */
    public static void setCurrentThreadId(long threadId) {currentThreadId = threadId;}

    // Static accessors for the listener classes.
    public static EditText getMessageEditText(ConversationDetailFragment f) {return f.messageEditText;}
    public static ImageView getEmojiButton(ConversationDetailFragment f) {return f.emojiButton;}
    public static ContentItems getAttachments(ConversationDetailFragment f) {return f.attachments;}
    public static KeyboardPopupDelegate getKeyboardPopupDelegate(ConversationDetailFragment f) {return f.keyboardPopupDelegate;}
    public static AttachmentPath getAttachmentPath(ConversationDetailFragment f) {return f.attachmentPath;}
    public static int getLastItemCount(ConversationDetailFragment f) {return f.lastItemCount;}
    public static void setLastItemCount(ConversationDetailFragment f, int count) {f.lastItemCount = count;}
    public static void setNeedsPendingRefresh(ConversationDetailFragment f, boolean b) {f.needsPendingRefresh = b;}
    /**
     * These wrappers send outside callers through the same private paths, so an attachment added
     * this way still passes the size check in addContent.
     */
    public static void addAttachmentTo(ConversationDetailFragment f, Uri uri, String type) {f.addAttachment(uri, type);}
    public static void clearAttachmentsFor(ConversationDetailFragment f, boolean isHard) {f.clearAttachments(isHard);}
    public static void deleteCurfewedMessagesFor(ConversationDetailFragment f) {f.deleteCurfewedMessages();}
    public static void showPendingMessage(ConversationDetailFragment f, PendingMessageItem item) {f.showPendingMessageDialog(item);}
    public static void restoreMessage(ConversationDetailFragment f, MessageItem item) {f.restoreMessage(item);}


    /**
     * Same as the two-argument form with no shared content, so only the thread id goes into the
     * Bundle.
     */
    public static Bundle getExtras(long threadId) {
        return getExtras(threadId, null);
    }

    /**
     * Builds fragment arguments. Shared items go in as two parallel string arrays, types and URIs,
     * which onCreate accepts only when both are non-empty and of equal length.
     */
    public static Bundle getExtras(long threadId, @Nullable ContentItems shareContentItems) {
        Bundle bundle = new Bundle();
        bundle.putLong("ConversationDetailFragment:ThreadId", threadId);
        if (shareContentItems != null) {
            bundle.putStringArray("Ost:MsgAttachmentTypes", shareContentItems.getTypesAsStringArray());
            bundle.putStringArray("Ost:MsgAttachmentUris", shareContentItems.getUrisAsStringArray());
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 when there are no arguments, and 0 is still passed on to
        // onCreateOverridableSetup.
        long threadId = 0;
        Bundle extras = getArguments();
        if (extras != null) {
            threadId = extras.getLong("ConversationDetailFragment:ThreadId", 0);
            // Set from the arguments before the conversation has loaded, so the thread counts as
            // current from creation on.
            currentThreadId = threadId;

            String[] types = extras.getStringArray("Ost:MsgAttachmentTypes");
            String[] uris = extras.getStringArray("Ost:MsgAttachmentUris");
            // Arrays that are missing, empty or mismatched are ignored as a whole; for example two
            // types with one URI adds nothing, rather than pairing the first entries.
            if (types == null || types.length == 0 || uris == null || uris.length == 0 || types.length != uris.length) {
                //Do Nothing, no stringArray of attachments was provided or was invalid
            }
            else {
                attachments.addFromStringArray(types, uris);
            }

        }

        messageList = new MessageList();
        loaderManager = getLoaderManager();
        // Starts true so the first pending-message cursor is applied.
        needsPendingRefresh = true;

        setHasOptionsMenu(true);

        overridableIsSmsEnabled();
        // Subclass hook; the default starts the asynchronous conversation load, and it is called
        // after the fields above are ready.
        onCreateOverridableSetup(threadId);
    }

    protected void onCreateOverridableSetup(long threadId) {

        // The result arrives later through conversationLoadListener; a threadId of 0 is passed on
        // as given.
        ConversationLoadTask.Load(
                getActivity(),
                conversationLoadListener,
                threadId);
    }

    /**
     * True only when the fragment is attached and TelephonyUtils reports SMS as enabled; a
     * detached fragment gets false.
     */
    public boolean overridableIsSmsEnabled () {
        if (getActivity() != null && TelephonyUtils.isSmsEnabled(getActivity())) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        screenHit(R.string.ANALYTICS_SCREEN_CONVERSATION);

        // Chat heads are hidden while a thread is on screen; onPause sets showChatHead back to
        // true and restarts the service.
        ChatHeadService.showChatHead = false;
        ChatHeadService.hideChatHeads();

        // onPause clears currentThreadId, so it is restored here from the loaded conversation on
        // each return.
        if (conversation != null) {
            currentThreadId = conversation.getThreadId();
        }

        // Attached on every resume, after onCreateView has created the buttons; each resume
        // replaces the previous listener instances.
        sendButton.setOnClickListener(new ConversationDetailSendClickListener(this));
        attachButton.setOnClickListener(new AttachmentButtonListener(this));

    }

    @Override
    public void onPause() {
        // startService needs a Context, so nothing restarts when the fragment is already detached.
        if (getActivity() != null) {
            ChatHeadService.showChatHead = true;
            getActivity().startService(new Intent(getActivity(), ChatHeadService.class));
        }

        AudioService.stop();

        // Drafts are keyed by the conversation's thread id, not by currentThreadId, so the
        // clearing below does not affect them.
        saveDrafts();

        currentThreadId = null;

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_conversation_detail2, container, false);

        listView = (ListView) v.findViewById(R.id.fragment_conversation_detail_listView);
        progressBar = v.findViewById(R.id.fragment_conversation_detail_progressBar);

        attachButton = (ImageView) v.findViewById(R.id.fragment_conversation_detail_attachButton);
        emojiButton = (ImageView) v.findViewById(R.id.fragment_conversation_detail_emojiButton);
        sendButton = (ImageView) v.findViewById(R.id.fragment_conversation_detail_sendButton);
        attachmentsWidget = (AttachmentsWidget) v.findViewById(R.id.fragment_conversation_detail_attachOverlay);
        messageEditText = (EditText) v.findViewById(R.id.fragment_conversation_detail_editText);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shared text is moved from the attachment list into the edit text. getPureString collects
        // it first, then text/plain entries are removed from the end backwards so each removal
        // leaves unvisited indexes in place; for [image, text, text] index 2 goes, then index 1.
        String copiedText = attachments.getPureString();
        for (int x = attachments.size() - 1; x >= 0; x--) {
            if (attachments.get(x).attachmentType.equals("text/plain")) {
                attachments.remove(x);
            }
        }
        if (!TextUtils.isEmpty(copiedText)) {
            messageEditText.setText(copiedText);
        }
        // The widget now shows only the non-text items that remain.
        attachmentsWidget.setup(attachments, false, true, messageEditText.getWidth());

        // The adapter gets the messageList instance from onCreate, so later merges into that list
        // show after notifyDataSetChanged.
        listAdapter = new MessageListAdapter(getActivity(), createItemInteractionListener());
        listAdapter.setMessageList(messageList);
        listView.setAdapter(listAdapter);
        // TRANSCRIPT_MODE_NORMAL scrolls to new items only when the last item is already visible,
        // so a user reading older messages is not pulled down.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listAdapter.registerDataSetObserver(new MessageListObserver(this));

        setupKeyboardPopup(view);

        // Popup state is restored only when the view is being re-created with saved state.
        if (savedInstanceState != null) {
            keyboardPopupDelegate.restoreState(savedInstanceState);
        }

    }

    /**
     * Wires the emoji and sticker popup: stickers go to StickerClickHandler, typed symbols go to
     * messageEditText, show and hide events go to PopupStateListener, and the emoji button toggles
     * the popup.
     */
    private void setupKeyboardPopup (View view) {
        keyboardPopupDelegate.attach(view, new StickerClickHandler(this));

        keyboardPopupDelegate.setInputEditText(messageEditText);


        keyboardPopupDelegate.setShowHideListener(new PopupStateListener(this));

        emojiButton.setOnClickListener(new ToggleClickListener(this));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so later updates can change item visibility without a new options-menu pass.
        this.menu = menu;
        inflater.inflate(R.menu.menu_conversation, menu);
        updateMenu();
    }

    /**
     * Recomputes contact actions, mute state, curfew-clear visibility and the toolbar title. It is
     * called when the menu is created, after contact data changes, after unmuting and from
     * MenuRefreshTask.
     */
    public void updateMenu() {

        Long muteUntil = 0L;

        boolean showViewContact=false, showAddContact=false, showCall=false;

        // Contact actions apply only to single-recipient threads. A recipient with a lookup key
        // and non-zero contact id gets view and call; otherwise call is shown and add is shown
        // unless the number is an email address. Groups and a null conversation hide all three.
        if (conversation != null && conversation.getRecipients() != null && conversation.getRecipients().size() == 1) {
            Contact possibleContact = conversation.getRecipients().get(0);
            showAddContact = TelephonyUtils.isEmailAddress(possibleContact.getNumber())?false:true;

            if (!TextUtils.isEmpty(possibleContact.getLookupKey()) && possibleContact.getContactId() != 0) {
                showViewContact = true;
                showAddContact = false;
                showCall = true;
            }
            else {
                showCall = true;
            }
        }

        // Only Conversation carries a mute time; other BaseConversation types keep 0 and always
        // show as unmuted.
        if (conversation instanceof Conversation && conversation != null) {
            muteUntil = ((Conversation)conversation).getMuteUntil();
        }

        // Items are touched only when the menu exists and the fragment is attached, since the
        // icons need the activity for drawables.
        if (menu != null && getActivity() != null) {
            menu.findItem(R.id.action_view_contact).setVisible(showViewContact);
            menu.findItem(R.id.action_add_contact).setVisible(showAddContact);
            menu.findItem(R.id.action_dial).setVisible(showCall);

            if (messageList != null && messageList.hasCurfewedMessages()) {
                menu.findItem(R.id.action_clear_conversation).setVisible(true);
            }
            else {
                menu.findItem(R.id.action_clear_conversation).setVisible(false);
            }

            // A mute time still in the future shows the unmute action with the muted icon; a past
            // or zero time shows the mute action.
            if (muteUntil > System.currentTimeMillis()) {
                MenuItem item = menu.findItem(R.id.action_mute);
                item.setIcon(ViewUtils.getDrawable(getActivity(),R.drawable.ic_notifications_off_white_24dp));
                item.setTitle(R.string.action_unmute);

                if (muteUntil - System.currentTimeMillis() < 1800000) { // less than 30 minutes until the mute ends
                    // The delay is the time left until the mute ends, so MenuRefreshTask flips the
                    // icon back right then; for a mute ending in 10 minutes the delay is 600000
                    // ms. Longer mutes schedule nothing and are checked again on the next
                    // updateMenu.
                    new Handler().postDelayed(new MenuRefreshTask(this), muteUntil - System.currentTimeMillis());
                }
            }
            else {
                MenuItem item = menu.findItem(R.id.action_mute);
                item.setIcon(ViewUtils.getDrawable(getActivity(),R.drawable.ic_notifications_white_24dp));
                item.setTitle(R.string.action_mute);
            }
        }

        if (conversation != null && getActivity() != null) {
            // The title view lives in the hosting BaseActivity's toolbar, so this cast needs a
            // BaseActivity host.
            TextView textView = (TextView) ((BaseActivity) getActivity())
                    .getActionBarToolbar()
                    .findViewById(R.id.toolbar_conversationdetail_titleTextView);
            // The title is set for any conversation; the click listener below is added only for a
            // single recipient.
            textView.setText(conversation.getFullNamesTitle());

            if (conversation.getRecipients() != null &&
                    conversation.getRecipients().size() == 1)
                textView.setOnClickListener(new ContactClickListener(this));
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first; every permission result is then sent to AttachmentDialog with the
        // capture path holder and conversation, and AttachmentDialog decides what the request code
        // means.
        AttachmentDialog.permissionsRequestedResult(getActivity(), this, requestCode, attachmentPath, conversation);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_dial:

                // Calling needs exactly one recipient with a number; any other case still returns
                // true, so the tap is consumed with no action.
                if (conversation != null
                        && conversation.getRecipients() != null
                        && conversation.getRecipients().size() == 1
                        && !TextUtils.isEmpty(conversation.getRecipients().get(0).getNumber())) {

                    String number = conversation.getRecipients().get(0).getNumber();

                    // With permission the number is dialled right away through ACTION_CALL;
                    // without it only the permission request is made and no call is placed.
                    if (PermissionUtils.hasPhonePermission(getActivity())) {
                        sendEvent(R.string.ANALYTICS_CATEGORY_CONVERSATION,
                                R.string.ANALYTICS_ACTION_CALL,
                                null,
                                0L
                        );

                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(callIntent);
                    }
                    else {
                        PermissionUtils.requestPhonePermissions(this);
                    }

                    return true;
                }
                return true;

            case R.id.action_edit_recipients:
                String editNumber = null;
                if (conversation != null && conversation.getRecipients() != null) {
                    // Recipients are joined with ";" for the recipient editor; with no
                    // conversation editNumber stays null and the editor gets null.
                    editNumber = conversation.getRecipientsAsString(";");

                }
                sendEvent(R.string.ANALYTICS_CATEGORY_CONVERSATION,
                        R.string.ANALYTICS_ACTION_EDIT_CONTACTS,
                        null,
                        0L
                );
                Bundle bundle = ConversationCreateFragment.getExtras(editNumber);
                Intent intent = FragmentHostActivity.getIntent(
                        getActivity(),
                        getString(R.string.fragment_title_edit_recipients),
                        ConversationCreateFragment.class,
                        bundle);
                // NO_HISTORY keeps the editor out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;
            case R.id.action_add_contact:
                if (conversation.getRecipients().size() == 1) {

                    sendEvent(R.string.ANALYTICS_CATEGORY_CONVERSATION,
                            R.string.ANALYTICS_ACTION_ADD_CONTACT,
                            null,
                            0L
                    );

                    Contact contact = conversation.getRecipients().get(0);
                    String phNo = contact.getNumber();

                    Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                    // Email-style identifiers go to the email field of the new contact, everything
                    // else to the phone field.
                    if (TelephonyUtils.isEmailAddress(phNo)) {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, phNo);
                    }
                    else {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phNo);
                    }
                    addContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    // Asks the contacts app to return once the contact is saved, so the result
                    // reaches onActivityResult.
                    addContactIntent.putExtra("finishActivityOnSaveCompleted", true);

                    try {
                        // Request code 3281 is matched in onActivityResult, which re-reads the
                        // saved contact and updates the recipient.
                        startActivityForResult(addContactIntent, 3281);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_opening_contacts), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_view_contact:
                if (conversation.getRecipients().size() == 1) {

                    sendEvent(R.string.ANALYTICS_CATEGORY_CONVERSATION,
                            R.string.ANALYTICS_ACTION_VIEW_CONTACT,
                            null,
                            0L
                    );

                    Contact contact = conversation.getRecipients().get(0);
                    String lookupKey = contact.getLookupKey();
                    long id = contact.getContactId();
                    Intent viewContactIntent = new Intent(Intent.ACTION_VIEW);
                    // The lookup URI is built from the contact id and lookup key, the two values
                    // updateMenu checks before it shows this item.
                    viewContactIntent.setData(ContactsContract.Contacts.getLookupUri(id, lookupKey));

                    try {
                        startActivity(viewContactIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_opening_contacts), Toast.LENGTH_SHORT).show();
                    }
                }

                return true;

            case R.id.action_mute:
                if (getActivity() != null && conversation != null && conversation instanceof Conversation) {

                    Conversation convo = (Conversation) conversation;

                    // A mute time in the past opens MuteCompletedDialog to choose a mute; an
                    // active mute is cleared right away and the menu refreshed. The case returns
                    // false when detached or not a Conversation, leaving the item unhandled.
                    if (convo.getMuteUntil() < System.currentTimeMillis()) {
                        new MuteCompletedDialog(this, getActivity(), convo);
                    }
                    else {
                        convo.unmuteConvo(getActivity());
                        updateMenu();
                    }

                    return true;
                }

                return false;

            case R.id.action_set_convo_ringtone:
                if (getActivity() != null && conversation != null) {
                    Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // A notification-type picker with silent hidden and no preselected tone. It is
                    // launched from the activity, so the result goes to the activity's
                    // onActivityResult under RING_TONE_SETTER_RESULT.
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            RingtoneManager.TYPE_NOTIFICATION);
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                            getActivity().getResources().getString(R.string.menu_convo_set_ringtone_title));
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    ((BaseActivity)getActivity()).setConvoRingTone((Conversation) conversation);
                    getActivity().startActivityForResult(ringtoneIntent, BaseActivity.RING_TONE_SETTER_RESULT);
                }

                return true;

            case R.id.action_delete:
                if (getActivity() != null) {
                    // Playback stops before the dialog opens; confirmation is handled by
                    // DeleteConversationCallback.
                    AudioService.stop();

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.action_delete_conversation)
                            .backgroundColor(ViewUtils.getColor(getActivity(), R.color.navigation_drawer_background))
                            .titleColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                            .positiveColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                            .negativeColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                            .contentColor(ViewUtils.getColor(getActivity(), R.color.secondary_text))
                            .content(R.string.delete_convo_content)
                            .negativeText(R.string.dialog_button_cancel)
                            .positiveText(R.string.dialog_button_ok)
                            .callback(new DeleteConversationCallback(this))
                            .show();
                }
                return true;
            case R.id.action_clear_conversation:
                AudioService.stop();

                // This item is visible only while messageList has curfewed messages (see
                // updateMenu and the pending loader).
                showClearConversationDialog();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Keeps lastItemCount in step with a removal: itemToBeRemoved lowers it before the removal and
     * removeFailed raises it back, so a failed removal leaves the count as it was.
     */
    public static class DeleteListener {
        final ConversationDetailFragment fragment;
        public DeleteListener(final ConversationDetailFragment fragment) {
            this.fragment = fragment;
        }

        public void itemToBeRemoved() { fragment.lastItemCount--; }

        public void removeFailed() { fragment.lastItemCount++; }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results skip every branch and go straight to super.
        if (resultCode == Activity.RESULT_OK) {

            //Picture Taken
            if (requestCode == AttachmentDialog.TAKE_PHOTO) {

                // A capture result is usable only if the path was stored in attachmentPath when
                // the capture started; an empty path returns early, which also skips super.
                if (TextUtils.isEmpty(attachmentPath.getPath())) {
                    return;
                }

                MediaUtils.addMediaToGallery(getActivity(), attachmentPath.getPath());
                // The path is cleared after use so a later result can't attach the same file
                // twice.
                addAttachment(Uri.fromFile(new File(attachmentPath.getPath())), "image/jpg");
                attachmentPath.setPath(null);
            }

            //Video Recorded
            else if (requestCode == AttachmentDialog.TAKE_VIDEO) {
                if (TextUtils.isEmpty(attachmentPath.getPath())) {
                    return;
                }

                MediaUtils.addMediaToGallery(getActivity(), attachmentPath.getPath());
                addAttachment(Uri.fromFile(new File(attachmentPath.getPath())), "video/mp4");
                attachmentPath.setPath(null);
            }

            //Audio Recorded
            else if (requestCode == AttachmentDialog.TAKE_AUDIO) {
                if (TextUtils.isEmpty(attachmentPath.getPath())) {
                    return;
                }

                MediaUtils.addMediaToGallery(getActivity(), attachmentPath.getPath());
                // Unlike photo and video, the audio path is parsed as given rather than wrapped by
                // Uri.fromFile, so the URI keeps whatever form the stored path has.
                addAttachment(Uri.parse(attachmentPath.getPath()), "audio/amr");
                attachmentPath.setPath(null);
            }

            //Image Picked
            else if (requestCode == AttachmentDialog.SELECT_PHOTO) {

                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    if (getActivity() != null) {
                    }
                    String type = MediaUtils.getMediaMimeType(getActivity(), uri);
                    if (type == null || !type.startsWith("image")) {
                        type = "image/*";
                    }
                    addAttachment(uri, type);
                } else {
                    return;
                }
            }

            //Video Picked
            else if (requestCode == AttachmentDialog.SELECT_VIDEO) {

                if (intent != null && intent.getData() != null) {
                    // Video and audio picks are converted to a file path, where the provider has
                    // one, before their type is read. Unknown or mismatched types fall back to a
                    // wildcard.
                    String path = MediaUtils.getPathFromUri(getActivity(), intent.getData());
                    Uri uri = path != null ? Uri.parse(path) : intent.getData();
                    String type = MediaUtils.getMediaMimeType(getActivity(), uri);
                    if (TextUtils.isEmpty(type) || !type.startsWith("video")) {
                        type = "video/*";
                    }
                    addAttachment(uri, type);
                } else {
                    return;
                }
            }

            //Audio Picked
            else if (requestCode == AttachmentDialog.SELECT_AUDIO) {

                if (intent != null && intent.getData() != null) {
                    String path = MediaUtils.getPathFromUri(getActivity(), intent.getData());
                    Uri uri = path != null ? Uri.parse(path) : intent.getData();
                    String type = MediaUtils.getMediaMimeType(getActivity(), uri);
                    if (TextUtils.isEmpty(type) || !type.startsWith("audio")) {
                        type = "audio/*";
                    }
                    addAttachment(uri, type);
                } else {
                    return;
                }
            }

            //VCard picked
            else if (requestCode == AttachmentDialog.SELECT_CONTACT) {
                if (intent != null && intent.getData() != null) {
                    // The picked contact URI is attached as a vCard as it is; isWithinSizeLimit
                    // decides whether it fits.
                    addAttachment(intent.getData(), "text/x-vCard");
                } else {
                    return;
                }
            }

            else if (requestCode == 3281) {
                // Result of the add-contact flow: the new contact is read back from the returned
                // URI and merged into the single recipient in place, so list rows and menu, for
                // example view instead of add, reflect it.
                if (conversation != null
                        && conversation.getRecipients() != null
                        && conversation.getRecipients().size() == 1
                        && getActivity() != null
                        && intent != null
                        && intent.getData() != null) {

                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getContentResolver().query(intent.getData(), ContactList.PROJECTION, null, null, null);
                        // An empty cursor fails moveToFirst and leaves the recipient unchanged.
                        if (cursor.moveToFirst()) {
                            Contact contact = Contact.from(cursor, true);
                            if (contact != null) {
                                conversation.getRecipients().get(0).update(contact);
                                listAdapter.notifyDataSetChanged();
                                updateMenu();
                            }
                        }
                    } catch (Exception e) {
                        // The updated contact could not be read; keep the current one
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        // Reached by cancelled results and by OK results that did not return early.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * No-op hook for subclasses.
     */
    public void overridableItemSwiped(boolean recalled) {}

    private ItemInteractionListener createItemInteractionListener() {
        return new ConversationItemListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null when the matching case lacks a loaded conversation or a valid thread, and
        // null is returned right away when detached.
        Loader<Cursor> loader = null;

        if (getActivity() == null)
            return null;

        switch (id) {
            case DRAFT_MSG_LOADER_ID: // Draft messages
                // Thread id 0 means no stored thread, so there are no drafts to query.
                if (conversation != null && conversation.getThreadId() != 0) {

                    DraftMessageSelection selection = new DraftMessageSelection();
                    selection.threadId(conversation.getThreadId());

                    loader = new CursorLoader(getActivity()
                            , DraftMessageColumns.CONTENT_URI
                            , DraftMessageColumns.ALL_COLUMNS
                            , selection.sel()
                            , selection.args()
                            , null);
                }
                break;
            case PENDING_MSG_LOADER_ID: // Pending messages
                if (conversation != null && conversation.getThreadId() != 0) {
                    // Re-arms the gate so this loader's first cursor is applied in onLoadFinished.
                    needsPendingRefresh = true;
                    MessageSelection selection = new MessageSelection();
                    // Selects this thread's rows not yet sent; these become the pending items in
                    // messageList.
                    selection.threadId(conversation.getThreadId()).and().isSent(false);

                    loader = new CursorLoader(getActivity()
                            , MessageColumns.CONTENT_URI
                            , MessageColumns.ALL_COLUMNS
                            , selection.sel()
                            , selection.args()
                            , null);
                }
                break;
            case 3003: // Contacts for messages
                if (conversation != null
                        && conversation.getThreadId() != 0
                        && conversation.getRecipients().size() != 0) {

                    // Builds an OR chain with one term per recipient, for example ids 5 and 9 give
                    // contact_id = '5' OR contact_id = '9'. Rows come most-contacted first.
                    String selection = "";

                    for (int i = 0; i < conversation.getRecipients().size(); i++) {
                        if (i != 0) {
                            selection += " OR ";
                        }
                        selection += "contact_id = " + "'" + conversation.getRecipients().get(i).getContactId() + "'";
                    }

                    loader = new CursorLoader(getActivity(),
                            ContactList.QUERY_URI,
                            ContactList.PROJECTION,
                            selection,
                            null,
                            "times_contacted DESC");
                }
                break;
            case 3004: {
                if (conversation != null
                        && conversation.getUri() != null) {

                    // Queries the conversation's own URI; the cursor itself is not read here, and
                    // onLoadFinished hands the work to MessageListLoader.
                    loader = new CursorLoader(getActivity()
                            , conversation.getUri()
                            , MessageListQuery.PROJECTION
                            , null
                            , null
                            , null);
                }
                break;
            }
            default: {
                // IDs not handled here go to subclasses; the default returns null.
                loader = overridableCreateLoader(id);
                break;
            }
        }


        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // A detached fragment or null cursor returns before any handling, including
        // overridableLoaderFinished.
        if (getActivity() == null || cursor == null) {
            return;
        }

        switch (loader.getId()) {
            case DRAFT_MSG_LOADER_ID:
                if (cursor.getCount() != 0) {
                    // moveToFirst confirms there is a row, then moveToPosition(-1) rewinds so the
                    // while loop also visits the first row.
                    if (cursor.moveToFirst()) {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            String msg = cursor.getString(cursor.getColumnIndex("message_body"));
                            if (!TextUtils.isEmpty(msg)) {
                                // Text saved by saveDrafts comes back through the attachment
                                // columns as a text/plain pair, and addContent appends that pair
                                // to the edit text as well.
                                addContent(msg, "text/plain");
                            }
                            String msgAttachType = cursor.getString(cursor.getColumnIndex("attachment_type"));
                            String msgAttachUri = cursor.getString(cursor.getColumnIndex("attachment_uri"));
                            if (!TextUtils.isEmpty(msgAttachType) && !TextUtils.isEmpty(msgAttachUri)) {
                                // Restored media goes through addContent, so the size check
                                // applies again.
                                addContent(msgAttachUri, msgAttachType);
                            }
                        }
                    }
                }

                // Drafts are read once: the rows are deleted and the loader destroyed, and the
                // next onPause writes fresh rows.
                if (conversation != null && conversation.getThreadId() > 0) {
                    DraftMessageSelection selection = new DraftMessageSelection();
                    selection.threadId(conversation.getThreadId());

                    selection.delete(getActivity().getContentResolver());
                }
                loaderManager.destroyLoader(DRAFT_MSG_LOADER_ID);
                break;

            case PENDING_MSG_LOADER_ID: // Pending messages
                if (needsPendingRefresh) {
                    // Applied only while the gate is open, so later cursors from this loader are
                    // ignored until something re-arms needsPendingRefresh.
                    messageList.setPendingMessageItems(getActivity(), cursor);
                    listAdapter.notifyDataSetChanged();
                }
                if (menu != null) {
                    // Visibility of the clear item follows messageList even when the cursor was
                    // not applied.
                    menu.findItem(R.id.action_clear_conversation).setVisible(messageList.hasCurfewedMessages());
                }

                needsPendingRefresh = false;
                break;

            case 3003: // Contacts for messages
                if (conversation != null
                        && conversation.getRecipients() != null
                        && conversation.getRecipients().size() != 0) {

                    ContactList list = new ContactList(cursor, true);

                    // No matching contacts returns early, skipping updateMenu and
                    // overridableLoaderFinished.
                    if (list.size() == 0) {
                        return;
                    }

                    // Each recipient takes data from the first matching row. Email addresses must
                    // match exactly; phone numbers use PhoneNumberUtils.compare, which tolerates
                    // formatting differences such as spaces or dashes.
                    for (Contact contact : conversation.getRecipients()) {
                        boolean isEmailAddress = TelephonyUtils.isEmailAddress(contact.getNumber());

                        for (Contact updatedContact : list) {

                            if (isEmailAddress) {
                                if (contact.getNumber().equals(updatedContact.getNumber())) {
                                    contact.update(updatedContact);
                                    break;
                                }
                            }
                            else {
                                if (PhoneNumberUtils.compare(contact.getNumber(), updatedContact.getNumber())) {
                                    contact.update(updatedContact);
                                    break;
                                }
                            }
                        }
                    }

                    updateMenu();
                    listAdapter.notifyDataSetChanged();
                    // With recipients this breaks into the hook below; without them the return
                    // skips the hook.
                    break;
                }
                return;

            case 3004: {
                // The cursor is not read here; MessageListLoader does the list work off the main
                // thread.
                BackgroundUtil.runInBackground(new MessageListLoader(this));
                break;
            }
        }

        // Runs after built-in handling for every ID that reached this point, including subclass
        // IDs.
        overridableLoaderFinished(loader, cursor);
    }

    protected Loader<Cursor> overridableCreateLoader(int id) {
        return null;
    }

    protected void overridableLoaderFinished(Loader<Cursor> loader, Cursor cursor) {}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Replaces the compose state with a message's items: text items go into the cleared edit text,
     * the rest into the attachment list, and focus moves to the edit text for editing.
     */
    private void restoreMessage(MessageItem item) {
        clearAttachments(true);
        messageEditText.setText("");
        addAttachmentsFrom(item.mItems);
        messageEditText.requestFocus();
    }

    private void deleteCurfewedMessages() {
        // Set before the delete so the pending loader's next cursor, which no longer has the
        // deleted rows, is applied.
        needsPendingRefresh = true;

        if (conversation != null) {
            MessageSelection selection = new MessageSelection();
            // Deletes only this thread's rows marked as curfew.
            selection.threadId(conversation.getThreadId()).and().isCurfew(true);

            selection.delete(getActivity().getContentResolver());
        }
    }

    /**
     * Replaces this thread's drafts with the current compose state: old rows are deleted, then one
     * row per attachment and one text row are inserted. Nothing is saved for thread id 0.
     */
    private void saveDrafts() {
        if (getActivity() != null && conversation != null && conversation.getThreadId() != 0) {
            DraftMessageSelection selection = new DraftMessageSelection();
            selection.threadId(conversation.getThreadId());
            selection.delete(getActivity().getContentResolver());

            // All rows of one save share this stitch id, so two attachments plus text give three
            // rows with one id.
            Long stitchId = System.currentTimeMillis();

            for (int i = 0; i < attachments.size(); i++) {
                Date now = new Date();
                DraftMessageContentValues values = new DraftMessageContentValues();
                values.putThreadId(conversation.getThreadId());
                values.putStitchId(stitchId);
                values.putUpdateTimestamp(now.getTime());
                // Attachments missing a type or URI still add a row, but without attachment
                // columns, and the draft loader skips such rows.
                if (!TextUtils.isEmpty(attachments.get(i).attachmentType) && !TextUtils.isEmpty(attachments.get(i).attachmentUri)) {
                    values.putMessageAttachmentType(attachments.get(i).attachmentType);
                    values.putMessageAttachmentUri(attachments.get(i).attachmentUri);
                }
                values.putCreateTimestamp(now.getTime());
                values.insert(getActivity().getContentResolver());
            }

            String text = messageEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                Date now = new Date();
                DraftMessageContentValues values = new DraftMessageContentValues();
                values.putThreadId(conversation.getThreadId());
                values.putStitchId(stitchId);
                values.putUpdateTimestamp(now.getTime());
                values.putMessageAttachmentType("text/plain");
                // The text is stored in the URI column under type text/plain, which the draft
                // loader turns back into edit-text content.
                values.putMessageAttachmentUri(text);
                values.putCreateTimestamp(now.getTime());
                values.insert(getActivity().getContentResolver());
            }
        }
    }

    private void showClearConversationDialog() {
        // Playback stops before the dialog opens; ConfirmActionCallback handles the choice.
        AudioService.stop();


        new MaterialDialog.Builder(getActivity())
                .autoDismiss(true)
                .title(R.string.dialog_deleteconvo_title)
                .backgroundColor(ViewUtils.getColor(getActivity(), R.color.navigation_drawer_background))
                .titleColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                .content(R.string.dialog_deleteconvo_content)
                .contentColor(ViewUtils.getColor(getActivity(), R.color.secondary_text))
                .positiveText(R.string.dialog_button_all)
                .positiveColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                .negativeText(R.string.dialog_button_cancel)
                .negativeColor(ViewUtils.getColor(getActivity(), R.color.secondary_text))
                .callback(new ConfirmActionCallback(this)).build().show();
    }

    /**
     * Asks whether a pending item should be sent now; SendNowCallback receives the item along with
     * the answer.
     */
    private void showPendingMessageDialog(PendingMessageItem item) {

        new MaterialDialog.Builder(getActivity())
                .autoDismiss(true)
                .title(R.string.dialog_sendnowdialog_title)
                .backgroundColor(ViewUtils.getColor(getActivity(), R.color.navigation_drawer_background))
                .titleColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                .content(R.string.dialog_sendnowdialog_content)
                .contentColor(ViewUtils.getColor(getActivity(), R.color.secondary_text))
                .positiveText(R.string.dialog_button_yes)
                .positiveColor(ViewUtils.getColor(getActivity(), R.color.primary_text))
                .negativeText(R.string.dialog_button_no)
                .negativeColor(ViewUtils.getColor(getActivity(), R.color.secondary_text))
                .callback(new SendNowCallback(this,item)).build().show();
    }

    /**
     * Items missing a type or URI are skipped; the rest go through addContent with its text and
     * size rules.
     */
    private void addAttachmentsFrom(ContentItems contentItems) {

        for (int i = 0; i < contentItems.size(); i++) {
            if (!TextUtils.isEmpty(contentItems.get(i).attachmentType) && !TextUtils.isEmpty(contentItems.get(i).attachmentUri)) {
                addContent(contentItems.get(i).attachmentUri, contentItems.get(i).attachmentType);
            }
        }
    }

    /**
     * Every attachment path ends in addContent, so text handling and the size check apply the same
     * way throughout.
     */
    private void addAttachment(Uri uri, String type) {
        addContent(uri.toString(), type);
    }

    private void addContent(String uriString, String type) {
        // type must be non-null. Text is appended to the edit text, separated by a blank line when
        // the existing text is not blank: "hi" plus "there" gives "hi\n\nthere", while
        // whitespace-only text gets no separator.
        if (type.equals("text/plain")) {
            String text = messageEditText.getText().toString();
            if (!TextUtils.isEmpty(text.trim()))
                text += "\n\n";
            text += uriString;
            messageEditText.setText(text);
        }
        else if (isWithinSizeLimit(Uri.parse(uriString), type)) {
            // Only items that pass the size check are added; the widget is rebuilt from the whole
            // list each time.
            attachments.add(type, uriString);

            attachmentsWidget.setup(attachments, false, true, messageEditText.getWidth());
        }
    }

    /**
     * Returns true only when the size could be read and fits. The limit in KB is multiplied by
     * 1000: with a limit of 300, a 450000-byte file goes to prepareAttachment and false is
     * returned, so the original is not added and prepareAttachment adds any reduced copy itself.
     */
    private boolean isWithinSizeLimit(Uri uri, String mimeType) {
        try {
            int maxSize = OstApplication.getDatastore().getMmsSizeInKB(getActivity());
            if (MediaUtils.sizeInBytes(getActivity(), uri) > maxSize * 1000) {
                prepareAttachment(uri, mimeType);
                return false;
            }
        }
        catch (Exception e) {
            // A missing local file for a concrete image type such as image/gif is fetched with Ion
            // into app storage as <millis>_image.gif, and ImageDownloadCallback handles the
            // result; wildcard types and other errors show the unsupported toast.
            if (e instanceof FileNotFoundException && mimeType.startsWith("image/") && !mimeType.endsWith("*")) {
                String extension = mimeType.substring("image/".length());
                String fileName = Long.toString(System.currentTimeMillis()) + "_image." + extension;
                String filePath = MediaUtils.getShortStorage(getActivity()) + fileName;
                Ion.with(getActivity())
                        .load(uri.toString())
                        .write(new File(filePath))
                        .setCallback(new ImageDownloadCallback(this, mimeType));
                return false;
            }
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error_image_unsupported), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void prepareAttachment(Uri uri, String mimeType) {
        // The same limit as isWithinSizeLimit, passed on to the video and audio handlers.
        int maxSize = OstApplication.getDatastore().getMmsSizeInKB(getActivity());
        if (mimeType.startsWith("image")) {
            if (getActivity() != null) {
                FileOutputStream fos = null;
                try {
                    String filePath = MediaUtils.getPathFromUri(getActivity(), uri);

                    // Images with no file path are dropped with no message.
                    if (filePath == null) {
                        return;
                    }

                    // Pick a sample size by halving the image bounds until both sides are at most 2000
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the dimensions and MIME type are read, so no
                    // pixels are loaded at full size.
                    BitmapFactory.decodeFile(filePath, options);
                    int targetHeight = options.outHeight;
                    int targetWidth = options.outWidth;
                    int inSampleSize = 1;

                    // The loop body always runs once, so inSampleSize is at least 2 even for small
                    // images. For 8000x6000 bounds it runs twice, ending at 2000x1500 with
                    // inSampleSize 4.
                    do {
                        inSampleSize *= 2;
                        targetHeight /= 2;
                        targetWidth /= 2;
                    } while (targetHeight > 2000 || targetWidth > 2000);

                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = inSampleSize;
                    // Decodes at 1/inSampleSize of each side, so 8000x6000 with sample size 4
                    // loads as 2000x1500.
                    Bitmap compressed = BitmapFactory.decodeFile(filePath, decodeOptions);

                    // PNG stays PNG; every other format is written as JPEG.
                    boolean png = options.outMimeType.endsWith("png");
                    String imageName = Long.toString(System.currentTimeMillis()) + (png ? "_image.png" : "_image.jpg");
                    String imagePath = MediaUtils.getShortStorage(getActivity()) + imageName;
                    fos = new FileOutputStream(imagePath);
                    
                    if (png) {
                        compressed.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    }
                    else {
                        compressed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        // Bitmap.compress writes no EXIF data, so the source orientation tag is
                        // copied onto the new JPEG to keep it displayed the right way up.
                        String orientation = new ExifInterface(filePath).getAttribute(ExifInterface.TAG_ORIENTATION);
                        if (orientation != null) {
                            ExifInterface exif = new ExifInterface(imagePath);
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                            exif.saveAttributes();
                        }
                    }

                    compressed.recycle();

                    // The source is deleted only when it lives in app short storage, such as an
                    // earlier reduced copy or download; files elsewhere are left alone.
                    if (filePath.startsWith(MediaUtils.getShortStorage(getActivity()))) {
                        File imageFile = new File(filePath);
                        imageFile.delete();
                    }
                    // The copy goes back through addContent and the size check. If it is still too
                    // large this method runs again on it, halving each side at least once more and
                    // deleting the previous copy, since that copy is in short storage.
                    addAttachment(Uri.fromFile(new File(imagePath)), png ? "image/png" : "image/jpg");

                } catch (IOException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.error_image_unsupported), Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        //Ignore
                    }
                }
            }
        }
        else if (mimeType.startsWith("video")) {
            // Oversized video and audio go to their handlers along with the limit; no attachment
            // is added here.
            new VideoTooLargeHandler(this, getActivity(), uri, maxSize);
        }
        else if (mimeType.startsWith("audio")) {
            new AudioTooLargeHandler(this, getActivity(), uri, maxSize);
        } else if (mimeType.equalsIgnoreCase("text/x-vCard")) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error_cant_add_vcard), Toast.LENGTH_LONG).show();
            }
        } else if (mimeType.equalsIgnoreCase("text/x-vCalendar")) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error_cant_add_vevent), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void clearAttachments(boolean isHard) {

        // Stops playback if an audio attachment is the one playing; the loop ends at the first
        // match since stop halts all playback.
        for (int i = 0; i < attachments.size(); i++) {
            if (!TextUtils.isEmpty(attachments.get(i).attachmentType) && !TextUtils.isEmpty(attachments.get(i).attachmentUri)) {
                if (attachments.get(i).attachmentType.startsWith("audio") &&
                        AudioService.isUriPlaying(attachments.get(i).attachmentUri)) {
                    AudioService.stop();
                    break;
                }
            }
        }

            // Empties the list and redraws the widget; the edit text is left unchanged.
            attachments.clear();

            attachmentsWidget.setup(attachments, false, true, messageEditText.getWidth());
    }
}
