/*
 * Receives shared content and starts a new message from it, after the same permission and
 * write-settings gates as the main screen. addSharedContent turns the incoming intent's text and
 * stream extras into sharedItems and takes a recipient address from its data uri. Without an
 * address, onCreate shows a ConversationListFragment carrying the shared items. With an address,
 * it starts ConversationLoadTask for that single contact and leaves the result to loadListener.
 * The static getIntent helpers build FragmentHostActivity intents with the same title and subtitle
 * keys that onCreate reads for its toolbar.
 */
package co.fendavio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.api.ConversationLoadTask;
import co.fendavio.app.OstApplication;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.ContentItems;
import co.fendavio.ui.fragment.ConversationListFragment;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.PermissionUtils;

import java.util.ArrayList;

import unnamed.ShareMessagePermissionClickListener;
import unnamed.ShareMessageSkipSettingsListener;
import unnamed.ShareMessageWriteSettingsListener;
import unnamed.ShareMessageLoadListener;

public class ShareMessageActivity extends BaseActivity {
    Toolbar toolbar;

    /**
     * Filled by addSharedContent before the fragment arguments are built. Items go in this order:
     * the text, then a single stream, then each stream from a list.
     */
    public ContentItems sharedItems = new ContentItems();
    /**
     * Set only from a non-empty scheme-specific part of the intent data. While it is null,
     * onCreate shows the conversation list.
     */
    String contactAddress;

    // Held here: the load task keeps its listener only weakly.
    ConversationLoadTask.IConversationLoadListener loadListener = new ShareMessageLoadListener(this);

    /**
     * Same role as in the main screen: onResume rebuilds the screen once write-settings access
     * arrives.
     */
    private boolean awaitingWriteSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PermissionUtils.hasMajorPermissions(this)) {
            setContentView(R.layout.activity_main_error);
            findViewById(R.id.main_activity_button).setOnClickListener(new ShareMessagePermissionClickListener(this));
            return;
        }

        if (!PermissionUtils.hasWriteSettingsPermissions(this) && !OstApplication.getDatastore().skipWriteSettingsPermission()) {
            awaitingWriteSettings = true;
            setContentView(R.layout.activity_main_error);

            ((TextView)findViewById(R.id.main_activity_text)).setText(R.string.write_settings_permission_needed);
            (((TextView)findViewById(R.id.main_activity_skip_action))).setText(R.string.cancel);

            findViewById(R.id.main_activity_skip_action).setOnClickListener(
                    new ShareMessageSkipSettingsListener(this));
            findViewById(R.id.main_activity_button).setOnClickListener(
                new ShareMessageWriteSettingsListener(this));
            return;
        }

        setContentView(R.layout.activity_share_message);

        toolbar = (Toolbar) findViewById(R.id.ab_toolbar);

        setSupportActionBar(toolbar);

        // Must run before the contactAddress check below, since this call is the only place that
        // field is set.
        addSharedContent(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // Without a title extra the toolbar shows the new-message title. The subtitle is set only
        // when its extra exists.
        if (extras != null && extras.containsKey("FragmentHostActivity:ActionBarTitleKey")
                && actionBar != null) {
            actionBar.setTitle(extras.getString("FragmentHostActivity:ActionBarTitleKey"));
        } else if (actionBar != null) {
            actionBar.setTitle(R.string.new_message);
        }

        if (extras != null && extras.containsKey("FragmentHostActivity:ActionBarSubtitleKey")
                && actionBar != null) {
            actionBar.setSubtitle(extras.getString("FragmentHostActivity:ActionBarSubtitleKey"));
        }

        if (TextUtils.isEmpty(contactAddress)) {
            Fragment fragment = ConversationListFragment.newInstance();

            Bundle b = new Bundle();
            // The fragment's own helper writes the flag and the shared items into b in place.
            ConversationListFragment.getExtras(b, true, sharedItems);
            fragment.setArguments(b);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else {
            ContactList contacts = new ContactList();
            contacts.addContact(Contact.get(this, contactAddress));
            // Loads the conversation for the one contact. The result goes to loadListener, which
            // this field keeps reachable while the task holds it weakly.
            ConversationLoadTask.Load(this, loadListener, contacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.hasMajorPermissions(this)) {
            if (requestCode == PermissionUtils.RESULT_MAJOR_PERMISSIONS) {
                FrequentContactsQuery.setupFirstTimeContacts(this);

                // recreate to display the normal view
                recreate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingWriteSettings && PermissionUtils.hasWriteSettingsPermissions(this)) {
            awaitingWriteSettings = false;
            // recreate to display the normal view
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each extra that is present adds items. The single-uri and list reads both use EXTRA_STREAM,
     * and Bundle's typed getters return null when the stored value has the other type, so only the
     * matching read contributes.
     */
    private void addSharedContent(Context context) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String text = extras.getString(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                sharedItems.add(text);
            }

            Uri singleUri = extras.getParcelable(Intent.EXTRA_STREAM);
            if (singleUri != null) {
                sharedItems.add(getIntent().getType(), singleUri.toString());
            }

            ArrayList<Uri> multipleUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (multipleUris != null && multipleUris.size() != 0) {
                // First we should try MIME_TYPES for the mime types
                String[] mimeTypes = new String[multipleUris.size()];
                String[] extraMimeTypes = getIntent().getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
                // Per-item types are used only when their count equals the uri count. For example,
                // three uris with a two-entry array fall through to the intent type.
                if (extraMimeTypes != null && extraMimeTypes.length == multipleUris.size()) {
                    mimeTypes = extraMimeTypes;
                } else {
                    // Fall back to a comma separated list in the intent type
                    String mimeType = getIntent().getType();
                    String[] commaMimeTypes = mimeType.split(",");
                    if (commaMimeTypes != null && commaMimeTypes.length == multipleUris.size()) {
                        mimeTypes = commaMimeTypes;
                    } else if(mimeType.equals("*/*")) {
                        // resolve the best type for each uri
                        for (int i = 0; i < multipleUris.size(); i++) {
                            mimeTypes[i] = MediaUtils.getMediaMimeType(context, multipleUris.get(i));
                        }
                    } else {
                        // otherwise use the intent type for every uri
                        for (int i = 0; i < multipleUris.size(); i++) {
                            mimeTypes[i] = mimeType;
                        }
                    }
                }

                // Every slot of mimeTypes has been filled by one of the branches above before this
                // loop runs.
                for (int i = 0; i < multipleUris.size(); i++) {
                    sharedItems.add(mimeTypes[i], multipleUris.get(i).toString());
                }
            }
        }

        // Data uri (e.g. sms: scheme) leads directly to a conversation with that address
        if (getIntent().getData() != null) {
            // For a uri such as sms:12345 the scheme-specific part is 12345, which becomes the
            // single recipient in onCreate.
            String toAddress = getIntent().getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(toAddress)) {
                contactAddress = toAddress;
            }
        }
    }

    // Builds an intent that starts FragmentHostActivity showing the given fragment class
    public static Intent getIntent(Context context, String headerTitle,
            Class targetClass, Bundle fragmentExtras) {
        // Delegates with a null subtitle, so no subtitle extra is added.
        return ShareMessageActivity.getIntent(context, headerTitle, null, targetClass,
                fragmentExtras);
    }

    public static Intent getIntent(Context context, String headerTitle,
        String headerSubtitle, Class targetClass, Bundle fragmentExtras) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra("FragmentHostActivity:ActionBarTitleKey", headerTitle);
        // The subtitle key is added only when non-empty. A reader that checks containsKey, as
        // onCreate here does, then leaves the subtitle unset.
        if (!TextUtils.isEmpty(headerSubtitle)) {
            intent.putExtra("FragmentHostActivity:ActionBarSubtitleKey", headerSubtitle);
        }
        // The fragment is named by its class name. fragmentExtras are merged into the same extras,
        // so any key matching a header key overwrites it.
        intent.putExtra("FragmentHostActivity:FragmentClassNameKey", targetClass.getName());

        if (fragmentExtras != null) {
            intent.putExtras(fragmentExtras);
        }
        return intent;
    }
}
