package unnamed;

import java.util.List;

import co.fendavio.keyboard.Emoji.EmojiconRecentsManager;
import co.fendavio.keyboard.Emoji.Emojicon;

/**
 * The first emoji tab: the recently used emoji, read from the recents manager each time they are
 * asked for.
 */
public class RecentEmojiGroup extends EmojiconGroup {

    final EmojiconRecentsManager recentsManager;

    public RecentEmojiGroup(EmojiconRecentsManager recentsManager, int iconResId) {
        super(null, iconResId);
        this.recentsManager = recentsManager;
    }

    @Override
    public List<Emojicon> getEmojicons() {
        return recentsManager.getEmojiList();
    }
}
