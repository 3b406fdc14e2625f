package unnamed;

import android.animation.Animator;

import co.fendavio.model.PendingMessageItem;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;

/**
 * Passes pendingItem and the recalled flag to the item's interaction listener when the animation
 * ends or is cancelled, once: the platform follows a cancel with the end call. The start and
 * repeat callbacks do nothing.
 */
public class PendingRecallAnimatorListener implements android.animation.Animator.AnimatorListener {

    final PendingMessageListItem item;
    final PendingMessageItem pendingItem;
    final boolean recalled;
    private boolean told;

    public PendingRecallAnimatorListener(
            PendingMessageListItem item,
            PendingMessageItem pendingItem,
            boolean recalled) {
        this.item = item;
        this.pendingItem = pendingItem;
        this.recalled = recalled;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        if (told) return;
        told = true;
        PendingMessageListItem.getInteractionListener(item).pendingItemRecalled(pendingItem, recalled);
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationEnd(animation);
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
