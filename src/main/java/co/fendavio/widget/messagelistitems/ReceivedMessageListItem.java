/*
 * Row for an incoming message. bind requests an MMS load when needed, binds the subject and
 * attachments, and sets the bubble rounding. It then chooses the download-box state and, based on
 * the item's rounding flags, shows or hides the date, padding and sender icon. Rows are never
 * swipeable and ignore taps; a long press sends the item and the row height to the listener.
 */
package co.fendavio.widget.messagelistitems;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.fendavio.R;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.MessageItem;
import co.fendavio.model.SentMessageItem;

public class ReceivedMessageListItem extends MessageListItem {
    private ItemInteractionListener interactionListener;
    private SentMessageItem receivedItem;

    public static int getLayoutId() {
        return R.layout.message_list_received_item;
    }

    @Override
    public void bind(final MessageItem item, ItemInteractionListener listener) {
        receivedItem = (SentMessageItem) item;
        interactionListener = listener;

        // The load is requested before bindBodyAndUri reads the attachments.
        if(receivedItem.isMms() && !receivedItem.getMmsIsLoaded()) {
            receivedItem.forceMmsLoad(context);
        }

        final View downloadBox =  findViewById(R.id.downloadingBox);
        final View attachments = findViewById(R.id.attachmentWidget);
        // The alpha is reset because a recycled row may still be faded out from an earlier
        // download animation.
        downloadBox.setAlpha(1f);
        attachments.setAlpha(1f);
        bindBodyAndUri(receivedItem, false);

        // The flags are inverted: an item flagged unround top is drawn with a square top.
        mBubbleLayout.setRounding(!receivedItem.getUnroundTop(), !receivedItem.getUnroundBottom());


        // The box fades out over 200 ms while the attachments fade in over 500 ms after a 200 ms
        // delay. The box stays VISIBLE at alpha 0 until a later bind.
        if(receivedItem.isExpandFromDownload()) {
            downloadBox.setVisibility(View.VISIBLE);
            downloadBox.animate().alpha(0f).setDuration(200);
            attachments.setAlpha(0f);
            attachments.animate().alpha(1f).setDuration(500)
                    .setStartDelay(200);
        } else if(receivedItem.isNotDownloaded()){
            downloadBox.setVisibility(View.VISIBLE);
        } else {
            downloadBox.setVisibility(View.GONE);
        }


        // A square top hides the date and uses the small padding; otherwise the date shows with
        // the larger topPadding.
        if(receivedItem.getUnroundTop()) {
            mDateTextView.setVisibility(View.GONE);
            mWrapper.setPadding(0, topPaddingSmall, 0, 0);
        } else {
            mDateTextView.setVisibility(View.VISIBLE);
            mDateTextView.setText(receivedItem.getDisplayDetails());
            mWrapper.setPadding(0, topPadding, 0, 0);
        }

        if(receivedItem.isLocked()) {
            findViewById(R.id.lockedBox).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lockedBox).setVisibility(View.GONE);
        }

        // With a square bottom the photo is GONE, but the initials view is INVISIBLE, so it keeps
        // its layout space while showing nothing.
        if(receivedItem.getUnroundBottom()) {
            mUserIcon.setVisibility(View.GONE);
            mUserNoIcon.setVisibility(View.INVISIBLE);
        } else {
            bindNonOwnerIcon(receivedItem);
        }
        setupTouchArea(receivedItem);

    }


    @Override
    protected boolean canItemBeSwiped() {
        return false;
    }

    @Override
    protected String leftToRightSwipeText() {
        return null;
    }

    @Override
    protected String rightToLeftSwipeText() {
        return null;
    }

    @Override
    protected void swipedLeftToRight(long timeAfterPost) {
    }

    @Override
    protected void swipedRightToLeft(long timeAfterPost) {
    }

    @Override
    protected Animator.AnimatorListener animationFinishedLeftToRight() {
        return null;
    }

    @Override
    protected Animator.AnimatorListener animationFinishedRightToLeft() {
        return null;
    }

    @Override
    protected void messageViewClicked() {
    }

    @Override
    protected void messageViewLongClicked() {
        // The row height is passed along with the item.
        interactionListener.longClickDetails(receivedItem, getHeight());
    }

    public ReceivedMessageListItem(Context context) {
        super(context);
    }

    public ReceivedMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceivedMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
