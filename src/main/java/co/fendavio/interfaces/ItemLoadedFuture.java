/*
 * Handle with a done flag that can be read and set, plus cancel by Uri.
 */
package co.fendavio.interfaces;

import android.net.Uri;

public interface ItemLoadedFuture {
        boolean isDone();
        void cancel(Uri uri);
        void setIsDone(boolean isDone);
}
