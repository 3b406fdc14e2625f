package unnamed;

import android.content.Context;

import co.fendavio.app.OnboardingManager;

/**
 * Posted by OnboardingManager a second after an onboarding event: the bot's text arrives in the
 * onboarding conversation.
 */
public class DelayedMessageRunnable implements Runnable {
    final String message;
    final Context context;

    public DelayedMessageRunnable(String message, Context context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public void run() {
        OnboardingManager.showTextMessage(context, message);
    }
}
