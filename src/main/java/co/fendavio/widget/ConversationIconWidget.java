package co.fendavio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.util.IonTransform;
import co.fendavio.util.ViewUtils;

import com.koushikdutta.ion.Ion;

/**
 * Round icon of a conversation: the photo or initials of its one recipient, or a 2x2 grid of the
 * first four recipients of a group, with the unread count in a bubble. The children are built in
 * code (no layout file). Only the bubble has an id, R.id.unreadBubble: the chat heads find it and
 * move it by its RelativeLayout rules. The other children carry no id, so they don't shadow the
 * ids of the layouts this widget sits in.
 */
public class ConversationIconWidget extends RelativeLayout {

    private ImageView avatarView;
    private TextView initialsView;
    private LinearLayout groupContainer;
    private LinearLayout groupSecondRow;
    private final ImageView[] groupAvatarViews = new ImageView[4];
    private final TextView[] groupInitialsViews = new TextView[4];
    private TextView unreadBubble;

    public ConversationIconWidget(Context context) {
        super(context);
        init(context);
    }

    public ConversationIconWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationIconWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        avatarView = new ImageView(context);
        initialsView = createInitialsView(context, 18);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        groupContainer = new LinearLayout(context);
        groupContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout firstRow = new LinearLayout(context);
        groupSecondRow = new LinearLayout(context);
        for (int i = 0; i < 4; i++) {
            FrameLayout cell = new FrameLayout(context);
            groupAvatarViews[i] = new ImageView(context);
            groupInitialsViews[i] = createInitialsView(context, 10);
            cell.addView(groupAvatarViews[i], new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cell.addView(groupInitialsViews[i], new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            (i < 2 ? firstRow : groupSecondRow).addView(cell,
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        groupContainer.addView(firstRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        groupContainer.addView(groupSecondRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(groupContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        unreadBubble = new TextView(context);
        unreadBubble.setId(R.id.unreadBubble);
        unreadBubble.setTextColor(Color.WHITE);
        unreadBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        unreadBubble.setGravity(Gravity.CENTER);
        int bubblePadding = (int) (3 * getResources().getDisplayMetrics().density);
        unreadBubble.setPadding(bubblePadding, 0, bubblePadding, 0);
        unreadBubble.setBackground(createCircle(ViewUtils.getColor(context, R.color.cherry_red)));
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.addRule(ALIGN_PARENT_TOP);
        bubbleParams.addRule(ALIGN_PARENT_RIGHT);
        addView(unreadBubble, bubbleParams);

        // Blank until setup: the curfew list draws its own avatar over this widget.
        avatarView.setVisibility(GONE);
        initialsView.setVisibility(GONE);
        groupContainer.setVisibility(GONE);
        unreadBubble.setVisibility(GONE);
    }

    private TextView createInitialsView(Context context, int textSizeSp) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setBackground(createCircle(ViewUtils.getColor(context, R.color.tx_light_blue)));
        return view;
    }

    private GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /**
     * No recipient shows the person icon; one shows that contact; more fill up to four cells
     * (two cells for two recipients). A count above 0 shows the unread bubble.
     */
    public void setup(ContactList recipients, int unreadCount) {
        int count = recipients == null ? 0 : recipients.size();
        if (count <= 1) {
            groupContainer.setVisibility(GONE);
            if (count == 0) {
                avatarView.setVisibility(VISIBLE);
                initialsView.setVisibility(GONE);
                avatarView.setImageResource(R.drawable.ic_person_dark);
            } else {
                bindContact(recipients.get(0), avatarView, initialsView);
            }
        } else {
            avatarView.setVisibility(GONE);
            initialsView.setVisibility(GONE);
            groupContainer.setVisibility(VISIBLE);
            groupSecondRow.setVisibility(count > 2 ? VISIBLE : GONE);
            for (int i = 0; i < 4; i++) {
                ((View) groupAvatarViews[i].getParent()).setVisibility(i < count ? VISIBLE : GONE);
                if (i < count) {
                    bindContact(recipients.get(i), groupAvatarViews[i], groupInitialsViews[i]);
                }
            }
        }

        if (unreadCount > 0) {
            unreadBubble.setText(String.valueOf(unreadCount));
            unreadBubble.setVisibility(VISIBLE);
        } else {
            unreadBubble.setVisibility(GONE);
        }
    }

    /**
     * The photo, circle-cropped, when the contact has one; else up to two letters of its name (or
     * number), the first upper case and the second lower case.
     */
    private void bindContact(Contact contact, ImageView avatar, TextView initials) {
        if (contact != null && !TextUtils.isEmpty(contact.getPhotoUri())) {
            avatar.setVisibility(VISIBLE);
            initials.setVisibility(GONE);
            Ion.with(avatar).transform(IonTransform.getCircleTransform())
                    .placeholder(R.drawable.ic_person_dark).error(R.drawable.ic_person_dark)
                    .load(contact.getPhotoUri());
            return;
        }
        avatar.setVisibility(GONE);
        initials.setVisibility(VISIBLE);
        String name = contact == null || contact.getNameDisplay() == null ? null : contact.getNameDisplay().trim();
        String text = "";
        if (!TextUtils.isEmpty(name)) {
            text = name.substring(0, 1).toUpperCase();
            if (name.length() > 1) {
                text += name.substring(1, 2).toLowerCase();
            }
        }
        initials.setText(text);
    }
}
