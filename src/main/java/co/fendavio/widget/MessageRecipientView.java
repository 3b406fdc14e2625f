/*
 * Shows one message recipient as an avatar, a name and a remove button. The child views are looked
 * up in onFinishInflate, so bind works only on an instance inflated from a layout with those ids.
 * bind loads a circle-cropped photo through Ion, or hides the avatar when there is no photo URI.
 * It also hands this view, the remove callback and the contact to the remove button's click
 * listener.
 */
package co.fendavio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.Contact;
import co.fendavio.util.IonTransform;

import com.koushikdutta.ion.Ion;

import unnamed.RemoveClickListener;

public class MessageRecipientView extends LinearLayout
{
    private ImageView avatarView;
    private ImageView removeView;
    private TextView nameView;

    public MessageRecipientView(Context context)
    {
        super(context);
        init(context);
    }

    public MessageRecipientView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MessageRecipientView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageRecipientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The children exist only once inflation finishes; before this, the fields are null.
        avatarView = (ImageView) findViewById(R.id.messageRecipientAvatar);
        findViewById(R.id.messageRecipientAvatarBack);
        nameView = (TextView) findViewById(R.id.messageRecipientName);
        removeView = (ImageView) findViewById(R.id.messageRecipientRemove);
    }

    private void init(Context context)
    {

    }

    /**
     * Each call sets avatar visibility either way and replaces the click listener, so a reused row
     * keeps nothing from its previous contact.
     */
    public void bind(final Contact contact, final MessageRecipientView.MessageRecipientRemove remove)
    {
        //Show Photo
        if (!TextUtils.isEmpty(contact.getPhotoUri()))
        {
            // TextUtils.isEmpty treats null and "" alike, so both hide the avatar.
            Ion.with(avatarView).transform(IonTransform.getCircleTransform()).load(contact.getPhotoUri());
            avatarView.setVisibility(View.VISIBLE);
        }
        else avatarView.setVisibility(View.GONE);

        //Show Name
        nameView.setText(contact.getNameDisplay());

        //Set Remove
        removeView.setOnClickListener(new RemoveClickListener(this, remove, contact));
    }

    /**
     * Implemented by the owner of the row; bind passes it, with the bound contact, to the remove
     * button's listener.
     */
    public interface MessageRecipientRemove
    {
        void onRemoveRecipient(Contact contact);
    }
}
