/*
 * Shows a placeholder row for a removed message. bind writes the item's deletedText into the
 * label. It then passes the filler view to the item's playAnimation and sizes that view from
 * mCurrentHeight, so the height applied is whatever the item holds after that call. Every swipe,
 * click and long-click hook returns false, null or does nothing, and bind never calls
 * setupTouchArea.
 */
package co.fendavio.widget.messagelistitems;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.DeletedMessageItem;
import co.fendavio.model.MessageItem;

public class DeletedMessageListItem extends MessageListItem {
    public static int getLayoutId() {
        // The adapter inflates this row from this layout resource.
        return R.layout.message_deleted_item;
    }

    @Override
    public void bind(MessageItem item, ItemInteractionListener listener) {
        TextView textView = (TextView) findViewById(R.id.deletedMessageText);
        textView.setText(item.deletedText);
        View heightView = findViewById(R.id.filledBox);
        // The cast throws ClassCastException if a plain MessageItem is bound here, so only
        // DeletedMessageItem instances may reach this row.
        DeletedMessageItem deletedItem = (DeletedMessageItem) item;
        deletedItem.playAnimation(heightView);
        // A positive height shows the box at exactly that many pixels. Zero or a negative value
        // hides it with GONE so it takes no space. For example, an item holding 180 gets a 180px
        // box.
        if(deletedItem.mCurrentHeight > 0) {
            heightView.setVisibility(View.VISIBLE);
            heightView.getLayoutParams().height = deletedItem.mCurrentHeight;
        } else {
            heightView.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean canItemBeSwiped() {
        // Deleted rows never report themselves as swipeable, and bind installs no touch listener.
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
    }

    public DeletedMessageListItem(Context context) {
        // Each constructor passes through to the base class, which runs init.
        super(context);
    }

    public DeletedMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletedMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeletedMessageListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
