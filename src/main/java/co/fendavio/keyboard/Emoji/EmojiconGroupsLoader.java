/*
 * Parses the emoji XML resource once into a shared list of EmojiconGroup objects, each paired with
 * the drawable of the KnownGroupNames entry matching its name. getInstance builds the single
 * instance on its first call, and its constructor runs loadGroups. Later calls return the same
 * instance and the same list, whatever Context they pass.
 */
package co.fendavio.keyboard.Emoji;

import co.fendavio.R;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.EmojiconGroup;

class EmojiconGroupsLoader {
    private static EmojiconGroupsLoader instance;
    public static synchronized EmojiconGroupsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiconGroupsLoader(context);
        }
        return instance;
    }

    private final List<EmojiconGroup> groups;

    /**
     * Parse failures become unchecked; since instance is never assigned then, the next getInstance
     * call parses again.
     */
    private EmojiconGroupsLoader(Context context) {
        try {
            groups = loadGroups(context);
        } catch (IOException | XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    private List<EmojiconGroup> loadGroups(Context context) throws IOException, XmlPullParserException {
        List<EmojiconGroup> groups = new ArrayList<>();
        XmlPullParser xml = context.getResources().getXml(R.xml.emojis);
        // Advances past the start-of-document event so the loop begins at the first real event.
        xml.next();
        String groupName = null;
        for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("group".equals(xml.getName())) {
                        // The group's name comes from its first attribute, whatever that attribute
                        // is called.
                        groupName = xml.getAttributeValue(0);
                    }
                    break;

                case XmlPullParser.TEXT:
                    if (groupName != null) {
                        try {
                            // The catch below also swallows an IllegalArgumentException thrown by
                            // EmojiconGroup.create, so that group is skipped too.
                            groups.add(EmojiconGroup.create(xml.getText(), findIconResId(groupName)));
                        }
                        catch (IllegalArgumentException ignored) {
                            // groups with an unknown name are skipped
                        }
                        // Resetting the name means only the first text event after each group tag
                        // becomes a group.
                        groupName = null;
                    }
                    break;
            }

        }
        return groups;
    }

    private int findIconResId(String groupName) {
        for (KnownGroupNames value : KnownGroupNames.values()) {
            // The match ignores case, so a name such as 'Smiles' finds SMILES.
            if (groupName.toLowerCase().equals(value.name().toLowerCase())) {
                return value.getIconResId();
            }
        }
        throw new IllegalArgumentException(String.format("Unknown group name '%s'", groupName));
    }

    public List<EmojiconGroup> getGroups() {
        return groups;
    }

    public enum KnownGroupNames {
        RECENT(R.drawable.ic_keypad),
        SMILES(R.drawable.ic_smiles),
        NATURE(R.drawable.ic_nature),
        OBJECTS(R.drawable.ic_objects),
        TECH(R.drawable.ic_tech),
        SYMBOLS(R.drawable.ic_signs);

        private final int iconResId;

        KnownGroupNames(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }
}
