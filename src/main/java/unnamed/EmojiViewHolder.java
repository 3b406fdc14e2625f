package unnamed;

import android.widget.TextView;

import co.fendavio.keyboard.Emoji.EmojiAdapter;
import co.fendavio.keyboard.Emoji.Emojicon;

/**
 * Tag of one emoji cell: its text view and the emoji it shows now, along with the adapter it was
 * created for.
 */
public class EmojiViewHolder {

    public TextView text;

    public Emojicon emojicon;

    final EmojiAdapter adapter;

    private EmojiViewHolder(EmojiAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public EmojiViewHolder(EmojiAdapter adapter, @SuppressWarnings("unused") EmojiAdapterClickListener tag) {
        this(adapter);
    }
}
