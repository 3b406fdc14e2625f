package unnamed;

import android.animation.Animator;

import co.fendavio.widget.messagelistitems.SentMessageListItem;

/**
 * Deletes the swiped sent message, or recalls it, when the swipe animation ends or is cancelled.
 * The start and repeat callbacks do nothing.
 */
public class SentAnimationListener implements android.animation.Animator.AnimatorListener {

    final SentMessageListItem item;
    final boolean recalled;
    private boolean told;

    public SentAnimationListener(SentMessageListItem item, boolean recalled) {
        this.item = item;
        this.recalled = recalled;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Once only: the platform follows a cancel with the end call.
        if (told) return;
        told = true;
        SentMessageListItem.triggerDelete(item, recalled);
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationEnd(animation);
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
