package co.fendavio.testing;

import android.content.pm.ProviderInfo;

import co.fendavio.provider.PendingMessageProvider;
import co.fendavio.provider.PendingMessageSQLiteOpenHelper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Gives a test an empty app store. The store's open helper is a process-wide singleton, so under
 * Robolectric it would carry one test's rows into the next.
 */
public class AppStore {
    public static void reset() throws Exception {
        Field instance = PendingMessageSQLiteOpenHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        PendingMessageSQLiteOpenHelper old = (PendingMessageSQLiteOpenHelper) instance.get(null);
        if (old != null) {
            old.close();
        }
        instance.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(PendingMessageSQLiteOpenHelper.DATABASE_FILE_NAME);
        ProviderInfo info = new ProviderInfo();
        info.authority = PendingMessageProvider.AUTHORITY;
        Robolectric.buildContentProvider(PendingMessageProvider.class).create(info);
    }
}
