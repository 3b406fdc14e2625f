package unnamed;

import co.fendavio.api.OwnerManager;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;

/**
 * Ion callback for the owner's photo: keeps the loaded bitmap's cache key in OwnerManager, so a
 * reset can evict the photo.
 */
public class ImageLoadCallback implements FutureCallback<ImageViewBitmapInfo> {

    public ImageLoadCallback() {
    }

    @Override
    public void onCompleted(Exception e, ImageViewBitmapInfo result) {
        // Nothing is kept on an error.
        if (e == null && result != null && result.getBitmapInfo() != null) {
            OwnerManager.setCacheKey(result.getBitmapInfo().key);
        }
    }
}
