package co.fendavio.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work off the main thread and then its follow-up on the main thread.
 */
public class BackgroundUtil {

    public interface Run {
        /** Runs on a background thread. */
        void run();

        /** Runs on the main thread once run() has returned. */
        void finished();
    }

    public static void runInBackground(final Run task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.finished();
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
