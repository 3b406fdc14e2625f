/*
 * Format of res/xml/emojis.xml, as EmojiconGroupsLoader reads it and create() parses it:
 *
 *   <emojis>
 *     <group name="SMILES">f09f9880 f09f9881 f09f9882</group>
 *     <group name="NATURE">f09f8cb8 f09f8cbb</group>
 *   </emojis>
 *
 * - name is the group's only attribute (the loader reads attribute 0); one of SMILES, NATURE,
 *   OBJECTS, TECH, SYMBOLS (EmojiconGroupsLoader.KnownGroupNames, any letter case). RECENT is
 *   built in code, so it has no group; a group with another name is skipped.
 * - The text of a group is its emoji in order, separated by white space (blanks, tabs or new
 *   lines). Each emoji is the hexadecimal form of its UTF-8 bytes, two digits per byte, as
 *   Emojicon(String) takes it: U+1F600 is f09f9880, U+2764 U+FE0F is e29da4efb88f.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import co.fendavio.keyboard.Emoji.Emojicon;

/**
 * One tab of the emoji keyboard: its icon and its emoji.
 */
public class EmojiconGroup {

    private final int iconResId;
    private final List<Emojicon> emojicons;

    protected EmojiconGroup(List<Emojicon> emojicons, int iconResId) {
        this.emojicons = emojicons;
        this.iconResId = iconResId;
    }

    /**
     * Builds a group from the text of a group element of emojis.xml (format above).
     */
    public static EmojiconGroup create(String xmlText, int iconResId) {
        List<Emojicon> emojicons = new ArrayList<>();
        for (String code : xmlText.trim().split("\\s+")) {
            if (!code.isEmpty()) {
                emojicons.add(new Emojicon(code));
            }
        }
        return new EmojiconGroup(Collections.unmodifiableList(emojicons), iconResId);
    }

    public int getIconResId() {
        return iconResId;
    }

    public List<Emojicon> getEmojicons() {
        return emojicons;
    }
}
