package co.fendavio.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import co.fendavio.keyboard.Emoji.Emojicon;
import co.fendavio.keyboard.Emoji.EmojiconsLayout;
import co.fendavio.keyboard.Sticker.StickerClickedListener;

import unnamed.HideOnClickListener;
import unnamed.KeyboardCloseListener;
import unnamed.PopupDismissListener;

/**
 * Owns the one emoji and sticker popup of a screen. attach builds it over the screen's root view;
 * emoji taps are typed into the input EditText and backspace deletes from it. The popup sits over
 * the soft keyboard: toggle shows it (at once when the keyboard is open, else as soon as the
 * keyboard opens) or hides it, and it hides when the keyboard closes.
 */
public class KeyboardPopupDelegate {
    private static final String STATE_SHOWING = "KeyboardPopupDelegate:Showing";

    private KeyboardPopup keyboardPopup;
    private View rootView;
    private EditText inputEditText;
    private PopupShownListener showHideListener;

    public static KeyboardPopup getKeyboardPopup(KeyboardPopupDelegate delegate) {
        return delegate.keyboardPopup;
    }

    /**
     * Called for every dismissal of the popup, whoever dismissed it.
     */
    public static void handleDismiss(KeyboardPopupDelegate delegate) {
        if (delegate.showHideListener != null) {
            delegate.showHideListener.onPopupHidden();
        }
    }

    public void attach(View root, StickerClickedListener stickerClickedListener) {
        this.rootView = root;
        keyboardPopup = new KeyboardPopup(root, root.getContext(), new EmojiconInserter(), new BackspaceSender(),
                stickerClickedListener);
        HideOnClickListener hideOnClickListener = new HideOnClickListener(this);
        keyboardPopup.setOnSoftKeyboardOpenCloseListener(new KeyboardCloseListener(this, hideOnClickListener));
        keyboardPopup.setOnDismissListener(new PopupDismissListener(this, hideOnClickListener));
        keyboardPopup.attachGlobalLayoutListener();
    }

    /**
     * Tapping the input while the sticker tab shows hides the popup, so the typing is visible.
     */
    public void setInputEditText(EditText editText) {
        this.inputEditText = editText;
        editText.setOnClickListener(new HideOnClickListener(this));
    }

    public void setShowHideListener(PopupShownListener listener) {
        this.showHideListener = listener;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.getBoolean(STATE_SHOWING, false)) {
            show();
        }
    }

    public void toggle() {
        if (keyboardPopup == null) {
            return;
        }
        if (keyboardPopup.isShowing()) {
            hide();
        } else {
            show();
        }
    }

    public void hide() {
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
    }

    private void show() {
        if (keyboardPopup == null) {
            return;
        }
        keyboardPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, getKeyboardHeight());
        if (keyboardPopup.isKeyBoardOpen()) {
            keyboardPopup.showAtBottom();
        } else {
            // The popup goes over the keyboard, so the keyboard is asked for first.
            if (inputEditText != null) {
                inputEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) rootView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            keyboardPopup.showAtBottomPending();
        }
        if (showHideListener != null) {
            showHideListener.onPopupShown();
        }
    }

    /**
     * The part of the window the soft keyboard covers now; with the keyboard closed, two fifths of
     * the screen height.
     */
    private int getKeyboardHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int covered = screenHeight - r.bottom;
        if (covered > screenHeight / 5) {
            return covered;
        }
        return rootView.getResources().getDisplayMetrics().heightPixels * 2 / 5;
    }

    public interface PopupShownListener {
        void onPopupShown();

        void onPopupHidden();
    }

    public interface EmojiconClickedListener extends EmojiconsLayout.OnEmojiconClickedListener {
    }

    public interface BackspaceClickedListener extends EmojiconsLayout.OnEmojiconBackspaceClickedListener {
    }

    /**
     * Types the emoji into the input, in place of the selection.
     */
    private class EmojiconInserter implements EmojiconClickedListener {
        @Override
        public void onEmojiconClicked(Emojicon emoji) {
            if (inputEditText == null) {
                return;
            }
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();
            if (start < 0) {
                start = end = inputEditText.length();
            }
            String text = emoji.toString();
            inputEditText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        }
    }

    /**
     * Sends a delete key to the input, which removes the selection or the character (a whole emoji)
     * before the cursor.
     */
    private class BackspaceSender implements BackspaceClickedListener {
        @Override
        public void onEmojiconBackspaceClicked(View v) {
            if (inputEditText == null) {
                return;
            }
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }
}
