/*
 * When the default-SMS dialog is dismissed, reports onFailure on the owning task's callback,
 * unless that callback is null.
 */
package unnamed;

import android.content.DialogInterface;

class DefaultSmsDismissListener implements DialogInterface.OnDismissListener {
  final DefaultSmsCheckTask owner;

  DefaultSmsDismissListener(DefaultSmsCheckTask owner) {
    this.owner = owner;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    if (owner.callback != null) {
      owner.callback.onFailure();
    }
  }
}
