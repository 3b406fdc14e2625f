package unnamed;

import android.content.Context;
import android.widget.Toast;

import co.fendavio.R;

/**
 * Posted to the main looper, as the sender may run on a background thread.
 */
public class ToastApnIncorrectRunnable implements Runnable {
    final Context context;

    public ToastApnIncorrectRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, context.getString(R.string.toast_apn_incorrect), Toast.LENGTH_LONG).show();
    }
}
