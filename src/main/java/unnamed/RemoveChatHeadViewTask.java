/*
 * Removes the overlay view from the window manager while holding ChatHeadService.lock. It acts
 * only when the view exists and has a non-null window token, meaning it is attached, and it
 * ignores any exception from the removal.
 */
package unnamed;

import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.ChatHeadExpand;

public final class RemoveChatHeadViewTask implements Runnable
{
    public void run()
    {
        synchronized (ChatHeadService.lock)
        {
            if ((ChatHeadExpand.overlayView != null) && (ChatHeadExpand.overlayView.getWindowToken() != null)) {
                try
                {
                    ChatHeadExpand.windowManager.removeView(ChatHeadExpand.overlayView);
                }
                catch (Exception e) {}
            }
            return;
        }
    }
}
