/*
 * Shows a popup over the soft keyboard area at the bottom of an anchor view, holding a two-page
 * ViewPager with stickers at page 0 and emoji at page 1. A global layout listener on the anchor
 * view compares how much of it is covered with the previous pass to decide whether the keyboard
 * opened or closed. It hides the pager on close and performs any deferred show on open. The
 * selected page is stored through EmojiconRecentsManager: it is restored when the view is built
 * and saved on dismiss. Keyboard tracking, and so showAtBottomPending, depends on
 * attachGlobalLayoutListener having been called.
 */
package co.fendavio.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.keyboard.Emoji.EmojiconRecentsManager;
import co.fendavio.keyboard.Sticker.StickerClickedListener;
import co.fendavio.util.ViewUtils;

import unnamed.KeyboardPopupPagerAdapter;

public class KeyboardPopup extends PopupWindow implements ViewPager.OnPageChangeListener {

    private View anchorView;

    /**
     * Set only by the layout listener, so it stays false until the listener is attached and sees
     * the covered height rise by more than 50 px.
     */
    private boolean keyboardOpen = false;
    /**
     * Set by showAtBottomPending while the keyboard is closed and cleared when the next keyboard
     * opening is detected.
     */
    private boolean pendingShow = false;

    public KeyboardPopupDelegate.EmojiconClickedListener emojiconClickedListener;
    public KeyboardPopupDelegate.BackspaceClickedListener backspaceClickedListener;
    public StickerClickedListener stickerClickedListener;
    private EmojiconRecentsManager recentsManager;
    private Context context;
    private ViewPager viewPager;
    @Nullable
    private OnSoftKeyboardOpenCloseListener softKeyboardOpenCloseListener;

    private TextView stickerTab;
    private TextView emojiTab;

    /**
     * Static accessors that return private fields of the given popup.
     */
    public static Context getContext(KeyboardPopup popup) {
        return popup.context;
    }

    public static EmojiconRecentsManager getRecentsManager(KeyboardPopup popup) {
        return popup.recentsManager;
    }

    public KeyboardPopup(View anchorView, Context context,
                         KeyboardPopupDelegate.EmojiconClickedListener emojiconClickedListener,
                         KeyboardPopupDelegate.BackspaceClickedListener backspaceClickedListener,
                         StickerClickedListener stickerClickedListener) {
        super(context,null,R.attr.popupWindowStyle);
        this.emojiconClickedListener = emojiconClickedListener;
        this.backspaceClickedListener = backspaceClickedListener;
        this.stickerClickedListener = stickerClickedListener;
        // Must be created before createContentView runs on the next lines, because that method
        // reads the stored tab from it.
        recentsManager = new EmojiconRecentsManager(context);
        this.context = context;
        this.anchorView = anchorView;
        this.setContentView(createContentView());
        // Keeps the soft keyboard shown while this popup has focus.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A default ColorDrawable is transparent, so the popup has no visible background of its
        // own.
        this.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void dismiss() {
        //Save recent items
        if (recentsManager != null) {
            // Persists the last selected tab before the window closes.
            recentsManager.save();
        }
        super.dismiss();
    }

    private View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.emojicon_pager_view, null);

        viewPager = (ViewPager) view.findViewById(R.id.emojis_pager);

        viewPager.setAdapter(new KeyboardPopupPagerAdapter(this, null));
        // Restores the page that was selected last.
        int recentTabIndex = recentsManager.getRecentTab();
        viewPager.setCurrentItem(recentTabIndex);
        // Added after the initial setCurrentItem, so that restore does not reach onPageSelected
        // and the tab colors are set explicitly further down.
        viewPager.addOnPageChangeListener(this);

        stickerTab = (TextView) view.findViewById(R.id.emoji_background);
        stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                recentsManager.setRecentTab(0);
            }
        });

        emojiTab = (TextView) view.findViewById(R.id.emoji_tab);
        emojiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                recentsManager.setRecentTab(1);
            }
        });

        // Done here because both tab views must be found first and the initial page change was not
        // delivered to this listener.
        updateTabColors(recentTabIndex);
        return view;
    }

    /**
     * Page 0 is the sticker page, matching the sticker tab's click handler.
     */
    public boolean isStickerTabVisible() {
        return viewPager.getCurrentItem() == 0;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.softKeyboardOpenCloseListener = listener;
    }

    /**
     * Must be called before keyboard state is known; pair it with detachGlobalLayoutListener.
     */
    public void attachGlobalLayoutListener() {
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void detachGlobalLayoutListener() {
        anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    /**
     * One instance is kept so that detaching removes the same listener that attaching added.
     */
    private GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener();

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Covered height from the previous layout pass; starts at 0, so the first keyboard opening
         * counts as a rise.
         */
        private int previousHeightDiffrence = 0;

        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();

            anchorView.getWindowVisibleDisplayFrame(r);

            // Height of the anchor view that is covered, i.e. by the soft keyboard
            int heightDiff = anchorView.getHeight() - (r.bottom - r.top);
            // 50 px threshold: if the previous value was 800 and the new one is 0, the drop of 800
            // means the keyboard closed; a rise from 0 to 800 means it opened and reports 800.
            // Changes of 50 or less in either direction leave the state unchanged.
            if (previousHeightDiffrence - heightDiff > 50) {
                viewPager.setVisibility(View.GONE);
                keyboardOpen = false;
                if (softKeyboardOpenCloseListener != null) {
                    softKeyboardOpenCloseListener.onKeyboardClose();
                }
            } else if ((heightDiff - previousHeightDiffrence) > 50) {
                keyboardOpen = true;
                if (pendingShow) {
                    pendingShow = false;
                    showAtBottom();
                }
                if (softKeyboardOpenCloseListener != null) {
                    softKeyboardOpenCloseListener.onKeyboardOpen(heightDiff);
                }
            }

            // Updated on every pass, so a change spread over many steps of 50 px or less never
            // crosses the threshold.
            previousHeightDiffrence = heightDiff;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps tab colors and the stored tab in step with swipes and tab clicks alike.
        updateTabColors(position);
        recentsManager.setRecentTab(position);
    }

    private void updateTabColors(int position) {
        // The selected tab gets the emoji_background color and the other tab gets emoji_tab.
        if (position == 0) {
            stickerTab.setTextColor(ViewUtils.getColor(context, R.color.emoji_background));
            emojiTab.setTextColor(ViewUtils.getColor(context, R.color.emoji_tab));
        } else {
            stickerTab.setTextColor(ViewUtils.getColor(context, R.color.emoji_tab));
            emojiTab.setTextColor(ViewUtils.getColor(context, R.color.emoji_background));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Returns the boxed value of the flag last set by the layout listener.
     */
    public Boolean isKeyBoardOpen() {
        return keyboardOpen;
    }

    public void showAtBottom() {
        // The keyboard-closed branch of the layout listener hides the pager.
        viewPager.setVisibility(View.VISIBLE);
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom of the anchor view's
        // window.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows at once if the keyboard is open; otherwise it waits for the layout listener to see an
     * opening, and never shows if that listener is not attached.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingShow = true;
        }
    }

    /**
     * Receives keyboard transitions from the layout listener; the open height is the covered
     * height in pixels.
     */
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

}
