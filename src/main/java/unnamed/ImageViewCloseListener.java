/*
 * Finishes the image viewer activity when the bound view is clicked, with no further checks.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.ImageViewActivity;

public class ImageViewCloseListener implements View.OnClickListener {
  final ImageViewActivity activity;

  public ImageViewCloseListener(ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
