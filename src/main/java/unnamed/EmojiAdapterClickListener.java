package unnamed;

import android.view.View;

import co.fendavio.keyboard.Emoji.EmojiAdapter;

/**
 * Click on an emoji cell. The cell's tag holds the emoji it shows now, which goes to the
 * adapter's listener.
 */
public class EmojiAdapterClickListener implements View.OnClickListener {

    final EmojiAdapter adapter;

    public EmojiAdapterClickListener(EmojiAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        EmojiViewHolder holder = (EmojiViewHolder) view.getTag();
        if (holder != null && holder.emojicon != null && EmojiAdapter.getListener(adapter) != null) {
            EmojiAdapter.getListener(adapter).onEmojiClicked(holder.emojicon);
        }
    }
}
