package co.fendavio.ui.activity;

/**
 * Tells the caller whether the app ended up as the default SMS handler.
 */
public interface BaseActivity$OnSmsDefaultCallback {
        public void onSuccess();
        public void onFailure();
    }
