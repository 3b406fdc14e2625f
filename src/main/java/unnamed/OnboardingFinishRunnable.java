package unnamed;

import android.content.Context;

import co.fendavio.R;
import co.fendavio.app.OstApplication;

/**
 * Posted by OnboardingManager once every onboarding step is done, after the last bot message:
 * records the finished onboarding as an analytics event, as each onboarding message is.
 */
public class OnboardingFinishRunnable implements Runnable {
    final Context context;

    public OnboardingFinishRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        OstApplication.sendEvent(context, R.string.ga_oninbox_onboarding_category,
                R.string.ga_onboarding_finished_action, 0, 0);
    }
}
