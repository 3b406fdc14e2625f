/*
 * Deletes conversations by thread id on an AsyncTask, started through the static delete method.
 * Only unlocked rows are removed. An id of -1 is skipped. The OST conversation's id (-2) removes
 * every unlocked row under OstMessageColumns.CONTENT_URI. Any other id removes the unlocked rows
 * at SMS_MMS_CONTENT_URI/<id>.
 */
package co.fendavio.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import co.fendavio.model.OstConversation;
import co.fendavio.provider.ostmessage.OstMessageColumns;
import co.fendavio.util.TelephonyUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ConversationDeleteTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so a queued task does not keep the context alive. If it has been collected
     * before the task runs, nothing is deleted.
     */
    private WeakReference<Context> contextRef;
    private List<Long> threadIds;

    private ConversationDeleteTask(Context context, List<Long> threadIds) {
        contextRef = new WeakReference<>(context);
        this.threadIds = threadIds;
    }

    @Override
    protected Void doInBackground(Void... params) {

        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        if (threadIds == null || threadIds.size() == 0) {
            return null;
        }

        for (long threadId : threadIds) {
            if (threadId != -1) {

                // For the list [-2, 5], all unlocked rows are deleted first, then
                // SMS_MMS_CONTENT_URI/5 if it is unlocked.
                if (threadId == OstConversation.OST_CONVO_THREAD_ID) {
                    // delete all unlocked messages
                    context.getContentResolver().delete(OstMessageColumns.CONTENT_URI, "locked= 0", null);
                    continue;
                }

                Uri uri = Uri.withAppendedPath(TelephonyUtils.SMS_MMS_CONTENT_URI, Long.toString(threadId));
                context.getContentResolver().delete(uri, "locked = 0", null);
            }
        }

        return null;

    }

    public static void delete(Context context, List<Long> threadIds) {
        new ConversationDeleteTask(context, threadIds).execute();
    }

}
