/*
 * Loads a Conversation off the main thread, looked up either by thread id or by contact list. The
 * result goes to a listener in onPostExecute. Both the context and the listener are held weakly. A
 * collected context yields no conversation, and a collected listener means the result is dropped.
 */
package co.fendavio.api;

import android.content.Context;
import android.os.AsyncTask;

import co.fendavio.model.ContactList;
import co.fendavio.model.Conversation;

import java.lang.ref.WeakReference;

public class ConversationLoadTask extends AsyncTask<Void, Void, Conversation> {

    private WeakReference<Context> contextRef;
    private WeakReference<ConversationLoadTask.IConversationLoadListener> listenerRef;

    private long threadId;

    private ContactList contactList;

    /**
     * Leaves contactList null, so a threadId of zero or below ends in onError.
     */
    private ConversationLoadTask(Context context, ConversationLoadTask.IConversationLoadListener listener, long threadId) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.threadId = threadId;

    }


    /**
     * Leaves threadId at 0, so doInBackground falls through to the contact-list lookup.
     */
    private ConversationLoadTask(Context context, ConversationLoadTask.IConversationLoadListener listener, ContactList contactList) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.contactList = contactList;

    }

    @Override
    protected Conversation doInBackground(Void... params) {

        // Read once, so the context can't be collected between the check and its use.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // A positive thread id takes precedence over the contact list.
        if (threadId > 0) {
            return Conversation.get(context, threadId, true);
        } else if (contactList != null) {
            return Conversation.get(context, contactList, true);
        } else {
            return null;
        }

    }

    @Override
    protected void onPostExecute(Conversation conversation) {

        // onError covers every null result: a lost context, a missing key, or a failed lookup.
        if (listenerRef.get() != null) {

            if (conversation != null) {
                listenerRef.get().onLoad(conversation);
            } else {
                listenerRef.get().onError();
            }
        }

    }

    /**
     * Each call builds a new task, because an AsyncTask instance can only be executed once.
     */
    public static void Load(Context context, ConversationLoadTask.IConversationLoadListener listener, long threadId) {
        new ConversationLoadTask(context, listener, threadId).execute();
    }

    public static void Load(Context context, ConversationLoadTask.IConversationLoadListener listener, ContactList contactList) {
        new ConversationLoadTask(context, listener, contactList).execute();
    }

    /*
     * Callback for ConversationLoadTask: onLoad receives the loaded conversation, and onError means
     * none was produced.
     */
    public interface IConversationLoadListener {

            public void onLoad(Conversation conversation);

            public void onError();

        }
}
