/*
 * Backs a grid or list of emoji cells: setEmojis copies a list into the adapter and triggers a
 * redraw, and getView inflates or reuses a cell whose view holder carries the bound Emojicon and
 * its TextView. A click listener built with this adapter is attached once to each newly inflated
 * cell. The registered OnEmojiClickedListener is reachable through the static getListener.
 */
package co.fendavio.keyboard.Emoji;

import co.fendavio.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmojiAdapterClickListener;
import unnamed.EmojiViewHolder;

public class EmojiAdapter extends BaseAdapter {
    /**
     * The adapter owns this copy; setEmojis replaces its contents rather than keeping the caller's
     * list.
     */
    private final List<Emojicon> emojis = new ArrayList<>();
    private final Context context;
    private OnEmojiClickedListener listener;

    public static OnEmojiClickedListener getListener(EmojiAdapter adapter) {
        return adapter.listener;
    }

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    public void setEmojis(List<Emojicon> emojis) {
        this.emojis.clear();
        this.emojis.addAll(emojis);
        notifyDataSetChanged();
    }

    public void setOnEmojiClickedListener(OnEmojiClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    public Emojicon getEmojicon(int position) {
        return emojis.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEmojicon(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setEmojis changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells get a click listener and holder; recycled cells keep theirs, so the steps
        // below must rebind every field for the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emoji_item, null);
            convertView.setOnClickListener(new EmojiAdapterClickListener(this));
            EmojiViewHolder tag = new EmojiViewHolder(this, null);
            tag.text = (TextView) convertView.findViewById(R.id.emoji_text);
            convertView.setTag(tag);
        }
        Emojicon emoji = getEmojicon(position);
        EmojiViewHolder tag = (EmojiViewHolder) convertView.getTag();
        tag.emojicon = emoji;
        tag.text.setText(emoji.toString());

        return convertView;
    }

    public interface OnEmojiClickedListener {
        void onEmojiClicked(Emojicon item);
    }
}
