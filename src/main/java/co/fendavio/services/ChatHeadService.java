/*
 * Shows floating conversation heads as overlay windows above other apps, drawing the first one or
 * two tracked conversations and running in the foreground while they are visible. onCreate
 * measures the screen, builds layout params and inflates the overlay views. Each onStartCommand
 * merges thread ids from the intent into the shared conversation list, then ends the service,
 * refreshes the expanded view, hides the heads, or draws them and slides them to the nearest
 * screen edge. Nearly all state is static and exposed through getters and setters. The touch
 * listener, slide runnables and screen-off receiver are each constructed with this service.
 * Lifecycle and view methods synchronize on the public lock.
 */
package co.fendavio.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.widget.ConversationIconWidget;

import java.util.ArrayList;

import unnamed.ChatHeadTouchListener;
import unnamed.ChatHeadSnapLeftRunnable;
import unnamed.ChatHeadSnapRightRunnable;
import unnamed.ExpandedViewReceiver;

public class ChatHeadService extends Service {
    public static final String THREAD_IDS_EXTRA = "thread_ids_extra";
    /**
     * Read by onStartCommand and endChatHeads to choose between the expanded view and the
     * collapsed heads.
     */
    public static boolean isExpandedViewVisible = false;
    /**
     * Public so other classes can synchronize on the same monitor. It is reentrant, so
     * animateToEdge can call snapToEdge while holding it.
     */
    public static final Object lock = new Object();
    /**
     * When false, onStartCommand still merges conversations but removes the overlay instead of
     * drawing it.
     */
    public static boolean showChatHead = true;
    /**
     * Pixel sizes filled in by onCreate from the display and from dimension resources; they stay
     * zero until then.
     */
    private static int screenWidth, screenHeight, chatHeadSize, closeSize, expandedSize;
    /**
     * Set in onCreate so endChatHeadsStatic can reach the running service.
     */
    private static ChatHeadService instance;
    private static WindowManager windowManager;
    private static View chatHeadView;
    private static WindowManager.LayoutParams chatHeadParams;
    private static int dragX;
    private static View closeView;
    private static View closeButton;
    private static WindowManager.LayoutParams closeParams;
    /**
     * Newest additions go to index 0, which is drawn as the main head; index 1 feeds the second
     * head.
     */
    private static ArrayList<Conversation> conversations = new ArrayList<>();
    private static Handler handler;
    /**
     * Holds the most recent slide step posted by animateToEdge, exposed through getSlideRunnable.
     */
    private static Runnable slideRunnable;
    private static boolean overCloseTarget = false;
    private static boolean tapping = false;
    /**
     * Registered for screen-off broadcasts in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver screenOffReceiver = new ExpandedViewReceiver(this);

    /**
     * The setters return the value they store, so callers can assign and test in one expression.
     */
    public static int setDragX(int dragX) {
        ChatHeadService.dragX = dragX;
        return dragX;
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Static bridges that let other classes reach the private snapToEdge and animateToEdge on a
     * given instance.
     */
    public static void snapService(ChatHeadService service) {
        service.snapToEdge();
    }

    public static void animateService(ChatHeadService service, boolean animatingLeft, boolean animatingRight) {
        service.animateToEdge(animatingLeft, animatingRight);
    }

    public static boolean setTapping(boolean tapping) {
        ChatHeadService.tapping = tapping;
        return tapping;
    }

    public static Runnable getSlideRunnable() {
        return slideRunnable;
    }

    public static boolean setOverCloseTarget(boolean overCloseTarget) {
        ChatHeadService.overCloseTarget = overCloseTarget;
        return overCloseTarget;
    }

    public static View getChatHeadView() {
        return chatHeadView;
    }

    public static WindowManager.LayoutParams getChatHeadParams() {
        return chatHeadParams;
    }

    public static View getCloseButton() {
        return closeButton;
    }

    public static View getCloseView() {
        return closeView;
    }

    public static WindowManager.LayoutParams getCloseParams() {
        return closeParams;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static int getChatHeadSize() {
        return chatHeadSize;
    }

    public static boolean isTapping() {
        return tapping;
    }

    /**
     * Returns the live shared list, not a copy, as a raw ArrayList.
     */
    public static ArrayList getConversations() {
        return conversations;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getDragX() {
        return dragX;
    }

    public static int getCloseSize() {
        return closeSize;
    }

    public static int getExpandedSize() {
        return expandedSize;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isOverCloseTarget() {
        return overCloseTarget;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            instance = this;
            if (!OstApplication.getDatastore().isChatHeadsEnabled(this)) {
                // Setup continues even when disabled: onDestroy always unregisters
                // screenOffReceiver, and unregistering a receiver that was never registered
                // throws.
                endChatHeads();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);

            // Set up screen metrics, window manager, and overlay views
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Screen size is read once here; the edge and midpoint maths below all use these
            // stored values.
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            expandedSize = (int) getResources().getDimension(R.dimen.expanded_size);
            closeSize = (int) getResources().getDimension(R.dimen.long_button_height);
            chatHeadSize = (int) getResources().getDimension(R.dimen.chathead_size);

            // A phone-type overlay window that never takes key focus, so input keeps going to the
            // app underneath. With TOP|LEFT gravity, x and y are pixel offsets from the top-left
            // corner.
            chatHeadParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            chatHeadParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Restores the last position saved by animateToEdge.
            chatHeadParams.x = OstApplication.getDatastore().getChatHeadX();
            chatHeadParams.y = OstApplication.getDatastore().getChatHeadY();

            closeParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            closeParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Centres the close target horizontally, just above the bottom edge. With width 1080,
            // height 1920 and chatHeadSize 150, x = 540 - 75 = 465 and y = 1920 - 180 = 1740.
            closeParams.x = screenWidth / 2 - chatHeadSize / 2;
            closeParams.y = (int) (screenHeight - chatHeadSize * 1.2);

            // The close view is only inflated here; no window is added for it in this class.
            closeView = LayoutInflater.from(this).inflate(R.layout.layout_close_fab, null);
            closeButton = closeView.findViewById(R.id.buttonLayout);

            chatHeadView = LayoutInflater.from(this).inflate(R.layout.layout_chat_heads, null);
            chatHeadView.setOnTouchListener(new ChatHeadTouchListener(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        synchronized (lock) {
            // The action set on the notification's dismiss intent; it loops back here and tears
            // everything down.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("this_dismiss_intent")) {
                endChatHeads();
            } else if (!OstApplication.getDatastore().isChatHeadsEnabled(this)) {
                endChatHeads();
            } else {
                if (intent != null) {
                    // Merges ids into the list, skipping any already present. Starting with [5]
                    // and receiving ["7", "5"] gives [7, 5]. Receiving ["7", "9"] gives [9, 7, 5],
                    // because each new id is inserted at the front.
                    ArrayList<String> threadIds = intent.getStringArrayListExtra(THREAD_IDS_EXTRA);
                    if (threadIds != null) {
                        for (int i = 0; i < threadIds.size(); i++) {
                            boolean hasConversation = false;
                            for (int ii = 0; ii < conversations.size(); ii++) {
                                // Thread ids are compared as decimal strings, because the extras
                                // arrive as strings.
                                if (String.valueOf(conversations.get(ii).getThreadId()).equals(threadIds.get(i)))
                                    hasConversation = true;
                            }
                            if (!hasConversation) {
                                // Long.parseLong throws NumberFormatException for a non-numeric
                                // id. A conversation that cannot be loaded comes back null and is
                                // skipped.
                                Conversation conversation = Conversation.get(
                                        this, Long.parseLong(threadIds.get(i)), true);
                                if (conversation != null) conversations.add(0, conversation);
                            }
                        }
                    }
                }
                // A null intent skips the merge. After a sticky restart, an empty list therefore
                // ends the service here.
                if (conversations.size() == 0) {
                    endChatHeads();
                } else {
                    if (isExpandedViewVisible) {
                        ChatHeadExpand.updateVisibleChatheads();
                    } else if (!showChatHead) {
                        hideChatHeads();
                    } else {
                        // The saved position is re-read on every start, so a position persisted
                        // after a drag is applied before redrawing.
                        chatHeadParams.x = OstApplication.getDatastore().getChatHeadX();
                        chatHeadParams.y = OstApplication.getDatastore().getChatHeadY();

                        ((ConversationIconWidget) chatHeadView.findViewById(R.id.chatHead))
                                .setup(conversations.get(0).getRecipients(), conversations.get(0).getHasUnreadMessageCount());
                        // The second head and its bubble appear only when at least two
                        // conversations exist, and their vertical offsets are reset to zero.
                        if (conversations.size() > 1) {
                            ((ConversationIconWidget) chatHeadView.findViewById(R.id.secondChatHead))
                                    .setup(conversations.get(1).getRecipients(),
                                            conversations.get(1).getHasUnreadMessageCount());
                            chatHeadView.findViewById(R.id.secondChatHead).setVisibility(View.VISIBLE);
                            chatHeadView.findViewById(R.id.unreadBubble2).setVisibility(View.VISIBLE);
                            chatHeadView.findViewById(R.id.secondChatHead).setTranslationY(0);
                            chatHeadView.findViewById(R.id.unreadBubble2).setTranslationY(0);
                        } else {
                            chatHeadView.findViewById(R.id.secondChatHead).setVisibility(View.GONE);
                            chatHeadView.findViewById(R.id.unreadBubble2).setVisibility(View.GONE);
                        }

                        // A null window token means the view is not attached yet, so it is added.
                        // Otherwise its layout is updated in place. An error from addView is
                        // dropped.
                        if (chatHeadView.getWindowToken() == null) {
                            try {
                                windowManager.addView(chatHeadView, chatHeadParams);
                            } catch (Exception e) {
                            }
                        } else {
                            windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                        }
                        // Passing false for both directions lets animateToEdge pick the nearer
                        // edge itself.
                        animateToEdge(false, false);

                        Intent dismiss = new Intent(this, ChatHeadService.class);
                        dismiss.setAction("this_dismiss_intent");
                        PendingIntent pIntent = PendingIntent.getService(this, 0, dismiss, 0);
                        // Promotes the service to the foreground with a notification whose action
                        // sends the dismiss intent.
                        startForeground(OstNotificationManager.CHATHEAD_NOTIFICATION_ID, new NotificationCompat.Builder(this)
                                .setContentTitle("OST Floating Conversation")
                                .setContentText("Floating Conversations Open")
                                .setSmallIcon(R.drawable.ic_bubble_white_24dp)
                                .addAction(R.drawable.ic_close, "Dismiss Floating Conversations", pIntent).build());
                    }
                }
            }
            // Every branch reaches this point. START_STICKY asks the system to restart the service
            // after it is killed, with a null intent.
            return START_STICKY;
        }
    }

    private void animateToEdge(boolean animateLeft, boolean animateRight) {
        synchronized (lock) {
            // Nothing happens while the head is not attached to a window.
            if (chatHeadView.getWindowToken() != null) {
                // With no direction given and x not already at an edge, the nearer side is chosen.
                // With width 1080 and a view of 180, the right edge is 900 and the midpoint 450. x
                // = 300 slides left; x = 600 slides right.
                if (!animateLeft && !animateRight && chatHeadParams.x != 0
                        && chatHeadParams.x != screenWidth - chatHeadView.getWidth()) {
                    animateLeft = chatHeadParams.x < (screenWidth - chatHeadView.getWidth()) / 2;
                    animateRight = !animateLeft;
                }

                // Already at an edge: snap immediately, reset the second head's offsets, save the
                // position, and apply the layout.
                if (!animateLeft && !animateRight) {
                    snapToEdge();

                    chatHeadView.findViewById(R.id.secondChatHead).animate().translationY(0);
                    chatHeadView.findViewById(R.id.unreadBubble2).animate().translationY(0);

                    OstApplication.getDatastore().setChatHeadXY(chatHeadParams.x, chatHeadParams.y);
                    windowManager.updateViewLayout(chatHeadView, chatHeadParams);
                } else {
                    int distanceToStep;
                    if (animateLeft) {
                        // Each step covers a quarter of the starting distance. From x = 300 going
                        // left, the step is 75; from x = 600 going right, it is (900 - 600) / 4 =
                        // 75.
                        distanceToStep = chatHeadParams.x / 4;
                    } else {
                        distanceToStep = (screenWidth - chatHeadView.getWidth() - chatHeadParams.x) / 4;
                    }

                    // Created lazily on first use. A no-argument Handler binds to the calling
                    // thread's looper.
                    if (handler == null) handler = new Handler();

                    if (animateLeft) {
                        slideRunnable = new ChatHeadSnapLeftRunnable(this, distanceToStep);
                    } else {
                        slideRunnable = new ChatHeadSnapRightRunnable(this, distanceToStep);
                    }
                    // The first slide step runs after 30 ms.
                    handler.postDelayed(slideRunnable, 30);
                }
            }
        }
    }

    private void snapToEdge() {
        synchronized (lock) {
            if (chatHeadView != null && chatHeadParams != null) {
                // Uses the same midpoint test as animateToEdge. Only the right-edge case rewrites
                // x.
                boolean snapLeft = chatHeadParams.x < (screenWidth - chatHeadView.getWidth()) / 2;
                if (!snapLeft) {
                    chatHeadParams.x = screenWidth - chatHeadView.getWidth();
                }

                // The variable is reused: first the main head widget, then the unreadBubble view
                // inside it.
                View unreadBubble = chatHeadView.findViewById(R.id.chatHead);
                unreadBubble = unreadBubble.findViewById(R.id.unreadBubble);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unreadBubble.getLayoutParams();
                if (snapLeft) {
                    // On the left edge, the bubble is aligned to the parent's right, facing into
                    // the screen.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    // Passing 0 as the anchor removes the right-alignment rule, for the right
                    // edge.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
                unreadBubble.setLayoutParams(params);

                // Repeats the bubble alignment for the second head so both heads match.
                unreadBubble = chatHeadView.findViewById(R.id.secondChatHead);
                unreadBubble = unreadBubble.findViewById(R.id.unreadBubble);
                params = (RelativeLayout.LayoutParams) unreadBubble.getLayoutParams();
                if (snapLeft) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
                unreadBubble.setLayoutParams(params);

                // Shifts the clip area by the same dimension, negative on the left edge and
                // positive on the right.
                float translation = getResources().getDimension(R.dimen.chathead_left_translation);
                if (snapLeft) {
                    chatHeadView.findViewById(R.id.clipBoundaries).animate().translationX(-translation);
                } else {
                    chatHeadView.findViewById(R.id.clipBoundaries).animate().translationX(translation);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs the full teardown before unregistering the receiver.
        endChatHeads();
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    /**
     * Does nothing until onCreate has set instance.
     */
    public static void endChatHeadsStatic() {
        if (instance != null) instance.endChatHeads();
    }

    /**
     * Each step is wrapped on its own, so one failure, such as removing a view that was never
     * added, does not skip the rest.
     */
    public void endChatHeads() {
        synchronized (lock) {
            if (conversations != null) conversations.clear();
            try {
                windowManager.removeView(chatHeadView);
            } catch (Exception e) {
            }
            try {
                windowManager.removeView(closeView);
            } catch (Exception e) {
            }
            try {
                // Closes the expanded view if it is showing; otherwise it only frees its loaders.
                if (isExpandedViewVisible) {
                    ChatHeadExpand.closeChatHeadExpand(false);
                } else {
                    ChatHeadExpand.freeLoaders();
                }
            } catch (Exception e) {
            }
            try {
                // Passing true also removes the foreground notification.
                stopForeground(true);
            } catch (Exception e) {
            }
            try {
                // Stopping leads to onDestroy, which runs this teardown again; the repeated
                // removals fail quietly inside their catches.
                stopSelf();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes both overlay views but keeps the conversation list and the foreground state, so a
     * later start can draw them again.
     */
    public static void hideChatHeads() {
        synchronized (lock) {
            try {
                windowManager.removeView(chatHeadView);
            } catch (Exception e) {
            }
            try {
                windowManager.removeView(closeView);
            } catch (Exception e) {
            }
        }
    }
}
