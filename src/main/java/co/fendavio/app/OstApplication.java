/*
 * Application subclass that sets up crash reporting and an analytics tracker, then publishes
 * itself, the application context and a Datastore through static getters that other code, such as
 * OnboardingManager, reads. onCreate also seeds frequent contacts, runs onboarding setup,
 * schedules a twice-daily cleanup broadcast and creates the MMS detail loader, which onLowMemory
 * notifies.
 */
package co.fendavio.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.fendavio.R;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.model.RecipientIdCache;
import co.fendavio.services.ShortStorageCleanup;
import co.fendavio.util.MmsDetailLoaderManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class OstApplication extends Application {

    public static final String EXTRA_MSG_ATTACHMENT_URIS = "Ost:MsgAttachmentUris";
    public static final String EXTRA_MSG_ATTACHMENT_TYPES = "Ost:MsgAttachmentTypes";

    private static OstApplication instance = null;
    private MmsDetailLoaderManager mmsDetailLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        try {
            // A NoSuchMethodError from either call is swallowed; if newTracker itself fails,
            // tracker stays null and sendEvent drops events until getTracker builds one.
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        } catch (NoSuchMethodError e){
        }

        // These statics must be set before the setup calls below, since
        // OnboardingManager.initialSetup reads getDatastore() and would get null otherwise.
        appContext =this;
        instance = this;
        datastore = new Datastore(this);

        FrequentContactsQuery.setupFirstTimeContacts(this);
        OnboardingManager.initialSetup(this);

        // periodically clean up short storage
        Calendar in10am = Calendar.getInstance();
        // Only the hour is set, so the first trigger is today at 10 with the current minutes and
        // seconds; RTC alarms do not wake the device, and the inexact repeat lets the system batch
        // them.
        in10am.set(Calendar.HOUR_OF_DAY, 10);
        Intent shortStorageCleanup = new Intent(this, ShortStorageCleanup.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every start, so
        // setInexactRepeating replaces the earlier schedule instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, shortStorageCleanup, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.setInexactRepeating(AlarmManager.RTC, in10am.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pi);

        mmsDetailLoader = new MmsDetailLoaderManager(getApplicationContext());


        RecipientIdCache.init(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mmsDetailLoader.onLowMemory();
    }

    public static OstApplication getOstApp(){
        return instance;
    }

    public MmsDetailLoaderManager getMmsDetailLoaderManager() {
        return mmsDetailLoader;
    }


    // Global Data
    private static Context appContext;
    private static Datastore datastore;

    // Google Analytics
    private static Tracker tracker;

    /**
     * Builds the tracker lazily if onCreate did not; still returns null if newTracker throws.
     */
    public static Tracker getTracker(Context context){
        if (tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            try {
                tracker = analytics.newTracker(R.xml.global_tracker);
                tracker.enableAdvertisingIdCollection(true);
            } catch (NoSuchMethodError e) {
            }
        }
        return tracker;
    }

    /**
     * Resource-id variant: a label id of 0 means no label.
     */
    public static void sendEvent(Context context, int category, int action, int label, long value){
        String labelText = null;
        if (label != 0){
            labelText = context.getString(label);
        }
        sendEvent(context.getString(category), context.getString(action), labelText, value);
    }

    /**
     * Empty labels and a zero value are left off the hit; with no tracker the event is dropped
     * without error.
     */
    public static void sendEvent(String category, String action, String label, long value){
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category).setAction(action);
        if (!TextUtils.isEmpty(label)){
            builder.setLabel(label);
        }
        if (value != 0){
            builder.setValue(value);
        }
        if (tracker != null) {
            tracker.send(builder.build());
        }
    }


    public static Datastore getDatastore(){
        return datastore;
    }

    public static Context getContext(){
        return appContext;
    }

}
