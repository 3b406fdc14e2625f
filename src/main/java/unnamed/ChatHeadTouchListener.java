/*
 * Handles dragging of the floating chat head. On a press it records start positions and shows the
 * close target. Each move repositions the window params within the screen and rotates the close
 * button while the head overlaps it. On release it ends the chat heads if the head is over the
 * close target, opens the expanded view for a tap, or otherwise hands the side choice to
 * ChatHeadService.animateService. All work runs under ChatHeadService.lock, the lock the snap
 * runnables also take; the tapping flag, dragX and the over-close flag are shared through
 * ChatHeadService's static accessors.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.ChatHeadExpand;

@SuppressWarnings("SuspiciousNameCombination")
public class ChatHeadTouchListener implements View.OnTouchListener {

    final ChatHeadService service;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is measured from these.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Window position of the head at ACTION_DOWN; a move places the head at this position plus the
     * finger's offset, so the head keeps its distance from the finger.
     */
    private int initialY;
    private int initialX;

    public ChatHeadTouchListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(@SuppressWarnings("unused") View view, MotionEvent motionEvent) {
        boolean result;

        synchronized (ChatHeadService.lock) {
            switch (motionEvent.getAction()) {
                // A press cancels any pending slide so it cannot move the head during the drag.
                // setTapping(true) marks the gesture as a tap until a move passes the
                // threshold.
                case MotionEvent.ACTION_DOWN:
                    if ((ChatHeadService.getHandler() != null) && (ChatHeadService.getSlideRunnable() != null)) {
                        ChatHeadService.getHandler().removeCallbacks(ChatHeadService.getSlideRunnable());
                    }

                    // The icon's running animation is cancelled and its horizontal offset zeroed,
                    // so the drag starts from the icon's resting spot.
                    ChatHeadService.getChatHeadView().findViewById(R.id.icon_image_view).animate().cancel();
                    ChatHeadService.getChatHeadView().findViewById(R.id.icon_image_view).setTranslationX(0);

                    ChatHeadService.setTapping(true);
                    initialX = ChatHeadService.getChatHeadParams().x;
                    initialY = ChatHeadService.getChatHeadParams().y;
                    touchStartX = motionEvent.getRawX();
                    touchStartY = motionEvent.getRawY();

                    // The second head and its unread bubble are lifted by the second head's top
                    // margin for the drag; the snap runnables and the close path set them back to
                    // 0.
                    ViewGroup.MarginLayoutParams faceParams = (ViewGroup.MarginLayoutParams) ChatHeadService.getChatHeadView().findViewById(R.id.secondChatHead).getLayoutParams();
                    int top = faceParams.topMargin;

                    ChatHeadService.getChatHeadView().findViewById(R.id.secondChatHead).animate().translationY(-top);
                    ChatHeadService.getChatHeadView().findViewById(R.id.unreadBubble2).animate().translationY(-top);

                    // On each press the close button restarts from zero scale and rotation and
                    // grows to full size.
                    ChatHeadService.getCloseButton().setScaleX(0);
                    ChatHeadService.getCloseButton().setScaleY(0);
                    ChatHeadService.getCloseButton().setRotation(0);
                    ChatHeadService.getCloseButton().animate().scaleX(1).scaleY(1);

                    try {
                        // A null window token means the close view is not attached, so it is added
                        // only once; window manager errors are ignored.
                        if (ChatHeadService.getCloseView().getWindowToken() == null)
                            ChatHeadService.getWindowManager().addView(ChatHeadService.getCloseView(), ChatHeadService.getCloseParams());
                    } catch (Exception ignored) { }

                    result = true;
                    break;

                case MotionEvent.ACTION_UP:

                    try {
                        if (ChatHeadService.getCloseView().getWindowToken() != null)
                            ChatHeadService.getWindowManager().removeView(ChatHeadService.getCloseView());
                    } catch (Exception ignored) { }

                    // Axis-aligned overlap test between the head's rectangle and a close area of
                    // side getChatHeadSize at closeParams. For example, close x 500 with size 100
                    // and head x 560 with width 120 overlap horizontally, because 560 < 600 and
                    // 680 > 500.
                    if (ChatHeadService.getChatHeadParams().x < ChatHeadService.getCloseParams().x + ChatHeadService.getChatHeadSize() && ChatHeadService.getChatHeadParams().x + ChatHeadService.getChatHeadView().getWidth() > ChatHeadService.getCloseParams().x && ChatHeadService.getChatHeadParams().y < ChatHeadService.getCloseParams().y + ChatHeadService.getChatHeadSize() && ChatHeadService.getChatHeadParams().y + ChatHeadService.getChatHeadView().getHeight() > ChatHeadService.getCloseParams().y) {
                        ChatHeadService.getChatHeadView().findViewById(R.id.secondChatHead).setTranslationY(0);
                        ChatHeadService.getChatHeadView().findViewById(R.id.unreadBubble2).setTranslationY(0);
                        // The params go back to the stored datastore position before endChatHeads,
                        // so the drop point over the close target is not left in them.
                        ChatHeadService.getChatHeadParams().x = OstApplication.getDatastore().getChatHeadX();
                        ChatHeadService.getChatHeadParams().y = OstApplication.getDatastore().getChatHeadY();

                        service.endChatHeads();
                    } else {
                        // A press that never moved past the threshold counts as a tap; the flag is
                        // cleared and the expanded conversations view is set up.
                        if (ChatHeadService.isTapping()) {
                            ChatHeadService.setTapping(false);
                            ChatHeadExpand.setup(service, ChatHeadService.getWindowManager(), ChatHeadService.getConversations(), ChatHeadService.getChatHeadView());
                        } else {
                            // dragX holds x from before the last move, so x - dragX is the last
                            // horizontal step. With screen 1080 and width 120 the split is at 480.
                            // At x 300 after dragX 200 with close size 80, the step of 100 exceeds
                            // 80 and sets needSnap. In the right half, a leftward step larger than
                            // the close size sets moveRight; otherwise both flags stay false.
                            boolean moveRight = false;
                            boolean needSnap = false;

                            if (ChatHeadService.getChatHeadParams().x < (ChatHeadService.getScreenWidth() - ChatHeadService.getChatHeadView().getWidth()) / 2) {
                                if ((ChatHeadService.getChatHeadParams().x - ChatHeadService.getDragX()) > ChatHeadService.getCloseSize()) {
                                    moveRight = false;
                                    needSnap = true;
                                }
                            } else {
                                if ((ChatHeadService.getDragX() - ChatHeadService.getChatHeadParams().x) > ChatHeadService.getCloseSize()) {
                                    moveRight = true;
                                }
                            }

                            ChatHeadService.animateService(service, moveRight, needSnap);
                        }
                    }

                    result = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int distX = (int) (motionEvent.getRawX() - touchStartX);
                    int distY = (int) (motionEvent.getRawY() - touchStartY);

                    // Moving farther than getExpandedSize from the press point on either axis ends
                    // the tap for the rest of the gesture; moving back does not restore it.
                    if ((distX < -ChatHeadService.getExpandedSize()) || (distX > ChatHeadService.getExpandedSize()) || (distY < -ChatHeadService.getExpandedSize()) || (distY > ChatHeadService.getExpandedSize())) {
                        ChatHeadService.setTapping(false);
                    }

                    int newX = initialX + distX;
                    int newY = initialY + distY;

                    // Clamping keeps the whole head on screen: with screen 1080, width 120 and
                    // newX 1000, x becomes 960; negative values become 0.
                    if (newX < 0)
                        newX = 0;

                    if (newX > ChatHeadService.getScreenWidth() - ChatHeadService.getChatHeadView().getWidth()) {
                        newX = ChatHeadService.getScreenWidth() - ChatHeadService.getChatHeadView().getWidth();
                    }

                    if (newY < 0)
                        newY = 0;

                    if (newY > ChatHeadService.getScreenHeight() - ChatHeadService.getChatHeadView().getHeight())
                        newY = ChatHeadService.getScreenHeight() - ChatHeadService.getChatHeadView().getHeight();

                    // The old x is saved before it is overwritten; ACTION_UP reads it back as
                    // dragX.
                    ChatHeadService.setDragX(ChatHeadService.getChatHeadParams().x);
                    ChatHeadService.getChatHeadParams().x = newX;
                    ChatHeadService.getChatHeadParams().y = newY;

                    if (ChatHeadService.getChatHeadParams().x < ChatHeadService.getCloseParams().x + ChatHeadService.getChatHeadSize()
                            && ChatHeadService.getChatHeadParams().x + ChatHeadService.getChatHeadView().getWidth() > ChatHeadService.getCloseParams().x
                            && ChatHeadService.getChatHeadParams().y < ChatHeadService.getCloseParams().y + ChatHeadService.getChatHeadSize()
                            && ChatHeadService.getChatHeadParams().y + ChatHeadService.getChatHeadView().getHeight() > ChatHeadService.getCloseParams().y) {
                        // The over-close flag starts the 90 degree rotation only on entering the
                        // target, instead of restarting it on every move; leaving resets the
                        // rotation at once.
                        if (!ChatHeadService.isOverCloseTarget()) {
                            ChatHeadService.getCloseButton().animate().rotation(90);
                            ChatHeadService.setOverCloseTarget(true);
                        }
                    } else {
                        ChatHeadService.setOverCloseTarget(false);
                        ChatHeadService.getCloseButton().setRotation(0);
                    }

                    ChatHeadService.getWindowManager().updateViewLayout(ChatHeadService.getChatHeadView(), ChatHeadService.getChatHeadParams());
                    result = true;
                    break;

                default:
                    result = false;
            }

            return result;
        }
    }
}
