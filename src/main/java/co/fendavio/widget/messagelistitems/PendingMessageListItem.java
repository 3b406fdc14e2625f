/*
 * Row for a message waiting to be sent, either scheduled or held by a curfew. bind clears
 * transforms left from an earlier swipe, stores the item and listener, and then either applies the
 * curfew look or animates the bubble's progress from mDate to mSendDate. Either swipe deletes the
 * message's stored rows, by stitch id or message id, and calls markDeleted with the row height and
 * the swipe label. The hooks read pendingItem and interactionListener, so they rely on bind having
 * run first.
 */
package co.fendavio.widget.messagelistitems;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.MessageItem;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.services.AudioService;
import co.fendavio.util.ViewUtils;

import java.util.Date;

import unnamed.PendingDateResetListener;
import unnamed.PendingRecallAnimatorListener;

public class PendingMessageListItem extends MessageListItem {
    private PendingMessageItem pendingItem;
    private ItemInteractionListener interactionListener;

    /**
     * Static so listener classes outside this type can reach the private listener.
     */
    public static ItemInteractionListener getInteractionListener(PendingMessageListItem item) {
        return item.interactionListener;
    }

    public static int getLayoutId() {
        return R.layout.message_list_pending_item;
    }




    @Override
    public void bind(MessageItem item, ItemInteractionListener listener) {
        // The recycled view may still be translated or faded out from a previous swipe, so it is
        // restored to full alpha at its home position.
        mSwipeableView.clearAnimation();
        mSwipeableView.setAlpha(1f);
        mSwipeableView.setTranslationX(0f);
        mSwipeableView.setVisibility(VISIBLE);

        interactionListener = listener;
        pendingItem = (PendingMessageItem) item;
        bindBodyAndUri(pendingItem, true);
        if(pendingItem.mIsCurfew) {
            mAttachmentsWidget.resetText();
        } else {
            mAttachmentsWidget.setupTextPending();
        }
        // For curfew items this text is replaced right away by applyCurfewAppearance.
        mDateTextView.setText(pendingItem.getDisplayDetails());
        if(pendingItem.mIsCurfew) {
            applyCurfewAppearance();
        } else {
            mBubbleLayout.setColor(ViewUtils.getColor(context, R.color.color_ost_alt));
            mBubbleLayout.animateDarkProgress(pendingItem.mDate, pendingItem.mSendDate,
                    new PendingDateResetListener(this));
        }

        setupTouchArea(pendingItem);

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
        // Analytics are skipped when resources are null, but the deletion still runs.
        if(getResources() != null) {
            OstApplication.sendEvent(getResources().getString(R.string.ga_screen_main),
                    getResources().getString(R.string.ga_action_swipe_message_delete),
                    null, timeAfterPost);
        }
        // Audio is stopped only on this path, before the message is deleted.
        if(pendingItem.mItems.hasPlayingAudio()) {
            AudioService.stop();
        }

        MessageSelection s = new MessageSelection();
        // A non-null, non-zero stitch id deletes every row sharing that stitch id. Null or 0 falls
        // back to deleting the single row by message id. The null test must come first, or
        // unboxing a null would throw.
        if(pendingItem.mStitchId != null && pendingItem.mStitchId != 0) {
            s.stitch_id(pendingItem.mStitchId);
        } else {
            s.id(pendingItem.mMsgId);
        }
        s.delete(context.getContentResolver());

        // Passes the current pixel height and the keep label.
        pendingItem.markDeleted(getHeight(), leftToRightSwipeText());
    }

    @Override
    protected void swipedRightToLeft(long timeAfterPost) {
        if(getResources() != null) {
            OstApplication.sendEvent(getResources().getString(R.string.ga_screen_main),
                    getResources().getString(R.string.ga_action_swipe_message_recall),
                    null, timeAfterPost);
        }

        MessageSelection s = new MessageSelection();
        if(pendingItem.mStitchId != null && pendingItem.mStitchId != 0) {
            s.stitch_id(pendingItem.mStitchId);
        } else {
            s.id(pendingItem.mMsgId);
        }
        s.delete(context.getContentResolver());

        pendingItem.markDeleted(getHeight(), rightToLeftSwipeText());
    }

    @Override
    protected Animator.AnimatorListener animationFinishedLeftToRight() {
        // The boolean marks whether the finishing animation was a recall; left to right passes
        // false.
        return createAnimationListener(pendingItem, false);
    }

    @Override
    protected Animator.AnimatorListener animationFinishedRightToLeft() {
        return createAnimationListener(pendingItem, true);
    }

    @Override
    protected void messageViewClicked() {
        // Taps do something only on curfew items, which the listener handles.
        if(pendingItem.mIsCurfew) {
            interactionListener.tapCurfewedItem(pendingItem);
        }
    }

    @Override
    protected void messageViewLongClicked() {
    }


    public interface OnFinishedAnimation {
        void finished();
    }

    private Animator.AnimatorListener createAnimationListener(final PendingMessageItem item, final boolean recalled) {
        return new PendingRecallAnimatorListener(this, item, recalled);
    }

    public PendingMessageListItem(Context context) {
        super(context);
    }

    public PendingMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean canItemBeSwiped() {
        // Curfew items are always swipeable. Others are swipeable while mSendDate, in epoch
        // milliseconds, is now or later; for example, a send time 10 s ahead returns true, and one
        // 1 s past returns false.
        return pendingItem.mIsCurfew ||  pendingItem.mSendDate >= (new Date().getTime());
    }

    private void applyCurfewAppearance() {
        // The curfew look is a white fill with the accent border, and it cancels any progress
        // animation that an earlier bind of this view started.
        mBubbleLayout.setBorderColor(ViewUtils.getColor(context, R.color.color_ost_alt));
        mBubbleLayout.setBackColor(ViewUtils.getColor(context, R.color.white));
        mDateTextView.setText(R.string.text_curfew_date);
        mAttachmentsWidget.resetText();
        mBubbleLayout.cancelAllAnimations();

    }

}
