/*
 * Shows a "mute for" dialog as soon as it is constructed, listing durations from
 * `R.array.pref_mute_entries`. A tap on an item goes to `MuteDurationListener`, which receives
 * this instance, the context and the conversation. Subclasses supply `muted()`.
 */
package co.fendavio.ui.dialog;

import android.content.Context;

import co.fendavio.R;
import co.fendavio.model.Conversation;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.MuteDurationListener;

public abstract class MuteDialog {
    public abstract void muted();

    public MuteDialog(Context context, final Conversation conv) {
        new MaterialDialog.Builder(context).title(R.string.mute_for).backgroundColor(ViewUtils.getColor(context, R.color.secondary_background_dark)).titleColor(ViewUtils.getColor(context, R.color.text_dark)).negativeColor(ViewUtils.getColor(context, R.color.text_dark)).itemColor(ViewUtils.getColor(context, R.color.grey_accent)).items(R.array.pref_mute_entries).itemsCallback(new MuteDurationListener(this, context, conv)).negativeText(R.string.cancel).build().show();
    }
}
