/*
 * Generic host that shows one fragment named in its launch intent, after first checking
 * permissions. onCreate picks one of three layouts. It shows a permission prompt when the major
 * permissions are missing, and a write-settings prompt with a skip option when that permission is
 * missing and not skipped in the datastore. Otherwise it shows the toolbar layout with the
 * fragment. The prompts end through recreate(): onRequestPermissionsResult recreates after the
 * major permissions are granted and onResume after write-settings is granted, and the new onCreate
 * checks again. getIntent builds the launch intent, and the caller's extras go on to the fragment
 * as its arguments.
 */
package co.fendavio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.ui.fragment.WebViewFragment;
import co.fendavio.util.PermissionUtils;

import unnamed.FragmentHostPermissionClickListener;
import unnamed.FragmentHostSkipSettingsListener;
import unnamed.FragmentHostWriteSettingsListener;

public class FragmentHostActivity extends BaseActivity {

	public static final String ACTION_BAR_TITLE_KEY = "FragmentHostActivity:ActionBarTitleKey";
	public static final String ACTION_BAR_SUBTITLE_KEY = "FragmentHostActivity:ActionBarSubtitleKey";
	public static final String FRAGMENT_CLASS_NAME_KEY = "FragmentHostActivity:FragmentClassNameKey";
	/**
	 * Holds the string given to WebViewFragment.getExtras when the hosted fragment is a
	 * WebViewFragment.
	 */
	public static final String WEB_VIEW_URL_RES_KEY = "FragmentHostActivity:WebViewExtrasKey";

	/**
	 * Set only when the write-settings prompt is shown; onResume uses it to recreate once that
	 * permission is held on return.
	 */
	private boolean waitingForWriteSettings = false;
    /**
     * Marks that back came from the toolbar home button, so onBackPressed leaves instead of
     * stepping back through web history; it is cleared at the end of every onBackPressed.
     */
    private boolean homePressed = false;

    /**
     * Stays null while a permission prompt is shown, since only the last branch of onCreate
     * assigns it.
     */
    Fragment fragment;
	Toolbar toolbar;
    TextView titleView;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (!PermissionUtils.hasMajorPermissions(this)) {
            setContentView(R.layout.activity_permissions_dialog);

            findViewById(R.id.permission_clickable).setOnClickListener(new FragmentHostPermissionClickListener(this));
        } else if (!PermissionUtils.hasWriteSettingsPermissions(this) && !OstApplication.getDatastore().skipWriteSettingsPermission()) {
            waitingForWriteSettings = true;

            setContentView(R.layout.activity_permissions_dialog);

            ((TextView) findViewById(R.id.permission_title)).setText(R.string.write_settings_permission_description);
            ((TextView) findViewById(R.id.permission_notification)).setText(R.string.skip);

            findViewById(R.id.permission_notification).setOnClickListener(new FragmentHostSkipSettingsListener(this));
            findViewById(R.id.permission_clickable).setOnClickListener(new FragmentHostWriteSettingsListener(this));
        } else {
            setContentView(R.layout.activity_fragment_host);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (TextView) findViewById(R.id.toolbar_title);

            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Bundle extras = getIntent().getExtras();
            // The title is applied only when the support action bar exists.
            if (extras != null && extras.containsKey(ACTION_BAR_TITLE_KEY) && actionBar != null) {
                setToolbarTitle(extras.getString(ACTION_BAR_TITLE_KEY));
            }

            // On recreation the fragment manager restores the fragment, so none is added and the
            // field is set to the restored one. After a permission screen there is none to restore.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_host);
            if (extras != null && extras.containsKey(FRAGMENT_CLASS_NAME_KEY) && fragment == null) {
                String clsName = extras.getString(FRAGMENT_CLASS_NAME_KEY);
                // Built by reflection from the class name, which requires a public no-argument
                // constructor on that fragment class.
                fragment = Fragment.instantiate(this, clsName, null);

                Bundle params;
                // For a WebViewFragment the URL string seeds the arguments, and putAll then copies
                // every intent extra over them, so a key present in both takes the intent's value.
                if (fragment instanceof WebViewFragment && extras.containsKey(WEB_VIEW_URL_RES_KEY)) {
                    params = WebViewFragment.getExtras(extras.getString(WEB_VIEW_URL_RES_KEY));
                } else {
                    // not a webview
                    params = new Bundle();
                }

                // ensure any relevant extras are sent through.
                params.putAll(extras);
                fragment.setArguments(params);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Keeps this replace off the back stack, so back does not undo it and leave the
                // container empty.
                transaction.disallowAddToBackStack();
                transaction.replace(R.id.fragment_host, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        }
	}

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.hasMajorPermissions(this)) {
            // Only RESULT_MAJOR_PERMISSIONS sets up contacts and recreates, and only once the
            // major permissions are held.
            if (requestCode == PermissionUtils.RESULT_MAJOR_PERMISSIONS) {
                FrequentContactsQuery.setupFirstTimeContacts(this);
                // recreate() runs onCreate again, which now goes past the major-permission prompt
                // to the write-settings check or the fragment.
                recreate();
            }
        }
    }

	@Override public void onResume() {
		super.onResume();

		if (waitingForWriteSettings && PermissionUtils.hasWriteSettingsPermissions(this)) {
			// Cleared before recreating so that this onResume cannot trigger another recreate; the
			// new instance sets it again only if it shows the prompt.
			waitingForWriteSettings = false;
			recreate();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and returns true; other items go to the superclass.
        boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
                homePressed = true;
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    @Override public void onBackPressed() {

        // Back first steps through the WebView's history, unless it was triggered by the home
        // button or there is no history left.
        if (!homePressed && fragment instanceof WebViewFragment && ((WebViewFragment) fragment).canGoBack()) {
            ((WebViewFragment) fragment).goBack();
        } else {
            if (isTaskRoot()) {
                // this activity is the task root, so the back button takes the user to the main activity.
                Intent mainIntent = new Intent(FragmentHostActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task comes to the front and
                // everything above it is removed instead of stacking a second one.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            } else {
                // This is the default flow, proceed as normal.
                try {
                    // No second back is sent while already finishing, and an IllegalStateException
                    // from the superclass is ignored so back cannot crash here.
                    if (!isFinishing()) {
                        super.onBackPressed();
                    }
                } catch (IllegalStateException e) {}
            }
        }

        homePressed = false;
    }


	/** Get the intent to start a new fragment host activity, pass in an ActionBar title, fragment class and bundle
	 * of extra params.
	 * @return	Instance of intent.
	 */
	public static Intent getIntent(Context context, String title, Class fragCls, Bundle extras) {
		// Passes a null subtitle, so the subtitle key is left out of the intent.
		return getIntent(context, title, null, fragCls, extras);
	}

	/** Get the intent to start a new fragment host activity, pass in an ActionBar title, ActionBar subtitle, fragment class and bundle
	 * of extra params.
	 * @return 	Instance of intent.
	 */
	public static Intent getIntent(Context context, String title, String subtitle, Class fragCls, Bundle extras) {
		Intent intent = new Intent(context, FragmentHostActivity.class);
		intent.putExtra(ACTION_BAR_TITLE_KEY, title);
		// A null or empty subtitle is not stored.
		if (!TextUtils.isEmpty(subtitle)) {
			intent.putExtra(ACTION_BAR_SUBTITLE_KEY, subtitle);
		}

		intent.putExtra(FRAGMENT_CLASS_NAME_KEY, fragCls.getName());

		// Caller extras are added last, so a bundle holding FRAGMENT_CLASS_NAME_KEY or
		// ACTION_BAR_TITLE_KEY replaces the values written above.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

    /**
     * Writes to the toolbar text view that onCreate binds only on the fragment layout.
     */
    @Override public void setToolbarTitle(CharSequence title) {
        titleView.setText(title);
    }
}
