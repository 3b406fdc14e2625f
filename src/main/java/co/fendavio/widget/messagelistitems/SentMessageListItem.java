/*
 * Row for an outgoing message. bind clears swipe transforms, stores the item and listener, and
 * requests an MMS load when needed. It then colors the bubble by state: failed, within
 * SENT_FADE_TIME of its date, or settled. It also sets the rounding, date and padding. Only failed
 * items can be swiped. Tapping a failed item asks the listener to resend it, and a long press
 * sends the item and the row height to the listener. Deletion runs through the static
 * triggerDelete, which reaches the private deleteItem.
 */
package co.fendavio.widget.messagelistitems;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.MessageItem;
import co.fendavio.model.SentMessageItem;
import co.fendavio.util.EditMessageUtils;
import co.fendavio.util.ViewUtils;

import unnamed.SentAnimationListener;

public class SentMessageListItem extends MessageListItem {
    private SentMessageItem sentItem;
    private ItemInteractionListener interactionListener;

    /**
     * Static so listener classes can reach the private deleteItem; recall chooses which label and
     * callbacks apply.
     */
    public static void triggerDelete(SentMessageListItem item, final boolean recall) {
        item.deleteItem(recall);
    }

    public static int getLayoutId() {
        return R.layout.message_list_sent_item;
    }

    @Override
    public void bind(MessageItem item, ItemInteractionListener listener) {
        clearAnimations();
        sentItem = (SentMessageItem) item;
        interactionListener = listener;
        // Clickability and any click listener are cleared on each bind so a recycled row carries
        // none over.
        setLongClickable(false);
        setClickable(false);
        setOnClickListener(null);

        if(sentItem.isMms() && !sentItem.getMmsIsLoaded()) {
            sentItem.forceMmsLoad(context);
        }
        bindBodyAndUri(sentItem, true);
        if(sentItem.isLocked()) {
            findViewById(R.id.lockedBox).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lockedBox).setVisibility(View.GONE);
        }
        // Failed items get a white fill with a red border. Otherwise, if mDate is 1000 ms ago,
        // 1000 + 4000 is still ahead, so the bubble animates from mDate to mDate + 4000. Older
        // items are plain white.
        if(sentItem.isFailed()) {
            mBubbleLayout.cancelAllAnimations();
            mBubbleLayout.setBackColor(ViewUtils.getColor(context, R.color.white));
            mBubbleLayout.setBorderColor(ViewUtils.getColor(context, R.color.cherry_red));
        } else if(sentItem.mDate + SENT_FADE_TIME > System.currentTimeMillis()) {
            mBubbleLayout.animateJustSent(sentItem.mDate, sentItem.mDate + SENT_FADE_TIME);
        } else {
            mBubbleLayout.cancelAllAnimations();
            mBubbleLayout.setColor(ViewUtils.getColor(context, R.color.white));
        }
        mBubbleLayout.setRounding(!sentItem.getUnroundTop(), !sentItem.getUnroundBottom());

        if(sentItem.getUnroundTop()) {
            mDateTextView.setVisibility(View.GONE);
            mWrapper.setPadding(0, topPaddingSmall, 0, 0);
        } else {
            mDateTextView.setVisibility(View.VISIBLE);
            mDateTextView.setText(sentItem.getDisplayDetails());
            mWrapper.setPadding(0, topPadding, 0, 0);
        }
        setupTouchArea(sentItem);
    }

    public void clearAnimations() {
        // The same reset undoes a swipe when deletion fails.
        mSwipeableView.clearAnimation();
        mSwipeableView.setAlpha(1f);
        mSwipeableView.setTranslationX(0f);
        mSwipeableView.setVisibility(VISIBLE);
    }

    @Override
    protected boolean canItemBeSwiped() {
        // Only failed messages can be swiped.
        return sentItem.isFailed();
    }

    @Override
    protected String leftToRightSwipeText() {
        return getResources().getString(R.string.swipe_item_keep);
    }

    @Override
    protected String rightToLeftSwipeText() {
        return getResources().getString(R.string.swipe_item_recall);
    }

    @Override
    protected void swipedLeftToRight(long timeAfterPost) {
    }

    @Override
    protected void swipedRightToLeft(long timeAfterPost) {
    }

    @Override
    protected Animator.AnimatorListener animationFinishedLeftToRight() {
        return createAnimationListener(false);
    }

    @Override
    protected Animator.AnimatorListener animationFinishedRightToLeft() {
        return createAnimationListener(true);
    }

    @Override
    protected void messageViewClicked() {
        // Taps resend failed items only.
        if(sentItem.isFailed()) {
            interactionListener.resend(sentItem);
        }
    }

    @Override
    protected void messageViewLongClicked() {
        interactionListener.longClickDetails(sentItem, getHeight());
    }

    private Animator.AnimatorListener createAnimationListener(final boolean recalled) {
        return new SentAnimationListener(this, recalled);
    }

    private void deleteItem(boolean recalled) {
        // Does nothing if the row was never bound.
        if(context != null && sentItem != null) {
            if (recalled && sentItem.isFailed()) {
                //make local copies of the item's uris before deleting
                sentItem.deepCopyAndReplaceUris(context);
            }

            // On success the item is marked deleted with the row height and a direction label. A
            // recall also reports the failed item to the listener, and both paths then ask the
            // listener to clear deleted sent items.
            if(EditMessageUtils.deleteSmsOrMms(context, sentItem)) {
                if (recalled) {
                    sentItem.markDeleted(getHeight(), getResources().getString(R.string.swipe_item_recall));
                    interactionListener.failedItemRecalled(sentItem);
                } else {
                    sentItem.markDeleted(getHeight(), getResources().getString(R.string.swipe_item_keep));
                }
                interactionListener.clearDeletedSentItems();
            } else {
                // On failure a short toast is shown and the content view is restored.
                Toast.makeText(context, getResources().getString(R.string.toast_error_unable_to_recall), Toast.LENGTH_SHORT).show();
                clearAnimations();
            }
        }

    }

    public SentMessageListItem(Context context) {
        super(context);
    }

    public SentMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SentMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
