/*
 * Shows a floating overlay panel over other apps: a row of conversation icons above a message list
 * and an input box, with the shown conversation's unsent text and attachments kept as drafts.
 * setup inflates the layouts, wires listeners to the views, loads the first conversation and adds
 * the root view to the WindowManager. loadConversation saves the previous thread's draft, resets
 * the input and starts three CursorLoaders (drafts, unsent messages, conversation messages) whose
 * results go to separate listener classes. closeChatHeadExpand frees those loaders, removes the
 * window and saves drafts, and launchChatHeadService does the same before restarting
 * ChatHeadService with the thread ids. All state is static and shared; setup, close, relaunch and
 * updateVisibleChatheads hold ChatHeadService.lock, and setup must run before the other calls
 * because they use the views and loaders it creates.
 */
package co.fendavio.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.adapter.MessageListAdapter;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.lookup.MessageListQuery;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.model.MessageItem;
import co.fendavio.model.MessageList;
import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.provider.draftmessage.DraftMessageContentValues;
import co.fendavio.provider.draftmessage.DraftMessageSelection;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.services.AudioService;
import co.fendavio.services.ChatHeadService;
import co.fendavio.services.OstNotificationManager;
import co.fendavio.widget.AttachmentsWidget;
import co.fendavio.widget.ConversationIconWidget;

import java.util.ArrayList;
import java.util.Date;

import unnamed.BackKeyListener;
import unnamed.ConversationLoadListener;
import unnamed.ChatItemInteractionListener;
import unnamed.SendClickListener;
import unnamed.OpenConversationClickListener;
import unnamed.ExpandedChatHeadDragListener;
import unnamed.RemoveChatHeadViewTask;
import unnamed.ConversationDataObserver;
import unnamed.DraftLoadCompleteListener;
import unnamed.PendingMessagesLoadListener;

public class ChatHeadExpand {
    static TextView titleView;

    public static WindowManager windowManager;
    public static View overlayView;
    public static Context context;

    /**
     * Index into conversations of the shown thread; updateVisibleChatheads marks the icon at this
     * index as selected.
     */
    public static int selectedConversationIndex = 0;
    /**
     * Thread id of the shown conversation; 0 means none has been loaded yet, and saveDrafts writes
     * nothing while it is 0.
     */
    public static long currentThreadId = 0;
    public static ArrayList<Conversation> conversations;
    /**
     * Set to true by loadConversation just before its loaders start.
     */
    public static boolean threadLoading = false;

    public static View rootView;
    public static LinearLayout chatHeadsLayout;
    public static View backdropView;
    public static ConversationIconWidget headerIconWidget;
    static View chatView;
    public static ListView messageListView;
    public static View messageListContainer;
    static ImageView attachButton;
    public static EditText messageInput;
    static AttachmentsWidget attachmentsWidget;

    public static MessageListAdapter messageAdapter;
    public static MessageList messageList;

    /**
     * The one list of attachments staged for the shown conversation; attachmentsWidget is set up
     * with it, saveDrafts writes it out and clearPendingAttachments empties it.
     */
    private static ContentItems pendingAttachments = new ContentItems();

    /**
     * Each loader pairs with the listener field of the same kind below, and freeLoaders releases
     * them pair by pair.
     */
    public static CursorLoader draftLoader;
    public static CursorLoader messageLoader;
    static CursorLoader conversationLoader;

    public static Loader.OnLoadCompleteListener<Cursor> draftListener;
    static Loader.OnLoadCompleteListener<Cursor> messageListener;
    static Loader.OnLoadCompleteListener<Cursor> conversationListener;

    private static int lastMessageCount=0;

    /**
     * Like the other setters here, it returns the value it stored, so a caller can set and use it
     * in one expression.
     */
    public static int setLastMessageCount(int x) {
        lastMessageCount = x;
        return x;
    }

    /**
     * Each public method in this group forwards unchanged to one private implementation below.
     */
    public static void startChatHeads() { launchChatHeadService(); }
    public static void openConversation(Context c, Conversation convo, int idx) { loadConversation(c,convo,idx); }
    public static void releaseLoader(CursorLoader loader,Loader.OnLoadCompleteListener listener) { cancelAndUnregisterLoader(loader,listener); }
    public static void editMessage(MessageItem m) { loadMessageIntoInput(m); }
    public static void handleShare(String sharedText,String sharedType,String sharedUri) { applySharedData(sharedText,sharedType,sharedUri); }
    public static void clearInput(boolean b) { clearPendingAttachments(b);}
    public static boolean isTouchOverView(float rawX, float rawY, View v) { return isPointOverView(rawX,rawY,v); }
    public static boolean overlaps(View v1, View v2) { return viewsOverlap(v1,v2); }

    private static int rowIndex=0;
    public static int setRowIndex(int i) { rowIndex = i; return i; }

    public static ContentItems getPendingAttachments() { return pendingAttachments; }


    private static boolean unusedFlag = false;

    private static int iconIndex=0;
    public static boolean setBackdropTurned(boolean b) { backdropTurned = b; return b;}
    public static int getIconIndex() { return iconIndex; }
    public static int setIconIndex(int i) {
        iconIndex = i;
        return i;
    }

    private static int grabOffsetX=0;

    public static int getGrabOffsetX() { return grabOffsetX; }
    public static int setGrabOffsetX(int i) { grabOffsetX = i; return i;}

    private static int grabOffsetY=0;

    public static int getGrabOffsetY() {return grabOffsetY;}
    public static int setGrabOffsetY(int i) { grabOffsetY = i; return i; }

    public static boolean isBackdropTurned() { return backdropTurned; }
    public static void dismiss() { closeExpanded(); }

    private static int unusedIndex = 0;

    private static boolean backdropTurned = false;

    public static int getRowIndex() { return rowIndex; }
    public static int getLastMessageCount() { return lastMessageCount; }

    public static void setup(final ChatHeadService service, WindowManager wm, ArrayList<Conversation> convos, View overlay) {
        // Resetting currentThreadId to 0 makes the loadConversation call below skip saveDrafts, so
        // text left in the input from an earlier session is not written into the first thread's
        // draft.
        synchronized (ChatHeadService.lock) {
            selectedConversationIndex = 0;
            currentThreadId = 0;

            context = service;
            windowManager = wm;
            conversations = convos;

            overlayView = overlay;

            ChatHeadService.isExpandedViewVisible = true;
            LayoutInflater li = LayoutInflater.from(context);

            // Inflated with no parent because it becomes a top-level window through
            // windowManager.addView rather than part of a view hierarchy.
            rootView = li.inflate(R.layout.ost_chat_head_expand_layout,null);
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener(new BackKeyListener());

            backdropView = rootView.findViewById(R.id.lChatHeadListBackdrop);
            chatHeadsLayout = (LinearLayout)rootView.findViewById(R.id.lChatHeads);
            // Needs context, conversations and chatHeadsLayout, which are all assigned above.
            updateVisibleChatheads();

            chatView = li.inflate(R.layout.ost_message_list_table_layout,null);
            messageListView = (ListView)chatView.findViewById(R.id.messageList);
            messageListContainer = chatView.findViewById(R.id.lMessageListContainer);

            attachButton = (ImageView)chatView.findViewById(R.id.btnAttachSend);
            messageInput = (EditText)chatView.findViewById(R.id.etMessageBottom);
            attachmentsWidget = (AttachmentsWidget)chatView.findViewById(R.id.vAttachmentsWidget);


            messageInput.setOnKeyListener(new BackKeyListener());

            attachmentsWidget.setup(pendingAttachments,false,true,messageInput.getWidth());

            RelativeLayout baseCardView = (RelativeLayout)rootView.findViewById(R.id.lChatHeadBaseCardView);
            baseCardView.addView(chatView);

            attachButton.setOnClickListener(new SendClickListener(convos));

            // The font size button and colour line of the shared message list layout are hidden in
            // this panel.
            chatView.findViewById(R.id.btnFontSize).setVisibility(View.GONE);
            chatView.findViewById(R.id.lColorLine).setVisibility(View.GONE);

            titleView = (TextView) rootView.findViewById(R.id.tvChatHeadTitle);
            View titleContainer = rootView.findViewById(R.id.viewChatHeadTitle);
            titleContainer.setOnClickListener(new OpenConversationClickListener(convos));

            headerIconWidget = (ConversationIconWidget)rootView.findViewById(R.id.lChatHeadIcon);

            View closeButton = rootView.findViewById(R.id.btnClose);
            closeButton.setOnTouchListener(new ExpandedChatHeadDragListener(convos,service));

            // Full width and content height; passing 0 as flags leaves out FLAG_NOT_FOCUSABLE, so
            // the window can take focus and the EditText can receive keyboard input.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    0,
                    PixelFormat.TRANSLUCENT);

            params.gravity= Gravity.TOP | Gravity.LEFT;
            // ADJUST_RESIZE shrinks the window to fit above the soft keyboard instead of letting
            // it cover the input.
            params.softInputMode=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            params.x=0;
            params.y=0;

            // Runs only after titleView, messageListView, messageInput and attachmentsWidget are
            // found, since loadConversation uses all of them; convos.get(0) throws if the list is
            // empty.
            loadConversation(context,convos.get(0),0);

            // A failed addView is swallowed, and isExpandedViewVisible stays true.
            try {
                windowManager.addView(rootView, params);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Edges are excluded by the strict comparisons; for a view at screen (100,200) sized 50x40,
     * the point (120,210) is inside while (100,210) and (150,210) are not.
     */
    private static boolean isPointOverView(float rawX,float rawY,View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        //These values indicate the actual coordinates of this view on the screen
        int x = location[0];
        int y = location[1];

        boolean isRawXOverLoc = rawX > x;
        boolean isRawYOverLoc = rawY > y;

        boolean isRawXOverWidth = x+v.getWidth() > rawX;
        boolean isRawYOverHeight = y+v.getHeight() > rawY;

        return (isRawXOverLoc && isRawYOverLoc && isRawXOverWidth && isRawYOverHeight);
    }

    /**
     * Uses getX/getY, which are relative to each view's parent, so both views must share a parent
     * for the result to mean anything; touching edges do not count, e.g. v1 at x 0 width 10 and v2
     * at x 10 fail the second test.
     */
    private static boolean viewsOverlap(View v1,View v2) {
        return (v1.getX()<(v2.getX()+v2.getWidth())) && ((v1.getX() + v1.getWidth())>v2.getX()) && (v1.getY() < (v2.getY()+v2.getHeight())) && ((v1.getY()+v1.getHeight()) > v2.getY());
    }

    /**
     * Closing first stops audio and saves the draft; context and conversations stay set after
     * closing, so the intent can still be built from them.
     */
    private static void launchChatHeadService() {
        synchronized (ChatHeadService.lock) {
            closeExpanded();

            final Intent service = new Intent(context, ChatHeadService.class);

            ArrayList<String> ids = new ArrayList<>();
            // Thread ids are sent as strings in the same order as conversations.
            for (int i=0;i<conversations.size();i++) {
                ids.add(String.valueOf(conversations.get(i).getThreadId()));
            }

            service.putStringArrayListExtra("thread_ids_extra",ids);

            context.startService(service);

        }
    }

    private static void closeExpanded() {
        closeChatHeadExpand(true);
    }

    /**
     * Clears the visibility flag, releases loaders, then removes the window; a removeView failure,
     * such as a view that was never added, is ignored.
     */
    public static void closeChatHeadExpand(boolean stopAudio) {
        synchronized (ChatHeadService.lock) {
            ChatHeadService.isExpandedViewVisible = false;

            freeLoaders();

            try { windowManager.removeView(rootView); } catch (Exception e) {}
            rootView = null;
            chatView = null;

            if (stopAudio) AudioService.stop();
            // Runs after rootView and chatView are nulled but still works, because messageInput
            // and pendingAttachments are separate fields that are kept.
            saveDrafts();
        }
    }

    /**
     * If no conversation matches currentThreadId, selectedConversationIndex keeps its earlier
     * value.
     */
    public static void updateVisibleChatheads() {
        synchronized (ChatHeadService.lock) {
            // Finds the conversation matching currentThreadId so the selection follows the shown
            // thread even if the list order changed.
            for (int i=0; i<conversations.size(); i++) {
                if (conversations.get(i).getThreadId() == currentThreadId) {
                    selectedConversationIndex = i;
                    break;
                }
            }

            // Cancels running animations on the old icons before they are removed.
            for (int i=0; i<chatHeadsLayout.getChildCount(); i++) {
                View chatHeadView = chatHeadsLayout.getChildAt(i);
                chatHeadView.animate().cancel();
            }

            chatHeadsLayout.removeAllViews();

            OstApplication.getDatastore().getChatHeadX();
            OstApplication.getDatastore().getChatHeadY();

            // Walks the list backwards, so the last conversation is added first and
            // conversations.get(0) ends up as the last child of the layout.
            for (int i=conversations.size()-1; i>=0; i--) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View chatHeadView = inflater.inflate(R.layout.ost_chat_head,null);

                ConversationIconWidget faceView = (ConversationIconWidget)chatHeadView.findViewById(R.id.icon);
                faceView.setup(conversations.get(i).getRecipients(), conversations.get(i).getHasUnreadMessageCount());
                chatHeadView.findViewById(R.id.lBadge).setVisibility(View.GONE);
                chatHeadView.findViewById(R.id.icon_shadow).setVisibility(View.GONE);

                chatHeadsLayout.addView(chatHeadView);

                // The selected conversation gets the lSelected marker; every other icon is drawn
                // at 80% scale.
                if (i == selectedConversationIndex) {
                    chatHeadView.findViewById(R.id.lSelected).setVisibility(View.VISIBLE);
                } else {
                    chatHeadView.findViewById(R.id.icon_image_view).setScaleX(0.8f);
                    chatHeadView.findViewById(R.id.icon_image_view).setScaleY(0.8f);
                }

                chatHeadView.post(new RemoveChatHeadViewTask());
            }
        }
    }

    /**
     * Replaces every draft row of the current thread: old rows are deleted, then one row is
     * inserted per pending attachment plus one for the typed text, so two attachments and the text
     * "hi" give three rows.
     */
    private static void saveDrafts() {
        if (context == null) return;
        if (currentThreadId ==0) return;

        DraftMessageSelection where = new DraftMessageSelection();
        where.threadId(currentThreadId);
        where.delete(context.getContentResolver());

        for (int i=0; i<pendingAttachments.size(); i++) {
            final Date nowDate = new Date();
            final DraftMessageContentValues cv = new DraftMessageContentValues();
            cv.putThreadId(currentThreadId);
            cv.putUpdateTimestamp(nowDate.getTime());

            // An attachment with an empty type or uri still gets a row, holding only the thread id
            // and timestamps.
            if (!TextUtils.isEmpty(pendingAttachments.get(i).attachmentType) && !TextUtils.isEmpty(pendingAttachments.get(i).attachmentUri)) {
                cv.putMessageAttachmentType(pendingAttachments.get(i).attachmentType);
                cv.putMessageAttachmentUri(pendingAttachments.get(i).attachmentUri);
            }

            cv.putCreateTimestamp(nowDate.getTime());
            cv.insert(context.getContentResolver());
        }

        final String messageBody = messageInput.getText().toString();
        if (!TextUtils.isEmpty(messageBody)) {
            final Date nowDate = new Date();
            final DraftMessageContentValues cv = new DraftMessageContentValues();
            cv.putThreadId(currentThreadId);
            cv.putUpdateTimestamp(nowDate.getTime());

            // Text is stored as a text/plain row with the body in the uri column, the same form
            // populateEditExtra(String,String) appends to the input as text.
            cv.putMessageAttachmentType("text/plain");
            cv.putMessageAttachmentUri(messageBody);

            cv.putCreateTimestamp(nowDate.getTime());
            cv.insert(context.getContentResolver());
        }
    }

    /**
     * Needs titleView and messageListView to exist, so setup has to find them before calling this.
     * The conversation being left keeps its pending text and attachments as its draft, and the
     * input starts empty for this one.
     */
    private static void loadConversation(Context ctx,Conversation convo,int i) {
        // Saving must come before currentThreadId changes so the draft is written to the thread
        // being left.
        saveDrafts();
        clearPendingAttachments(true);
        messageInput.setText("");
        selectedConversationIndex = i;
        currentThreadId = convo.getThreadId();
        titleView.setText(convo.getFullNamesTitle());

        OstNotificationManager.clearNotification(ctx, convo.getThreadId());

        // A new list and adapter per conversation keep the previous thread's messages from showing
        // while the loaders run.
        messageList = new MessageList();

        messageAdapter = new MessageListAdapter(ctx, createItemListener());
        messageAdapter.setMessageList(messageList);
        messageListView.setAdapter(messageAdapter);
        // TRANSCRIPT_MODE_NORMAL scrolls to the newest item when data changes, provided the list
        // was already at the bottom.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        messageAdapter.registerDataSetObserver(new ConversationDataObserver());

        // Releases the previous conversation's loaders before the fields are overwritten;
        // otherwise they would keep running with no reference left to stop them.
        freeLoaders();

        final DraftMessageSelection where = new DraftMessageSelection();
        where.threadId(convo.getThreadId());

        draftLoader = new CursorLoader(ctx, DraftMessageColumns.CONTENT_URI, DraftMessageColumns.ALL_COLUMNS,where.sel(),where.args(),null);

        conversationLoader = new CursorLoader(ctx,convo.getUri(),MessageListQuery.PROJECTION,null,null,null);

        threadLoading = true;

        MessageSelection whereMessages = new MessageSelection();
        // Selects only this thread's messages whose sent flag is false.
        whereMessages.threadId(convo.getThreadId()).and().isSent(false);

        messageLoader = new CursorLoader(ctx, MessageColumns.CONTENT_URI, MessageColumns.ALL_COLUMNS, whereMessages.sel(), whereMessages.args(),null);

        draftListener = new DraftLoadCompleteListener(convo, ctx);
        // The ids 3001 to 3003 differ per loader and are passed back to each listener with its
        // result.
        draftLoader.registerListener(3001, draftListener);
        draftLoader.startLoading();

        messageListener = new PendingMessagesLoadListener(ctx);
        messageLoader.registerListener(3003,messageListener);
        messageLoader.startLoading();

        conversationListener = new ConversationLoadListener(ctx,convo);
        conversationLoader.registerListener(3002, conversationListener );
        conversationLoader.startLoading();
    }

    /**
     * Can be called more than once: the fields still point at the reset loaders, so a second
     * call's unregister throws and is caught, and cancel, stop and reset run again.
     */
    public static void freeLoaders() {
        cancelAndUnregisterLoader(draftLoader,draftListener);
        cancelAndUnregisterLoader(messageLoader,messageListener);
        cancelAndUnregisterLoader(conversationLoader, conversationListener);
    }

    /**
     * Unregistering before cancelling keeps a late result from reaching the old listener.
     * Loader.unregisterListener throws when no listener or a different listener is registered,
     * hence the catch. Null loaders are skipped. The reset closes the loader's cursor.
     */
    private static void cancelAndUnregisterLoader(CursorLoader loader,Loader.OnLoadCompleteListener<Cursor> listener) {
        if (loader != null && listener != null) {
            try {
                loader.unregisterListener(listener);
            } catch (Exception e) {
            }
        }
        if (loader != null) {
            loader.cancelLoad();
            loader.stopLoading();
            loader.reset();
        }
    }

    /**
     * Shared text replaces the input rather than adding to it; a type and uri are then added as
     * well, so a text/plain share with a uri appends that uri after the text with a blank line
     * between; a failure while adding the attachment is ignored.
     */
    private static void applySharedData(String sharedText,String sharedType,String sharedUri) {
        if (!TextUtils.isEmpty(sharedText)) {
            messageInput.setText(sharedText);
        }
        if (!TextUtils.isEmpty(sharedType) && !TextUtils.isEmpty(sharedUri)) {
            try {
                populateEditExtra(Uri.parse(sharedUri), sharedType);
            } catch (Exception ohWell){}
        }
    }

    /**
     * Empties the input and staged attachments, stopping audio if one of them is playing, then
     * refills both from the message's items and focuses the input for editing.
     */
    private static void loadMessageIntoInput(MessageItem m) {
        clearPendingAttachments(true);
        messageInput.setText("");

        populateEditExtra(m.mItems);
        messageInput.requestFocus();
    }

    /**
     * Items lacking a type or uri are skipped.
     */
    protected static void populateEditExtra(ContentItems items) {
        for (int i=0; i<items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).attachmentType) && !TextUtils.isEmpty(items.get(i).attachmentUri)) {
                populateEditExtra(items.get(i).attachmentUri, items.get(i).attachmentType);
            }
        }
    }

    protected static void populateEditExtra(Uri uri,String type) {
        populateEditExtra(uri.toString(),type);
    }

    /**
     * text/plain goes into the input, separated from existing text by a blank line unless that
     * text is blank: "a" plus "b" gives "a\n\nb", while "  " plus "b" gives "  b".
     */
    protected static void populateEditExtra(String attachment, String type) {
        if (type.equals("text/plain")) {
            String prevText = messageInput.getText().toString();
            if (!TextUtils.isEmpty(prevText.trim())) {
                prevText += "\n\n";
            }

            prevText += attachment;
            messageInput.setText(prevText);
        } else {
            // Any other type is staged, and the widget is set up again so it shows the new list.
            pendingAttachments.add(type, attachment);
            attachmentsWidget.setup(pendingAttachments,false,true,messageInput.getWidth());
        }
    }

    /**
     * With stopAudio, audio is stopped only when a pending audio item is the one playing. One stop
     * is enough, so the loop ends there.
     */
    private static void clearPendingAttachments(boolean stopAudio) {
        // Stops audio only when stopAudio is set and a staged audio item is the one playing; one
        // stop is enough, so the loop ends there.
        for (int i=0; i<pendingAttachments.size(); i++) {
            if (!TextUtils.isEmpty(pendingAttachments.get(i).attachmentType) && !TextUtils.isEmpty(pendingAttachments.get(i).attachmentUri)) {
                if (stopAudio && pendingAttachments.get(i).attachmentType.startsWith("audio")) {
                    if (AudioService.isUriPlaying(pendingAttachments.get(i).attachmentUri)) {
                        AudioService.stop();
                        break;
                    }
                }
            }
        }

        // The list is emptied whether or not audio was stopped, and the widget is set up again to
        // show it empty.
        pendingAttachments.clear();
        attachmentsWidget.setup(pendingAttachments,false,true,messageInput.getWidth());
    }

    /**
     * Each new adapter from loadConversation gets its own listener instance.
     */
    private static ItemInteractionListener createItemListener() {
        return new ChatItemInteractionListener();
    };
}
