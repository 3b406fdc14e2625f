package co.fendavio.model;

/**
 * One part of a message: an attachment (mime type and uri) or a text, which is stored with the type
 * "text/plain" and the text itself in attachmentUri.
 */
public class ContentItem {

    public static final String TYPE_TEXT = "text/plain";

    public String attachmentType;
    public String attachmentUri;

    public ContentItem(String attachmentType, String attachmentUri) {
        this.attachmentType = attachmentType;
        this.attachmentUri = attachmentUri;
    }

    public boolean isText() {
        return TYPE_TEXT.equals(attachmentType);
    }

    public boolean isImage() {
        return attachmentType != null && attachmentType.startsWith("image");
    }

    public boolean isAudio() {
        return attachmentType != null && attachmentType.startsWith("audio");
    }

    public boolean isVideo() {
        return attachmentType != null && attachmentType.startsWith("video");
    }
}
