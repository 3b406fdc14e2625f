/*
 * Starts a RemoveSentMessagesTask with this instance, the context, and null.
 */
package co.fendavio.api;

import android.content.Context;

import unnamed.RemoveSentMessagesTask;

public class PendingMessagesApi {

    public void removeSentMessages(Context context) {
        new RemoveSentMessagesTask(this, context, null).execute();
    }

}
