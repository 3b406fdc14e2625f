/*
 * Performs one step of the chat head's slide toward the left edge, under ChatHeadService.lock.
 * Each run moves the shared layout params left by a fixed distance and reposts the service's slide
 * runnable 30 ms later. At x 0 it clamps, calls snapService, animates the second head and unread
 * bubble back to offset 0 and saves the position in the datastore.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.services.ChatHeadService;

public class ChatHeadSnapLeftRunnable implements Runnable {
    final ChatHeadService service;
    final int distance;

    public ChatHeadSnapLeftRunnable(ChatHeadService service, int distance) {
        this.service = service;
        this.distance = distance;
    }

    @Override
    public void run() {
        synchronized (ChatHeadService.lock) {
            // With distance 20 starting at x 50, runs give 30, 10, then -10, which clamps to 0 and
            // ends the slide.
            ChatHeadService.getChatHeadParams().x = ChatHeadService.getChatHeadParams().x - distance;

            if (ChatHeadService.getChatHeadParams().x < 0) {
                ChatHeadService.getChatHeadParams().x = 0;
                ChatHeadService.snapService(service);
                ChatHeadService.getChatHeadView().findViewById(R.id.secondChatHead).animate().translationY(0);
                ChatHeadService.getChatHeadView().findViewById(R.id.unreadBubble2).animate().translationY(0);
                OstApplication.getDatastore().setChatHeadXY(ChatHeadService.getChatHeadParams().x, ChatHeadService.getChatHeadParams().y);
            } else {
                ChatHeadService.getHandler().postDelayed(ChatHeadService.getSlideRunnable(), 30);
            }

            try {
                // The window is updated on every step, whether the slide continues or has just
                // snapped; errors from the window manager are ignored.
                ChatHeadService.getWindowManager().updateViewLayout(ChatHeadService.getChatHeadView(), ChatHeadService.getChatHeadParams());
            } catch (Exception ignored) {
            }
        }
    }
}
