package co.fendavio.interfaces;

import android.net.Uri;

public interface ItemLoadedFuture {
        boolean isDone();
        void cancel(Uri photoUri);
        void setIsDone(boolean isDone);
}
