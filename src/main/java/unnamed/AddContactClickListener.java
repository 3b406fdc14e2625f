/*
 * Handles the contact option of the attachment dialog. It closes the menu, logs an analytics
 * event, then launches a hosted ConversationCreateFragment built from its vCard extras so the user
 * can pick a contact. The pick comes back to the fragment's onActivityResult under request code
 * 106.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.ui.fragment.ConversationCreateFragment;

import com.afollestad.materialdialogs.MaterialDialog;

// Opens the contact picker to attach a contact as vCard
public class AddContactClickListener implements View.OnClickListener {
    final AttachmentDialog attachmentDialog;
    final MaterialDialog materialDialog;
    final Context context;
    final Fragment fragment;

    public AddContactClickListener(AttachmentDialog attachmentDialog, MaterialDialog materialDialog,
                                   Context context, Fragment fragment) {
        this.attachmentDialog = attachmentDialog;
        this.materialDialog = materialDialog;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the menu closes even when the early return below fires.
        materialDialog.dismiss();

        OstApplication.sendEvent(context, R.string.category_media, R.string.action_contact_add, 0, 0);

        // A detached fragment has no activity to build the intent from, so nothing is launched,
        // although the event has already been sent.
        if (fragment.getActivity() == null) return;

        Bundle vcard = ConversationCreateFragment.getExtrasVcard();

        String title = fragment.getString(R.string.title_attach_contact);

        Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(),
                title, ConversationCreateFragment.class, vcard);
        // Started through the fragment rather than the context, so the result is delivered to that
        // fragment.
        fragment.startActivityForResult(intent, 106);
    }
}
