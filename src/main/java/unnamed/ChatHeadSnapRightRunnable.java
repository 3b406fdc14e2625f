/*
 * Performs one step of the chat head's slide toward the right edge, under ChatHeadService.lock.
 * Each run moves the shared layout params right by a fixed distance and reposts the service's
 * slide runnable 30 ms later. At the right bound it clamps, calls snapService, animates the second
 * head and unread bubble back to offset 0 and saves the position in the datastore.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.services.ChatHeadService;

public class ChatHeadSnapRightRunnable implements Runnable {
    final ChatHeadService service;
    final int distance;

    public ChatHeadSnapRightRunnable(ChatHeadService service, int distance) {
        this.service = service;
        this.distance = distance;
    }

    @Override
    public void run() {
        synchronized (ChatHeadService.lock) {
            ChatHeadService.getChatHeadParams().x = ChatHeadService.getChatHeadParams().x + distance;

            // The right bound is screen width minus the head's width, keeping the whole head on
            // screen: with screen 1080 and width 120 the bound is 960, so x 950 plus distance 20
            // clamps to 960.
            if (ChatHeadService.getChatHeadParams().x > ChatHeadService.getScreenWidth() - ChatHeadService.getChatHeadView().getWidth()) {
                ChatHeadService.getChatHeadParams().x = ChatHeadService.getScreenWidth() - ChatHeadService.getChatHeadView().getWidth();
                ChatHeadService.snapService(service);
                ChatHeadService.getChatHeadView().findViewById(R.id.secondChatHead).animate().translationY(0);
                ChatHeadService.getChatHeadView().findViewById(R.id.unreadBubble2).animate().translationY(0);
                OstApplication.getDatastore().setChatHeadXY(ChatHeadService.getChatHeadParams().x, ChatHeadService.getChatHeadParams().y);
            } else {
                ChatHeadService.getHandler().postDelayed(ChatHeadService.getSlideRunnable(), 30);
            }

            try {
                ChatHeadService.getWindowManager().updateViewLayout(ChatHeadService.getChatHeadView(), ChatHeadService.getChatHeadParams());
            } catch (Exception ignored) {
            }
        }
    }
}
