package co.fendavio.model;

import android.content.Context;
import android.text.TextUtils;

import co.fendavio.R;
import co.fendavio.services.AudioService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parts of one message in order. Empty texts and attachments without a type or uri are not
 * kept, so callers may pass a row's columns as they are.
 */
public class ContentItems extends ArrayList<ContentItem> {

    private static final String TYPE_SMIL = "application/smil";

    /**
     * Adds a text item; null or empty text is dropped.
     */
    public void add(String text) {
        if (!TextUtils.isEmpty(text)) {
            add(new ContentItem(ContentItem.TYPE_TEXT, text));
        }
    }

    /**
     * Adds an attachment, or a text when the type is "text/plain"; dropped unless both are set.
     */
    public void add(String type, String uri) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(uri)) {
            add(new ContentItem(type, uri));
        }
    }

    /**
     * True when every item is a text, so the message can go as an SMS.
     */
    public boolean isSms() {
        for (ContentItem item : this) {
            if (!item.isText()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The texts only, one per line.
     */
    public String getPureString() {
        StringBuilder sb = new StringBuilder();
        for (ContentItem item : this) {
            if (item.isText()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(item.attachmentUri);
            }
        }
        return sb.toString();
    }

    /**
     * The text when there is one, else a label for the first attachment's kind.
     */
    public String getSnippet(Context context) {
        String text = getPureString();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        for (ContentItem item : this) {
            if (item.isImage()) {
                return context.getString(R.string.attachment_image);
            } else if (item.isVideo()) {
                return context.getString(R.string.attachment_video);
            } else if (item.isAudio()) {
                return context.getString(R.string.attachment_audio);
            } else if (!item.isText()) {
                return context.getString(R.string.attachment_document);
            }
        }
        return "";
    }

    public String[] getTypesAsStringArray() {
        String[] types = new String[size()];
        for (int i = 0; i < size(); i++) {
            types[i] = get(i).attachmentType;
        }
        return types;
    }

    public String[] getUrisAsStringArray() {
        String[] uris = new String[size()];
        for (int i = 0; i < size(); i++) {
            uris[i] = get(i).attachmentUri;
        }
        return uris;
    }

    /**
     * Inverse of getTypesAsStringArray/getUrisAsStringArray; missing arrays add nothing.
     */
    public void addFromStringArray(String[] types, String[] uris) {
        if (types == null || uris == null) {
            return;
        }
        for (int i = 0; i < types.length && i < uris.length; i++) {
            add(types[i], uris[i]);
        }
    }

    public boolean hasPlayingAudio() {
        for (ContentItem item : this) {
            if (item.isAudio() && AudioService.isUriPlaying(item.attachmentUri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The uri of the audio item when there is exactly one, else null.
     */
    public String getSingleAudioUriOrNull() {
        String uri = null;
        for (ContentItem item : this) {
            if (item.isAudio()) {
                if (uri != null) {
                    return null;
                }
                uri = item.attachmentUri;
            }
        }
        return uri;
    }

    public String getImageUriIfAvail() {
        for (ContentItem item : this) {
            if (item.isImage()) {
                return item.attachmentUri;
            }
        }
        return null;
    }

    /**
     * Guesses whether a sent message is the copy of a pending one. The uris differ once the store
     * holds the message, so the texts (trimmed) and the kinds of the attachments are compared; the
     * store's smil part is left out.
     */
    public static boolean guessCompare(ContentItems pending, ContentItems sent) {
        if (pending == null || sent == null) {
            return false;
        }
        if (!pending.getPureString().trim().equals(sent.getPureString().trim())) {
            return false;
        }
        return pending.attachmentKinds().equals(sent.attachmentKinds());
    }

    private List<String> attachmentKinds() {
        List<String> kinds = new ArrayList<>();
        for (ContentItem item : this) {
            if (!item.isText() && !TYPE_SMIL.equals(item.attachmentType)) {
                int slash = item.attachmentType.indexOf('/');
                kinds.add(slash < 0 ? item.attachmentType : item.attachmentType.substring(0, slash));
            }
        }
        Collections.sort(kinds);
        return kinds;
    }
}
