/*
 * Drives drag and drop of chat heads in the expanded view. A press picks up the head under the
 * finger, moves drag a floating copy, and a release removes, opens or collapses. Each event is
 * handled while holding ChatHeadService.lock. The row and icon indexes and the grab offsets set on
 * ACTION_DOWN live in static ChatHeadExpand fields, which ACTION_MOVE and ACTION_UP read later.
 * The conversations list from the constructor is indexed in reverse of the layout's children and
 * is edited in place when a head is dropped on the backdrop.
 */
package unnamed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.ChatHeadExpand;

import java.util.ArrayList;

public final class ExpandedChatHeadDragListener
        implements View.OnTouchListener
{
    /**
     * Indexed in reverse of the layout's children; a drop on the backdrop removes an entry from
     * this very list.
     */
    final ArrayList conversations;
    /**
     * May be null; it is used only to end the chat heads once the last conversation is removed.
     */
    final ChatHeadService service;

    public ExpandedChatHeadDragListener(ArrayList conversations, ChatHeadService service)
    {
        this.conversations = conversations;
        this.service = service;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Holding the lock means code that takes the same lock, such as RemoveChatHeadViewTask,
        // cannot remove the overlay while a touch is handled.
        synchronized (ChatHeadService.lock)
        {
            boolean result = false;
            int childIndex;
            int[] location;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // pick up the chat head under the finger and start dragging it
                for (int i = 0; i < ChatHeadExpand.chatHeadsLayout.getChildCount(); i = i + 1) {
                    if (ChatHeadExpand.isTouchOverView(event.getRawX(), event.getRawY(), ChatHeadExpand.chatHeadsLayout.getChildAt(i)) == true) {
                        try
                        {
                            // If a conversation lookup below throws IndexOutOfBoundsException, it
                            // is swallowed and the loop moves to the next child. The indexes,
                            // offsets and widget position set so far remain.
                            ChatHeadExpand.setRowIndex(i);
                            // Icon index mirrors the row index. With 4 conversations, row 0 maps
                            // to icon 3 and row 3 maps to icon 0. More children than conversations
                            // would give a negative index, which is clamped to 0.
                            ChatHeadExpand.setIconIndex(conversations.size() - 1 - i);
                            if (ChatHeadExpand.getIconIndex() < 0) {
                                ChatHeadExpand.setIconIndex(0);
                            }
                            v = ChatHeadExpand.chatHeadsLayout.getChildAt(i);
                            location = new int[2];
                            v.getLocationInWindow(location);
                            // Keeps the grab point under the finger. Child left at 100 and touch
                            // at 130 give offset 30, so moving to 200 puts the widget at 170. The
                            // Y offset is kept via setGrabOffsetY.
                            ChatHeadExpand.setGrabOffsetX((int)(event.getRawX() - location[0]));
                            ChatHeadExpand.setGrabOffsetY((int)(event.getRawY() - location[1]));
                            ChatHeadExpand.headerIconWidget.setX(event.getRawX() - ChatHeadExpand.getGrabOffsetX());
                            ChatHeadExpand.headerIconWidget.setY(event.getRawY() - ChatHeadExpand.getGrabOffsetY());
                            // The floating copy is shown, set up with that conversation's
                            // recipients and unread count, and the real child is hidden, so only
                            // the copy appears to move.
                            ChatHeadExpand.headerIconWidget.setVisibility(View.VISIBLE);
                            ChatHeadExpand.headerIconWidget.setup(((Conversation)conversations.get(ChatHeadExpand.getIconIndex())).getRecipients(), ((Conversation)conversations.get(ChatHeadExpand.getIconIndex())).getHasUnreadMessageCount());
                            v.setVisibility(View.INVISIBLE);
                            // The backdrop is reset to scale 0 and no rotation before growing to
                            // full size, so a rotation left by an earlier drag does not carry
                            // over.
                            ChatHeadExpand.backdropView.setVisibility(View.VISIBLE);
                            ChatHeadExpand.backdropView.setScaleX(0.0F);
                            ChatHeadExpand.backdropView.setScaleY(0.0F);
                            ChatHeadExpand.backdropView.setRotation(0.0F);
                            ChatHeadExpand.backdropView.animate().scaleX(1.0F).scaleY(1.0F);
                            result = true;
                            // Only the first child under the finger is picked. When no child is
                            // hit, result stays false.
                            break;
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                        }
                    }
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // The widget follows the finger using the grab offsets stored on ACTION_DOWN.
                    ChatHeadExpand.headerIconWidget.setX(event.getRawX() - ChatHeadExpand.getGrabOffsetX());
                    ChatHeadExpand.headerIconWidget.setY(event.getRawY() - ChatHeadExpand.getGrabOffsetY());
                    // The backdrop turns 90 degrees only when isBackdropTurned() is false. Leaving
                    // it resets the flag and rotation at once.
                    if (ChatHeadExpand.overlaps(ChatHeadExpand.headerIconWidget, ChatHeadExpand.backdropView))
                    {
                        if (!ChatHeadExpand.isBackdropTurned())
                        {
                            ChatHeadExpand.backdropView.animate().rotation(90.0F);
                            ChatHeadExpand.setBackdropTurned(true);
                        }
                    }
                    else
                    {
                        ChatHeadExpand.setBackdropTurned(false);
                        ChatHeadExpand.backdropView.setRotation(0.0F);
                    }
                    // Every move is consumed, whether or not a head was picked up on ACTION_DOWN.
                    result = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // The release branches are checked in order: first a drop on the backdrop,
                    // then a release while a different head from the open one was picked, and
                    // otherwise a collapse.
                    if (ChatHeadExpand.overlaps(ChatHeadExpand.headerIconWidget, ChatHeadExpand.backdropView))
                    {
                        // dropped on the backdrop: remove this conversation
                        ChatHeadExpand.backdropView.setVisibility(View.GONE);
                        // Removal uses the icon index stored on ACTION_DOWN; later entries shift
                        // down by one.
                        conversations.remove(ChatHeadExpand.getIconIndex());
                        // Removing the last conversation closes the expanded view and, when a
                        // service was given, ends the chat heads.
                        if (conversations.size() == 0)
                        {
                            ChatHeadExpand.dismiss();
                            if (service != null) {
                                service.endChatHeads();
                            }
                        }
                        else
                        {
                            // If the removed conversation was the open one, the first remaining
                            // conversation is opened at index 0. In either case the visible heads
                            // are updated.
                            if (ChatHeadExpand.selectedConversationIndex == ChatHeadExpand.getIconIndex()) {
                                ChatHeadExpand.openConversation(ChatHeadExpand.context, (Conversation)conversations.get(0), 0);
                            }
                            ChatHeadExpand.updateVisibleChatheads();
                        }
                    }
                    else if (ChatHeadExpand.selectedConversationIndex != ChatHeadExpand.getIconIndex())
                    {
                        // Every head is reset to unselected at 0.8 scale and made visible, which
                        // also brings back the child hidden on ACTION_DOWN. The picked row is then
                        // marked selected at full scale.
                        ChatHeadExpand.backdropView.setVisibility(View.GONE);
                        childIndex = 0;
                        while (childIndex < ChatHeadExpand.chatHeadsLayout.getChildCount())
                        {
                            ChatHeadExpand.chatHeadsLayout.getChildAt(childIndex).findViewById(R.id.lSelected).setVisibility(View.INVISIBLE);
                            ChatHeadExpand.chatHeadsLayout.getChildAt(childIndex).findViewById(R.id.icon_image_view).setScaleX(0.8F);
                            ChatHeadExpand.chatHeadsLayout.getChildAt(childIndex).findViewById(R.id.icon_image_view).setScaleY(0.8F);
                            ChatHeadExpand.chatHeadsLayout.getChildAt(childIndex).setVisibility(View.VISIBLE);
                            childIndex = childIndex + 1;
                        }
                        ChatHeadExpand.chatHeadsLayout.getChildAt(ChatHeadExpand.getRowIndex()).findViewById(R.id.lSelected).setVisibility(View.VISIBLE);
                        ChatHeadExpand.chatHeadsLayout.getChildAt(ChatHeadExpand.getRowIndex()).findViewById(R.id.icon_image_view).setScaleX(1.0F);
                        ChatHeadExpand.chatHeadsLayout.getChildAt(ChatHeadExpand.getRowIndex()).findViewById(R.id.icon_image_view).setScaleY(1.0F);

                        // The row index picks the view and the icon index picks the conversation;
                        // both refer to the same head through the reverse mapping set on
                        // ACTION_DOWN.
                        ChatHeadExpand.openConversation(ChatHeadExpand.context, (Conversation)conversations.get(ChatHeadExpand.getIconIndex()), ChatHeadExpand.getIconIndex());
                    }
                    else
                    {
                        // Releasing the head that is already open stores the floating widget's
                        // position through setChatHeadXY, closes the expanded view and starts
                        // ChatHeadService.
                        OstApplication.getDatastore().setChatHeadXY((int)ChatHeadExpand.headerIconWidget.getX(), (int)ChatHeadExpand.headerIconWidget.getY());
                        ChatHeadExpand.dismiss();
                        ChatHeadExpand.context.startService(new Intent(ChatHeadExpand.context, ChatHeadService.class));
                    }
                    // The floating copy is hidden after every release, whichever branch ran.
                    ChatHeadExpand.headerIconWidget.setVisibility(View.GONE);
                    result = true;
                }
            }
            return result;
        }
    }
}
