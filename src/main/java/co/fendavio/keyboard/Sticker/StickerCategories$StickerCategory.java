package co.fendavio.keyboard.Sticker;

/**
 * name must end in "/ost-icon.png" and be at least 17 characters, or the substrings below throw.
 */
public class StickerCategories$StickerCategory {
    final StickerCategories categories;

    private String name;
    private String imageUrl;

    public StickerCategories$StickerCategory(final StickerCategories categories, String name, String imageUrl) {
        this.categories = categories;

        this.name = name;
        this.imageUrl = imageUrl;
    }
    public String getName() {
        return this.name;
    }
    public String getImageUrl() {
        return this.imageUrl;
    }
    public String getDisplayName() {
        // Drops four leading characters and the icon suffix. For example, "000-Cats/ost-icon.png"
        // gives "Cats".
        String temp = this.name.substring("000-".length(), this.name.length() - "/ost-icon.png".length());
        return temp;
    }
    public String getDirectoryPrefix() {
        String temp = this.name.substring(0, this.name.length() - "/ost-icon.png".length());
        // Spaces become '+' for the query string, so "000-Cute Cats" gives "000-Cute+Cats".
        temp = temp.replace(' ', '+');
        return temp;
    }

    /**
     * Returns the part of a small picture's name that follows this category's directory and "/ost-pic-small".
     * @param picName the name of the small picture that has already been retrieved from a previous network call
     */
    public String getImageNameSuffix(String picName) {
        String dirName = this.name.substring(0, this.name.length() - "/ost-icon.png".length());
        // Uses the unescaped directory. For example, "000-Cats/ost-pic-small-01.png" cuts at 8 +
        // 14 = 22 and gives "-01.png".
        String suffix = picName.substring(dirName.length() + "/ost-pic-small".length());
        return suffix;
    }
}
