/*
 * Copies the MMSC, proxy and port of the APN picked in a list dialog into the app datastore, then
 * closes the dialog.
 */
package unnamed;

import android.view.View;

import co.fendavio.app.OstApplication;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils;
import co.fendavio.ui.dialog.ApnSettingsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ApnSelectionCallback implements MaterialDialog.ListCallback {
  final ApnSettingsDialog dialog;
  final ArrayList apns;

  public ApnSelectionCallback(ApnSettingsDialog dialog, ArrayList apns) {
    this.dialog = dialog;
    this.apns = apns;
  }

  @Override
  public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
    // The position `which` indexes straight into the list given to the constructor, so that list
    // must hold ApnUtils.APN objects in the same order as the dialog's items.
    OstApplication.getDatastore().setApnMmsc(((ApnUtils.APN) apns.get(which)).mmsc);
    OstApplication.getDatastore().setApnProxy(((ApnUtils.APN) apns.get(which)).proxy);
    OstApplication.getDatastore().setApnPort(((ApnUtils.APN) apns.get(which)).port);
    materialDialog.dismiss();
  }
}
