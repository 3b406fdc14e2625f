/*
 * Drives a first-run tutorial: a stage number and three task flags kept in Datastore decide which
 * hint message is shown as the user opens a conversation, swipes a message away or sends one.
 * initialSetup runs at app start, copies a bundled comic image into short storage once and fires
 * action 0. conversationOpened, itemSwiped and sendMessage fire actions 1 to 4 into
 * onboardingEvent, which advances the stage and composes the hint. Hints go out through
 * showMessage, which logs an analytics event and posts a runnable to the main looper a second
 * later, while showTextMessage inserts an inbox row directly.
 */
package co.fendavio.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import co.fendavio.R;
import co.fendavio.model.ContentItems;
import co.fendavio.provider.ostmessage.MessageType;
import co.fendavio.provider.ostmessage.OstMessageContentValues;
import co.fendavio.util.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DelayedMessageRunnable;
import unnamed.OnboardingFinishRunnable;

public class OnboardingManager {

    public static void showMessage(Context context, String text) {
        postMessageEvent(context, text);
    }

    public static void showTextMessage(Context context, String text) {
        insertTextMessage(context, text);
    }

    /**
     * The comic is only sent once the stage is past 0: on a fresh install this call skips it and
     * onboardingEvent(0) moves the stage to 1, so the next call, on a later app start, finds stage
     * 1 and sends it.
     */
    public static void initialSetup(Context context){
        // get first app messages
        if (OstApplication.getDatastore().getOnboardingSpot() > 0
                && !OstApplication.getDatastore().isComicOneSent()) {

            // An IOException while opening, reading or writing skips the insert and leaves
            // ComicOneSent false, so the copy is tried again on the next call.
            try {
                String dir = MediaUtils.getShortStorage(context);
                String fileName = "comic1.jpg";
                String path = dir + fileName;
                AssetManager assetManager = context.getAssets();

                InputStream in = assetManager.open(fileName);
                File outFile = new File(path);
                OutputStream out = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int read;
                // read() returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are written.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                insertAttachmentMessage(context, Uri.fromFile(outFile).toString(), "image/jpg");
                OstApplication.getDatastore().setComicOneSent();

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);

            } catch (IOException e) {
            }

        }
        // Runs whether or not the comic was sent, so stage 0 still advances on the first launch.
        onboardingEvent(context, 0);
    }

    // Used for Onboarding
    private static void insertAttachmentMessage(Context context, String attachmentUri, String attachmentType) {
        // Inserts an unread, unlocked inbox row stamped with the current time; nothing is inserted
        // if either the URI or the MIME type is empty.
        if (!TextUtils.isEmpty(attachmentUri) && !TextUtils.isEmpty(attachmentType)){
            OstMessageContentValues contentValues = new OstMessageContentValues();
            contentValues.putContentMimetype(attachmentType);
            contentValues.putAttachmentUri(attachmentUri);
            contentValues.putBox(MessageType.inbox);
            contentValues.putRead(false);
            contentValues.putLocked(false);
            contentValues.putTimestamp(System.currentTimeMillis());
            contentValues.insert(context);
        }
    }

    // Used for Onboarding
    private static void insertTextMessage(Context context, String text) {
        // Same inbox row as insertAttachmentMessage but carrying text; an empty text inserts
        // nothing.
        if (!TextUtils.isEmpty(text)){
            OstMessageContentValues contentValues = new OstMessageContentValues();
            contentValues.putText(text);
            contentValues.putBox(MessageType.inbox);
            contentValues.putRead(false);
            contentValues.putLocked(false);
            contentValues.putTimestamp(System.currentTimeMillis());
            contentValues.insert(context);
        }
    }

    public static void sendMessage(Context context, ContentItems contentItems){
        // One timestamp taken before the loop serves as the stitch id for every row this call
        // inserts, so the pieces of one outgoing message share the same id.
        Long stitchId = System.currentTimeMillis();

        for (int i =0; i < contentItems.size(); i++){
            // Items missing a type or a URI are skipped; a text/plain item carries its text in the
            // attachmentUri field.
            if (!TextUtils.isEmpty(contentItems.get(i).attachmentType)
                    && !TextUtils.isEmpty(contentItems.get(i).attachmentUri)){
                OstMessageContentValues cv = new OstMessageContentValues();
                // A text goes in the text column, which the conversation list shows as the snippet.
                if ("text/plain".equals(contentItems.get(i).attachmentType)) {
                    cv.putText(contentItems.get(i).attachmentUri);
                } else {
                    cv.putAttachmentUri(contentItems.get(i).attachmentUri);
                    cv.putContentMimetype(contentItems.get(i).attachmentType);
                }
                cv.putStitchId(stitchId);
                cv.putBox(MessageType.outbox);
                cv.putRead(true);
                cv.putLocked(false);
                cv.putTimestamp(System.currentTimeMillis());
                cv.insert(context);
            }
        }
        // Fires action 4 even if every item was skipped.
        onboardingEvent(context, 4);
    }

    public static void itemSwiped(Context context, boolean recalled){
        if (recalled){
            onboardingEvent(context, 2);
        }else{
            onboardingEvent(context, 3);
        }
    }

    public static void conversationOpened(Context context){
        onboardingEvent(context, 1);
    }

    /**
     * Action codes: 0 app start, 1 conversation opened, 2 swipe with recall, 3 swipe without
     * recall, 4 send. An action that does not fit the current stage is ignored, and at stage 3 or
     * higher nothing happens.
     */
    public static void onboardingEvent(Context context, int action){
        int onboardingPosition = OstApplication.getDatastore().getOnboardingPosition();
        // DEPRECATED
        if (onboardingPosition != 0) {
            OstApplication.getDatastore().setOnboardingPosition(0); // 0 is now default
            if (onboardingPosition == 1) {
                OstApplication.getDatastore().setOnboardingSpot(1);
            } else if (onboardingPosition == 2) {
                OstApplication.getDatastore().setOnboardingSpot(2);
            } else if (onboardingPosition == 3) {
                OstApplication.getDatastore().markOnboardingRecall();
            } else if (onboardingPosition == 4) {
                OstApplication.getDatastore().markOnboardingDelete();
            } else if (onboardingPosition == 5) {
                OstApplication.getDatastore().markOnboardingSend();
            }  else if (onboardingPosition >= 10) {
                OstApplication.getDatastore().setOnboardingSpot(3);
                OstApplication.getDatastore().markOnboardingRecall();
                OstApplication.getDatastore().markOnboardingDelete();
                OstApplication.getDatastore().markOnboardingSend();
            }
        }
        int onboardingSpot = OstApplication.getDatastore().getOnboardingSpot();

        if (onboardingSpot == 0){
            if (action == 0){
                OstApplication.getDatastore().setOnboardingSpot(1);
                showMessage(context, context.getString(R.string.onboarding_001));
            }
        } else if (onboardingSpot == 1){
            if (action == 1) {
                OstApplication.getDatastore().setOnboardingSpot(2);
                showMessage(context, context.getString(R.string.onboarding_002));
            }
        } else if (onboardingSpot == 2){
            String message = "";
            // At stage 2 the three tasks may come in any order: the action's flag is set first,
            // then the hint names the first task still open in the order recall, delete, send.
            // Example: a delete (action 3) after an earlier recall gives the 0052 text plus the
            // 008 text, since only send is still open.
            if (action == 2 || action == 3 || action == 4) {
                if (action == 2) {
                    OstApplication.getDatastore().markOnboardingRecall();
                    message += context.getString(R.string.onboarding_0051);
                } else if (action == 3) {
                    OstApplication.getDatastore().markOnboardingDelete();
                    message += context.getString(R.string.onboarding_0052);
                } else if (action == 4) {
                    OstApplication.getDatastore().markOnboardingSend();
                    message += context.getString(R.string.onboarding_0053);
                }

                boolean recall = OstApplication.getDatastore().getOnboardingRecall();
                boolean delete = OstApplication.getDatastore().getOnboardingDelete();
                boolean send = OstApplication.getDatastore().getOnboardingSend();
                if (!recall) {
                    message += " " + context.getString(R.string.onboarding_006);
                } else if (!delete){
                    message += " " + context.getString(R.string.onboarding_007);
                } else if (!send){
                    message += " " + context.getString(R.string.onboarding_008);
                } else {
                    // With all three done the stage moves to 3, so later actions add no hints, and
                    // the finish runnable runs 1.5 s from now, about half a second after the hint
                    // that showMessage posts with its 1 s delay.
                    message += " " + context.getString(R.string.onboarding_009);
                    OstApplication.getDatastore().setOnboardingSpot(3);
                    new Handler(Looper.getMainLooper()).postDelayed(new OnboardingFinishRunnable(context), 1500);
                }
                showMessage(context, message);
            }


        }

    }

    /**
     * The message text doubles as the analytics label, and value 0 means sendEvent adds no value;
     * posting to the main looper makes the runnable run on the main thread whichever thread calls
     * this.
     */
    private static void postMessageEvent(Context context, String message){
        OstApplication.sendEvent(context.getString(R.string.ga_oninbox_onboarding_category),
                context.getString(R.string.ga_onboarding_new_text_message_action),
                message,
                0);
        new Handler(Looper.getMainLooper()).postDelayed(
                new DelayedMessageRunnable(message, context), 1000);
    }

}
