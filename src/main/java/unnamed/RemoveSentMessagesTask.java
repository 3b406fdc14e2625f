package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import co.fendavio.api.PendingMessagesApi;
import co.fendavio.provider.message.MessageSelection;

/**
 * Deletes, off the main thread, the pending-message rows that have already been sent. The
 * optional runnable runs on the main thread afterwards.
 */
public class RemoveSentMessagesTask extends AsyncTask<Void, Void, Integer> {
    final PendingMessagesApi api;
    final Context context;
    final Runnable onFinished;

    public RemoveSentMessagesTask(PendingMessagesApi api, Context context, Runnable onFinished) {
        this.api = api;
        this.context = context;
        this.onFinished = onFinished;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        MessageSelection selection = new MessageSelection();
        selection.isSent(true);
        return selection.delete(context.getContentResolver());
    }

    @Override
    protected void onPostExecute(Integer removed) {
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
