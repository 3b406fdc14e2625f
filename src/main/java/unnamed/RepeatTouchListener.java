/*
 * One Handler and one self-reposting Runnable produce the repeats. downView is both the view
 * passed to the callback and the flag that ends the chain: ACTION_DOWN sets it, and release clears
 * it.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a key that repeats while held. The callback runs once on press, again after
 * initialInterval ms, then every normalInterval ms until the finger lifts or the touch is
 * cancelled.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * This Handler() binds to the looper of the thread that builds the listener, so repeats run
     * there.
     */
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // A run still queued after release stops here without clicking.
            if (downView == null) {
                return;
            }
            // It is re-posted before the click, so the interval counts from the start of the run.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downView = view;
                // This drops any chain left over, so a second press does not run two timers at
                // once.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handler.removeCallbacks(handlerRunnable);
                if (downView != null) {
                    downView.setPressed(false);
                }
                downView = null;
                return true;
        }
        // Moves and other actions are not consumed, so the view still receives them.
        return false;
    }
}
