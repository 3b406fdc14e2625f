package unnamed;

import android.view.View;

import co.fendavio.keyboard.Emoji.EmojiconsLayout;

/**
 * Run by RepeatTouchListener on press and on each repeat of the backspace key. It passes the key
 * to the layout's backspace listener, when one is set.
 */
public class BackspaceRepeatCallback implements View.OnClickListener {

    final EmojiconsLayout layout;

    public BackspaceRepeatCallback(EmojiconsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (EmojiconsLayout.getBackspaceListener(layout) != null) {
            EmojiconsLayout.getBackspaceListener(layout).onEmojiconBackspaceClicked(view);
        }
    }
}
