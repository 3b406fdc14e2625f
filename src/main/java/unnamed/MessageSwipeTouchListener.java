/*
 * Turns touches on a message row into taps, long presses and horizontal swipes. Down records the
 * start points and, for a touch on the status background or one the attachments widget wants,
 * marks the item as swiping and schedules the long-press runnable. Moves past swipeDistance end
 * that tap. Horizontal movement slides and fades the save background until swipeThreshold commits
 * a left-to-right or right-to-left swipe. Up and outside perform a click if the item is still
 * swiping, then fall into the cancel branch's cleanup. All gesture state lives on the
 * MessageListItem and is reached through its static accessors.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.MessageItem;
import co.fendavio.widget.messagelistitems.MessageListItem;

import java.util.Date;

/**
 * Holds the item whose swipe fields it updates and the message model used for the swipe checks and
 * timing.
 */
public class MessageSwipeTouchListener implements View.OnTouchListener {

        final MessageListItem item;
        final MessageItem messageItem;

        public MessageSwipeTouchListener(MessageListItem item, MessageItem messageItem) {
            this.item = item;
            this.messageItem = messageItem;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction keeps the pointer index bits, so secondary-pointer actions match none of
            // the cases and reach default.
            switch (event.getAction()) {
                // Down stores the local X in swipeStartX and the raw screen X and Y in swipeStartRawX and
                // swipeStartRawY. Later moves measure against these.
                case MotionEvent.ACTION_DOWN:
                    MessageListItem.setSwipeStartX(item, event.getX());
                    MessageListItem.setSwipeStartRawX(item, event.getRawX());
                    MessageListItem.setSwipeStartRawY(item, event.getRawY());
                    // Failed or curfewed messages, and touches the attachments don't want, only start
                    // a long press inside the status background.
                    if (messageItem.isSentFailed() || messageItem.isCurfewed() ||
                            !item.mAttachmentsWidget.wantsClick((int)MessageListItem.getSwipeStartRawX(item), (int) MessageListItem.getSwipeStartRawY(item))) {
                        MessageListItem.setSwipeLocked(item, false);
                        // The status background is stored on the item as rightBackground before
                        // its bounds are tested.
                        MessageListItem.setRightBackground(item, item.findViewById(R.id.message_swipe_msg_status_background));
                        Rect bgHitRect = new Rect();
                        int locBg[] = new int[2];
                        MessageListItem.getRightBackground(item).getLocationOnScreen(locBg);
                        MessageListItem.getRightBackground(item).getHitRect(bgHitRect);
                        // getHitRect is in parent coordinates. Shifting it by the screen location
                        // minus left and top puts it in screen coordinates, which the raw touch
                        // point can be compared with. For example, left 10 and screen x 110 shift
                        // it by 100.
                        bgHitRect.offset(locBg[0] - MessageListItem.getRightBackground(item).getLeft(),locBg[1] - MessageListItem.getRightBackground(item).getTop());
                        if (bgHitRect.contains((int) MessageListItem.getSwipeStartRawX(item), (int) MessageListItem.getSwipeStartRawY(item))) {
                            MessageListItem.setSwiping(item, true);
                            item.handler.removeCallbacks(item.longClickRunnable);
                            // Removing before posting keeps only one pending longClickRunnable, due
                            // 800 ms after this down.
                            item.handler.postDelayed(item.longClickRunnable, 800);
                        }
                    } else {
                        // swipeLocked true routes a later release to the attachments widget's
                        // click instead of messageViewClicked.
                        MessageListItem.setSwipeLocked(item, true);
                        MessageListItem.setSwiping(item, true);
                        item.handler.removeCallbacks(item.longClickRunnable);
                        item.handler.postDelayed(item.longClickRunnable, 800);
                    }

                    // leftBackground is set only for items that can be swiped; move and cleanup
                    // code skip the slide while it is null.
                    if (MessageListItem.canItemBeSwiped(item)) {
                        MessageListItem.setLeftBackground(item, item.findViewById(R.id.message_swipe_save_background));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // swipeCurrentX holds the current local X here, so deltaX is positive when the
                    // finger moved left.
                    MessageListItem.setSwipeCurrentX(item, event.getX());
                    float deltaX = MessageListItem.getSwipeStartX(item) - MessageListItem.getSwipeCurrentX(item);

                    // swipeCurrentRawX and swipeCurrentRawY hold the current raw X and Y.
                    MessageListItem.setSwipeCurrentRawX(item, event.getRawX());
                    MessageListItem.setSwipeCurrentRawY(item, event.getRawY());
                    float touchDeltaX = MessageListItem.getSwipeStartRawX(item) - MessageListItem.getSwipeCurrentRawX(item);
                    float deltaY = MessageListItem.getSwipeStartRawY(item) - MessageListItem.getSwipeCurrentRawY(item);
                    // Once the raw horizontal travel passes half of swipeDistance in either
                    // direction, the parent is told to stop intercepting. For example,
                    // swipeDistance 40 gives 20 px. The cancel branch lifts this again.
                    if (touchDeltaX > MessageListItem.getSwipeDistance(item) / 2 || touchDeltaX < -MessageListItem.getSwipeDistance(item) / 2) {
                        if (null != item.getParent()) {
                            item.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    if (MessageListItem.isSwiping(item)) {
                        // Moving more than swipeDistance left, right or up ends the tap: the
                        // attachments widget is released and longClickRunnable cancelled.
                        if (Math.abs(touchDeltaX) > MessageListItem.getSwipeDistance(item)
                                || deltaY > MessageListItem.getSwipeDistance(item)) {
                            item.mAttachmentsWidget.clickUp();
                            MessageListItem.setSwiping(item, false);
                            item.handler.removeCallbacks(item.longClickRunnable);
                        }
                    }
                    if (MessageListItem.getLeftBackground(item) != null && messageItem != null) {
                        if (MessageListItem.canItemBeSwiped(item)) {
                            // Alpha falls linearly to 0 at 1.2 times swipeThreshold. For example,
                            // threshold 100 and deltaX 60 give 1 - 60/120 = 0.5; beyond 120 it is
                            // clamped at 0.
                            float alpha = 1f - Math.abs(deltaX) / (1.2f * MessageListItem.getSwipeThreshold(item));
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            // Translating by -deltaX makes the background follow the finger.
                            MessageListItem.getLeftBackground(item).setTranslationX(-deltaX);
                            MessageListItem.getLeftBackground(item).setAlpha(alpha);

                            TextView text = (TextView) item.findViewById(R.id.message_swipe_save_feedback);
                            // A negative deltaX means the finger moved right, so the left-to-right
                            // text is shown.
                            if (deltaX < 0) {
                                text.setText(MessageListItem.leftToRightSwipeText(item));
                            } else {
                                text.setText(MessageListItem.rightToLeftSwipeText(item));
                            }

                            if (Math.abs(deltaX) > MessageListItem.getSwipeThreshold(item)) {
                                // The elapsed time is the current time in milliseconds minus the
                                // message's mDate.
                                long timeAfterPost = new Date().getTime() - messageItem.mDate;
                                if (deltaX < 0) {
                                    MessageListItem.swipedLeftToRight(item, timeAfterPost);
                                    MessageListItem.getLeftBackground(item).animate().alpha(0).translationX(item.screenWidth).setListener(MessageListItem.animationFinishedLeftToRight(item));
                                    // Clearing leftBackground stops later moves from sliding it
                                    // again and keeps the cleanup from springing it back while the
                                    // exit animation runs.
                                    MessageListItem.setLeftBackground(item, null);
                                } else if (deltaX > 0) {
                                    MessageListItem.swipedRightToLeft(item, timeAfterPost);
                                    MessageListItem.getLeftBackground(item).animate().alpha(0)
                                            .translationX(-item.screenWidth)
                                            .setListener(MessageListItem.animationFinishedRightToLeft(item));
                                    MessageListItem.setLeftBackground(item, null);
                                }
                            }
                        } else {
                            // If the item stops being swipeable during the gesture, the background
                            // animates back into place and is dropped.
                            MessageListItem.getLeftBackground(item)
                                    .animate()
                                    .alpha(1)
                                    .translationX(0)
                                    .setListener(null);
                            MessageListItem.setLeftBackground(item, null);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    MessageListItem.setSwipeCurrentRawX(item, event.getRawX());
                    MessageListItem.setSwipeCurrentRawY(item, event.getRawY());
                    // A positive releaseDeltaY means the finger moved up, so only upward travel
                    // past swipeDistance blocks the click; a downward drift does not.
                    float releaseDeltaX = MessageListItem.getSwipeStartRawX(item) - MessageListItem.getSwipeCurrentRawX(item);
                    float releaseDeltaY = MessageListItem.getSwipeStartRawY(item) - MessageListItem.getSwipeCurrentRawY(item);
                    if (MessageListItem.isSwiping(item)) {
                        // Only a touch that stayed in place counts as a click.
                        if (!(Math.abs(releaseDeltaX) > MessageListItem.getSwipeDistance(item))
                                && !(releaseDeltaY > MessageListItem.getSwipeDistance(item))) {
                            // A locked touch clicks the attachments widget at the release point;
                            // any other touch counts as a click on the message.
                            if (MessageListItem.isSwipeLocked(item)) {
                                item.mAttachmentsWidget.click(item.context,
                                        (int) MessageListItem.getSwipeCurrentRawX(item),
                                        (int) MessageListItem.getSwipeCurrentRawY(item));
                            } else {
                                MessageListItem.messageViewClicked(item);
                            }
                        }
                    }
                    // There is no break here, so up and outside continue into the ACTION_CANCEL
                    // cleanup after swiping is cleared.
                    MessageListItem.setSwiping(item, false);
                case MotionEvent.ACTION_CANCEL:
                    item.mAttachmentsWidget.clickUp();
                    item.handler.removeCallbacks(item.longClickRunnable);
                    // A leftBackground that is still set means no swipe was committed, so it
                    // springs back to alpha 1 at its origin.
                    if (MessageListItem.getLeftBackground(item) != null) {
                        MessageListItem.getLeftBackground(item).animate().alpha(1).translationX(0).setListener(null);
                        MessageListItem.setLeftBackground(item, null);
                    }
                    if (item.getParent() != null) {
                        item.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default: break;
            }
            // Returning true keeps this listener receiving the moves and release of every gesture
            // it sees.
            return true;
        }
    }
