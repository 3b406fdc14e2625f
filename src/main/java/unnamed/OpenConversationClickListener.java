/*
 * Opens the main activity for the conversation at ChatHeadExpand.selectedConversationIndex,
 * passing its full-names title and thread id, and then calls ChatHeadExpand.startChatHeads.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import co.fendavio.model.Conversation;
import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.ui.activity.MainActivity;

import java.util.ArrayList;

public final class OpenConversationClickListener implements View.OnClickListener
{
    final ArrayList conversations;

    public OpenConversationClickListener(ArrayList conversations)
    {
        this.conversations = conversations;
    }

    @Override
    public void onClick(View v)
    {
        // A selectedConversationIndex outside the list throws before anything starts. That
        // exception is swallowed, so the tap does nothing.
        try
        {
            Intent intent = MainActivity.getNotificationIntent(
                    ChatHeadExpand.context,
                    ((Conversation)conversations
                            .get(ChatHeadExpand.selectedConversationIndex))
                            .getFullNamesTitle(),
                    ((Conversation)conversations
                            .get(ChatHeadExpand.selectedConversationIndex))
                            .getThreadId());
            intent.setAction("do.that.notification.thing");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from ChatHeadExpand.context even when
            // that context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ChatHeadExpand.context.startActivity(intent);
            // Reached only if building and starting the intent did not throw.
            ChatHeadExpand.startChatHeads();
        }
        catch (IndexOutOfBoundsException e) {}
    }
}
