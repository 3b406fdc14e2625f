/*
 * Hosts the main fragment under a toolbar with a navigation drawer, after passing two permission
 * gates and forwarding notification launches to a conversation screen. onCreate takes one of three
 * paths: an error layout when the major permissions are missing, an error layout asking for
 * write-settings access unless the datastore says to skip it, or the full layout. Both error paths
 * end through recreate(), called from onRequestPermissionsResult or from onResume once
 * awaitingWriteSettings sees the permission granted. The hosted fragment survives recreation
 * through the saved-state bundle under "save_state_fragment".
 */
package co.fendavio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.api.ApnSettings;
import co.fendavio.api.OwnerManager;
import co.fendavio.api.PendingMessagesApi;
import co.fendavio.app.OstApplication;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.ui.dialog.ApnSettingsDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.MainFragment;
import co.fendavio.ui.fragment.NavigationDrawerFragment;
import co.fendavio.util.PermissionUtils;

import unnamed.MainPermissionClickListener;
import unnamed.MainSkipSettingsListener;
import unnamed.MainWriteSettingsListener;
import unnamed.MainDrawerToggle;

public class MainActivity extends BaseActivity {

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    ImageView ownerImage;
    TextView titleView;

    private Fragment currentFragment;
    /**
     * Set only when onCreate shows the write-settings prompt. onResume checks it to know that a
     * later grant should rebuild the screen, and clears it before recreate() so the rebuild
     * happens once.
     */
    private boolean awaitingWriteSettings = false;

    /**
     * Packs the title and id under the same keys that onCreate and onNewIntent read back.
     * IS_NOTIFICATION makes those methods open the conversation detail screen.
     */
    public static Intent getNotificationIntent(Context context, String conversationTitle, long conversationId) {
        Bundle b = new Bundle();
        b.putString("CONTACT_NAME", conversationTitle);
        b.putLong("THREAD_ID", conversationId);
        b.putBoolean("IS_NOTIFICATION", true);

        Intent i = new Intent(context, MainActivity.class);
        i.putExtras(b);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves the drawer, toolbar and fragment fields unset, which is why
        // onResume checks ownerImage for null and onSaveInstanceState checks currentFragment.
        if (!PermissionUtils.hasMajorPermissions(this)) {
            setContentView(R.layout.activity_main_error);
            findViewById(R.id.main_activity_button).setOnClickListener(new MainPermissionClickListener(this));
            return;
        }

        // Write-settings access is optional: a stored skip choice lets the full layout load
        // without it.
        if (!PermissionUtils.hasWriteSettingsPermissions(this) && !OstApplication.getDatastore().skipWriteSettingsPermission()) {
            awaitingWriteSettings = true;
            setContentView(R.layout.activity_main_error);

            ((TextView)findViewById(R.id.main_activity_text)).setText(R.string.write_settings_permission_needed);
            (((TextView)findViewById(R.id.main_activity_skip_action))).setText(R.string.cancel);

            findViewById(R.id.main_activity_skip_action).setOnClickListener(
                    new MainSkipSettingsListener(this));
            findViewById(R.id.main_activity_button).setOnClickListener(
                new MainWriteSettingsListener(this));
            return;
        }

        // A notification launch opens the conversation in FragmentHostActivity on top of this
        // activity. setIntent(null) drops the extras so a later recreate does not open it again,
        // and the null check on getIntent() covers that cleared state. The main layout is still
        // built below.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("IS_NOTIFICATION", false)) {
            Bundle b = ConversationDetailFragment.getExtras(getIntent().getExtras().getLong("THREAD_ID"));
            Intent i = FragmentHostActivity.getIntent(this, getIntent().getExtras().getString("CONTACT_NAME"), ConversationDetailFragment.class, b);
            setIntent(null);
            startActivity(i);
        }
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.ab_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.ab_toolbar);
        ownerImage = (ImageView) findViewById(R.id.ab_toolbar_owner_image);
        titleView = (TextView) findViewById(R.id.ab_toolbar_title);

        NavigationDrawerFragment drawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle =
                new MainDrawerToggle(this, this, drawerLayout, toolbar,
                        R.string.drawer_open_content_description, R.string.drawer_close_content_description);

        drawerLayout.setDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is hidden because setToolbarTitle writes into the custom titleView
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Called after the listener is attached so the toggle icon matches the drawer's current
        // open or closed state.
        toggle.syncState();

        // After recreation the fragment manager returns the fragment stored by
        // onSaveInstanceState. A new MainFragment is created and committed only on a fresh start
        // or when nothing was saved.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "save_state_fragment");
        }

        if (currentFragment == null) {
            currentFragment = new MainFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(R.id.fragment_container, currentFragment, "MainActivity:TagFragment");
            fragmentTransaction.commit();
        }

        // Runs on every full onCreate, including each recreate().
        new PendingMessagesApi().removeSentMessages(this);

        // The dialog is constructed only while APN settings have not been set up.
        if (!ApnSettings.hasApnBeenSetup(this)) {
            new ApnSettingsDialog(this, false);
        }
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The owner is refreshed only with major permissions. The image is shown when loadWithIon
        // reports success and hidden otherwise.
        if (PermissionUtils.hasMajorPermissions(this)) {
            OwnerManager.refresh(this);
        }

        if (ownerImage != null) {
            if (OwnerManager.loadWithIon(this, ownerImage)) {
                ownerImage.setVisibility(View.VISIBLE);
            } else {
                ownerImage.setVisibility(View.GONE);
            }
        }
        if (awaitingWriteSettings && PermissionUtils.hasWriteSettingsPermissions(this)) {
            awaitingWriteSettings = false;
            // recreate to display the normal view
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.hasMajorPermissions(this)) {
            // Only RESULT_MAJOR_PERMISSIONS with the main permissions now granted sets up contacts
            // and rebuilds the screen. Any other result leaves the error view in place.
            if (requestCode == PermissionUtils.RESULT_MAJOR_PERMISSIONS) {
                FrequentContactsQuery.setupFirstTimeContacts(this);

                // recreate to display the normal view
                recreate();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentFragment stays null on both error layouts, so nothing is saved for them.
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "save_state_fragment", currentFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so getIntent() returns the new intent. The same redirect as in onCreate
        // then handles notifications that arrive while this activity already exists.
        setIntent(intent);

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("IS_NOTIFICATION", false)) {
            Bundle b = ConversationDetailFragment.getExtras(getIntent().getExtras().getLong("THREAD_ID"));
            Intent i = FragmentHostActivity.getIntent(this, getIntent().getExtras().getString("CONTACT_NAME"), ConversationDetailFragment.class, b);
            setIntent(null);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
