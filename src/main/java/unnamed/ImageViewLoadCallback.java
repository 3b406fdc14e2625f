/*
 * Hides the image viewer's progress bar once the image load completes without an exception. After
 * a failed load, the bar keeps its current visibility.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import co.fendavio.ui.activity.ImageViewActivity;

import com.koushikdutta.async.future.FutureCallback;

public class ImageViewLoadCallback implements FutureCallback<ImageView> {
  final ImageViewActivity activity;

  public ImageViewLoadCallback(ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompleted(Exception e, ImageView result) {
    onImageLoaded(e, result);
  }

  public void onImageLoaded(Exception e, ImageView result) {
    if (e == null) {
      activity.progressBar.setVisibility(View.GONE);
    }
  }
}
