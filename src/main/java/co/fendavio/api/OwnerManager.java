/*
 * Caches the device owner's name, number, photo URI and contact lookup key in static fields. These
 * come first from the Contacts profile, then from the contact matching the phone's own number, and
 * finally from the telephony number. Every getter calls loadOwner, which reloads when forced, or
 * when all three display fields are empty (throttled to once a second). editOwner uses the cached
 * state to choose between editing the profile, viewing the contact, or inserting a new contact.
 * loadWithIon draws the photo into an ImageView.
 */
package co.fendavio.api;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.widget.ImageView;

import co.fendavio.R;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.util.IonTransform;
import co.fendavio.util.TelephonyUtils;

import com.koushikdutta.ion.Ion;

import unnamed.ImageLoadCallback;

public class OwnerManager {

    /**
     * True when the profile row gave a name, number or photo. editOwner checks this first.
     */
    private static boolean hasProfile = false;
    /**
     * Set once a photo URI is found. reset() uses it, together with cacheKey, to evict the image
     * from Ion's cache.
     */
    private static boolean hasCachedPhoto = false;

    private static String photoUri, name, number, lookupKey;
    /**
     * Holds the earliest time in ms at which an automatic reload is allowed again, not the time of
     * the last reload.
     */
    private static long lastRefresh = 0;
    private static String cacheKey;

    public static String setCacheKey(String key){
        cacheKey = key;
        return cacheKey;
    }

    private static String getPhotoUri(Context context) {
        loadOwner(context, false);
        return photoUri;
    }

    public static String getName(Context context) {
        loadOwner(context, false);
        return name;
    }

    public static String getNumber(Context context) {
        loadOwner(context, false);
        return number;
    }

    public static void editOwner(Context context) {

        loadOwner(context, false);

        // Preference order: edit the profile, else view the contact found by number, else open a
        // new contact prefilled with the number. If nothing is known, no activity starts.
        if (hasProfile) {
            // user has a profile set
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(ContactsContract.Profile.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

            // Only AndroidRuntimeException is swallowed; any other exception from startActivity
            // propagates.
            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException ignore) {
            }

        } else if (!TextUtils.isEmpty(lookupKey)) {
            // user has a contact for their own number in their contacts list
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds CONTENT_LOOKUP_URI/<lookupKey>.
            Uri.Builder builder = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon();
            builder.appendPath(lookupKey);
            intent.setData(builder.build());

            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException ignore) {
            }
        } else if (!TextUtils.isEmpty(number)) {
            // user has at least a number set
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException ignore) {
            }
        }

    }

    public static void refresh(Context context) {
        loadOwner(context, true);
    }

    /**
     * Fields are cleared to "" rather than null, so later TextUtils.isEmpty checks treat both
     * alike.
     */
    private static void reset(Context context) {
        hasProfile = false;
        name = "";
        number = "";
        photoUri = "";
        lookupKey = "";

        // The key is cleared after eviction, so the next loadWithIon takes the branch that
        // attaches ImageLoadCallback.
        if ( hasCachedPhoto && !TextUtils.isEmpty(cacheKey) ){
            Ion.getDefault(context).getCache().remove(cacheKey);
            cacheKey = null;
        }
    }

    private static void loadOwner(Context context, boolean forceRefresh) {

        // if nothing is loaded, refresh at most once a second
        if (!forceRefresh && TextUtils.isEmpty(name) && TextUtils.isEmpty(number)
                && TextUtils.isEmpty(photoUri) && lastRefresh < System.currentTimeMillis()) {

            // For example, an empty load at t=10000 sets this to 11000. Further calls before 11000
            // that still find nothing skip the reload. A forced refresh ignores and leaves this
            // value.
            lastRefresh = System.currentTimeMillis() + 1000; //1000 ms
            forceRefresh = true;
        }

        if (forceRefresh) {

            // Clearing first keeps stale values from surviving when the profile or contact is
            // gone.
            reset(context);

            Contact ownerContactProfile = queryProfileContact(context);

            if (ownerContactProfile != null) {
                name = ownerContactProfile.getName();
                number = ownerContactProfile.getNumber();
                photoUri = ownerContactProfile.getPhotoUri();

                if (!TextUtils.isEmpty(photoUri)){
                    hasCachedPhoto = true;
                }

                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number) && TextUtils.isEmpty(photoUri)) {
                    // profile is empty
                } else {
                    hasProfile = true;
                }
            }

            // Only missing fields are filled in, so profile values always win. For example, a
            // profile with only a name gets its number and photo from the contact.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number) || TextUtils.isEmpty(photoUri)) {
                // if any of these are null/not set than manually lookup the contact

                Contact ownerContactLookup = lookupContactByNumber(context);

                if (ownerContactLookup != null) {

                    // Because hasProfile stays false in this case, editOwner will take the
                    // view-contact branch using this key.
                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number) && TextUtils.isEmpty(photoUri)) {
                        // no data set on local profile, keep the lookup key of the contact found by number
                        lookupKey = ownerContactLookup.getLookupKey();
                    }

                    if (TextUtils.isEmpty(name)) {
                        name = ownerContactLookup.getName();
                    }

                    if (TextUtils.isEmpty(number)) {
                        number = ownerContactLookup.getNumber();
                    }

                    if (TextUtils.isEmpty(photoUri)) {
                        photoUri = ownerContactLookup.getPhotoUri();
                        if (!TextUtils.isEmpty(photoUri)){
                            hasCachedPhoto = true;
                        }
                    }

                }


            }

            // Last resort when neither the profile nor the contact gave a number.
            if (TextUtils.isEmpty(number)) {
                number = TelephonyUtils.getMyPhoneNumber(context);
            }

            // A name that is only the number in another format is cleared, so callers fall back to
            // showing the number.
            if (PhoneNumberUtils.compare(name, number)) {
                // Name is same as number, set as no value set
                name = "";
            }

        }
    }

    private static Contact lookupContactByNumber(Context context) {

        Contact ownerContact = null;

        String myNumber = TelephonyUtils.getMyPhoneNumber(context);

        if (!TextUtils.isEmpty(myNumber)) {
            ownerContact = Contact.get(context, myNumber);
        }

        return ownerContact;
    }

    /**
     * Reads the first profile row with ContactList.PROJECTION_NO_NUM. It returns null when there
     * is no cursor, no rows, or any exception, and the cursor is closed on every path.
     */
    private static Contact queryProfileContact(Context context) {

        Cursor cur = null;

        try {

            cur = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, ContactList.PROJECTION_NO_NUM, null, null, null);

            if (cur == null || !cur.moveToFirst()) {
                return null;
            }

            return Contact.from(cur, false);

        } catch (Exception ignore) {

        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;

    }

    /**
     * Returns false when there is no photo, so the caller can show its own default. Both branches
     * apply the circle transform and use contact_picture as placeholder and error image. Only the
     * branch without a cacheKey passes bitmap info to ImageLoadCallback.
     */
    public static boolean loadWithIon(Context context, ImageView imageView) {

        if (TextUtils.isEmpty(OwnerManager.getPhotoUri(context))) {
            return false;
        } else {
            if ( TextUtils.isEmpty(cacheKey) ){
                Ion.with(imageView)
                        .transform(IonTransform.getCircleTransform())
                        .placeholder(R.drawable.contact_picture)
                        .error(R.drawable.contact_picture)
                        .load(OwnerManager.getPhotoUri(context))
                        .withBitmapInfo()
                        .setCallback( new ImageLoadCallback());
            } else {
                Ion.with(imageView)
                        .transform(IonTransform.getCircleTransform())
                        .placeholder(R.drawable.contact_picture)
                        .error(R.drawable.contact_picture)
                        .load(OwnerManager.getPhotoUri(context));
            }

            return true;
        }

    }

}
