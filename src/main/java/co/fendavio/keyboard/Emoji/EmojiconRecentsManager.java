/*
 * Keeps the recent emoji, tab and page in memory between a load from a private preferences file in
 * the constructor and a write-back in save(). push and the setters change only memory, so nothing
 * persists until save() is called. The recents are stored as a comma-joined id string that the
 * constructor splits back, in the same order.
 */
package co.fendavio.keyboard.Emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used emoji, newest first, and the keyboard's last tab and emoji page. All three are
 * read from shared preferences on construction and written back by save().
 */
public class EmojiconRecentsManager {
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String PREF_TAB = "recent_tab";
    private static final String PREF_PAGE = "recent_page";
    private static final int MAX_RECENTS = 40;

    private final Context context;
    private final List<Emojicon> emojiList = new ArrayList<>();
    private int recentTab;
    private int recentPage;

    public EmojiconRecentsManager(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = getPreferences();
        recentTab = prefs.getInt(PREF_TAB, 0);
        recentPage = prefs.getInt(PREF_PAGE, 0);
        String stored = prefs.getString(PREF_RECENTS, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String id : stored.split(",")) {
                emojiList.add(new Emojicon(id));
            }
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the emoji first; an emoji already in the list moves to the front, and the oldest drops
     * off beyond MAX_RECENTS.
     */
    public void push(Emojicon emojicon) {
        // Taking out an equal entry first keeps one copy per emoji. For example, pushing B onto
        // [A, B, C] gives [B, A, C].
        emojiList.remove(emojicon);
        emojiList.add(0, emojicon);
        // At the cap, 40 entries plus a new one makes 41, so the last and oldest is dropped.
        while (emojiList.size() > MAX_RECENTS) {
            emojiList.remove(emojiList.size() - 1);
        }
    }

    public List<Emojicon> getEmojiList() {
        // Returns the live list, so a caller's changes are what save() writes.
        return emojiList;
    }

    public int getRecentTab() {
        return recentTab;
    }

    public void setRecentTab(int recentTab) {
        this.recentTab = recentTab;
    }

    public int getRecentPage() {
        return recentPage;
    }

    public void setRecentPage(int recentPage) {
        this.recentPage = recentPage;
    }

    public void save() {
        // An empty list writes "", which the constructor reads back as no recents.
        StringBuilder ids = new StringBuilder();
        for (Emojicon emojicon : emojiList) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(emojicon.getId());
        }
        // apply() writes in the background, while the in-memory state is already current.
        getPreferences().edit()
                .putString(PREF_RECENTS, ids.toString())
                .putInt(PREF_TAB, recentTab)
                .putInt(PREF_PAGE, recentPage)
                .apply();
    }
}
