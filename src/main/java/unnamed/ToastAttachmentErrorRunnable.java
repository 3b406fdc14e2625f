package unnamed;

import android.content.Context;
import android.widget.Toast;

import co.fendavio.R;

/**
 * Posted to the main looper, as the sender may run on a background thread.
 */
public class ToastAttachmentErrorRunnable implements Runnable {
    final Context context;

    public ToastAttachmentErrorRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, context.getString(R.string.toast_attachment_error), Toast.LENGTH_LONG).show();
    }
}
