/*
 * Broadcast receiver that acts only while the expanded chat head view is showing: it closes that
 * view through ChatHeadExpand and then starts ChatHeadService again. Otherwise the broadcast is
 * ignored, and the intent's contents are never read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.ChatHeadExpand;

public class ExpandedViewReceiver extends BroadcastReceiver {

    final ChatHeadService service;

    public ExpandedViewReceiver(ChatHeadService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, @SuppressWarnings("unused") Intent intent) {
        if (ChatHeadService.isExpandedViewVisible) {
            ChatHeadExpand.closeChatHeadExpand(true);
            context.startService(new Intent(context, ChatHeadService.class));
        }
    }
}
