package co.fendavio;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import co.fendavio.keyboard.Sticker.StickerCategories;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.MainActivity;
import stickerstandin.StickerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app launched under Robolectric as the phone launches it (README, "Start the app"). Not a test;
 * the normal test run leaves it out. Writes target/app-start.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The runtime permissions the app asks for, granted as a user grants them. */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    /**
     * The phone as the app finds it: its stores in place, the permissions granted, the app the default SMS app
     * and the sticker catalogue at a local server. Returns the server, for the caller to stop.
     */
    public static StickerServer preparePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
        File stickers = new File(app.getCacheDir(), "stickers");
        StickerServer.writePlaceholders(stickers, new String[] {"Cats", "Dogs", "Birds"}, 6);
        StickerServer server = new StickerServer(stickers).start();
        StickerCategories.listingUrl = server.listingUrl();
        return server;
    }

    /** Runs the main looper, and lets the app's background work finish, for the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        StickerServer server = preparePhone();
        try {
            long now = System.currentTimeMillis();
            PhoneStandIns.addSms("+15551230001", "Are we still on for lunch?", now - 3600000L, 1);
            PhoneStandIns.addSms("+15551230001", "Yes, 12:30 at the usual place.", now - 3000000L, 2);
            PhoneStandIns.addSms("+15551230002", "Your parcel arrives tomorrow.", now - 600000L, 1);
            PhoneStandIns.addContact("Ann Smith", "+15551230001");

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                    .create().start().resume().visible();
            settle(3000);

            MainActivity activity = controller.get();
            show(activity, "target/app-start.png");
            // The Conversations tab, with the SMS put into the store.
            ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.icon_tabs)).getChildAt(0)).getChildAt(1).performClick();
            settle(1000);
            show(activity, "target/app-start-conversations.png");
        } finally {
            server.stop();
        }
    }

    /** Writes a PNG of the activity's window and prints the texts it shows. */
    private static void show(MainActivity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(file);
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        System.out.println("Texts shown:");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
