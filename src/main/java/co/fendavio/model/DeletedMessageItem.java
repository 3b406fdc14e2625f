/*
 * A placeholder that stays in a message list after a message is deleted, carrying the old type,
 * date, height and text, and shrinking the view that shows it. playAnimation starts a timer that
 * waits 200 ms, then every 30 ms takes a step off mCurrentHeight and posts the new height to the
 * view's thread. When the height reaches zero it hides the view and sets isDoneAnimation, which
 * the list checks before dropping the placeholder.
 */
package co.fendavio.model;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class DeletedMessageItem extends MessageItem {

  public int mIndexInArray;
  public int mCurrentHeight;
  private static final int LENGTH_OF_DELAY = 200;
  private static final int LENGTH_OF_ANIM = 400;
  private static final int REFRESH_RATE = 30;
  private boolean animationPlayed = false;
  public boolean isDoneAnimation = false;
  public boolean wasTypePending;

  public DeletedMessageItem(MessageItem item, int indexInArray) {
    // The placeholder has no stored message of its own, so it gets message id -1.
    super(item.mType, -1L);
    this.mDate = item.mDate;
    this.heightAtTimeOfDeletion = item.heightAtTimeOfDeletion;
    this.deletedText = item.deletedText;
    mCurrentHeight = heightAtTimeOfDeletion;
    if (item instanceof PendingMessageItem) {
      wasTypePending = true;
    } else {
      wasTypePending = false;
    }
    mIndexInArray = indexInArray;
  }

  public void playAnimation(final View view) {
    if (!animationPlayed) {
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        public void run() {
          // The step is the starting height divided by 400 / 30 = 13 (integer division). For
          // example, 130 px shrinks by 10 per tick and reaches zero on the 13th tick, about 390 ms
          // after the delay.
          mCurrentHeight -= heightAtTimeOfDeletion / (LENGTH_OF_ANIM / REFRESH_RATE);
          if (mCurrentHeight <= 0) {
            timer.cancel();
            view.post(new Runnable() {
              @Override
              public void run() {
                view.setVisibility(View.GONE);
                view.requestLayout();
                isDoneAnimation = true;
              }
            });
          } else {
            // Read now: the timer may take it to zero or below before the post runs.
            final int height = mCurrentHeight;
            view.post(new Runnable() {
              @Override
              public void run() {
                view.setVisibility(View.VISIBLE);
                view.getLayoutParams().height = height;
                view.requestLayout();
              }
            });
          }
        }
      }, LENGTH_OF_DELAY, REFRESH_RATE);
      // Set once the timer is scheduled, so later calls for the same item start no second timer.
      animationPlayed = true;
    }
  }

  @Override
  public boolean isSms() {
    return false;
  }

  @Override
  public boolean isMms() {
    return false;
  }

  @Override
  public String getDisplayDetails() {
    return null;
  }
}
