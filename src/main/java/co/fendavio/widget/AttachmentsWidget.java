package co.fendavio.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.interfaces.AudioStoppedListener;
import co.fendavio.model.ContentItem;
import co.fendavio.model.ContentItems;
import co.fendavio.services.AudioService;
import co.fendavio.ui.activity.ImageViewActivity;
import co.fendavio.util.ViewUtils;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import unnamed.VCardClickListener;

/**
 * The parts of a message, one under the other: texts, images, audio, video, contact cards and
 * other files. Children are built in code (no layout file).
 *
 * In a message row (not editable) the parts take no touches themselves: the row's touch listener
 * asks wantsClick where a touch went down and click where it was released, by screen
 * coordinates. In a compose area (editable) each part takes its own taps, and texts are not shown
 * since they belong to the text box. A tap on an image opens ImageViewActivity, on audio plays or
 * stops it through AudioService, on a contact card opens it (VCardWidget), on anything else
 * offers it to the phone's viewers.
 */
public class AttachmentsWidget extends LinearLayout {

    private final List<View> partViews = new ArrayList<>();
    private final List<ContentItem> partItems = new ArrayList<>();
    private final List<TextView> textViews = new ArrayList<>();
    private View pressedView;

    public AttachmentsWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AttachmentsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public AttachmentsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setup(ContentItems items, boolean isSentMessage, boolean editable) {
        setup(items, isSentMessage, editable, 0);
    }

    /**
     * Rebuilds the parts from items. Images are at most widthPx wide (a third of it in a compose
     * area); without a width, 200dp (96dp in a compose area).
     */
    public void setup(ContentItems items, boolean isSentMessage, boolean editable, int widthPx) {
        removeAllViews();
        partViews.clear();
        partItems.clear();
        textViews.clear();
        pressedView = null;

        float density = getResources().getDisplayMetrics().density;
        int imageSize = widthPx > 0 ? (editable ? widthPx / 3 : widthPx) : (int) ((editable ? 96 : 200) * density);
        int spacing = (int) (4 * density);

        for (int i = 0; items != null && i < items.size(); i++) {
            ContentItem item = items.get(i);
            if (item.attachmentType == null || item.attachmentUri == null) {
                continue;
            }
            View view;
            if (item.isText()) {
                if (editable) {
                    continue;
                }
                TextView text = new TextView(getContext());
                text.setText(item.attachmentUri);
                textViews.add(text);
                view = text;
            } else if (item.isImage()) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setMaxWidth(imageSize);
                image.setMaxHeight(imageSize);
                // Tappable at this size while the picture loads.
                image.setMinimumWidth(imageSize / 2);
                image.setMinimumHeight(imageSize / 2);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Ion.with(image).placeholder(R.drawable.data_status_icon).error(R.drawable.data_status_icon)
                        .load(item.attachmentUri);
                view = image;
            } else if (item.attachmentType.toLowerCase().equals("text/x-vcard")) {
                VCardWidget card = new VCardWidget(getContext());
                card.setup(item.attachmentUri, item.attachmentType);
                textViews.add(card);
                view = card;
            } else {
                TextView label = new TextView(getContext());
                label.setGravity(Gravity.CENTER_VERTICAL);
                if (item.isAudio()) {
                    label.setText(R.string.attachment_audio);
                    showAudioState(label, AudioService.isUriPlaying(item.attachmentUri));
                } else {
                    label.setText(item.isVideo() ? R.string.attachment_video : R.string.attachment_document);
                    label.setCompoundDrawablesWithIntrinsicBounds(item.isVideo()
                            ? android.R.drawable.ic_media_play : android.R.drawable.ic_menu_save, 0, 0, 0);
                }
                textViews.add(label);
                view = label;
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (!partViews.isEmpty()) {
                params.topMargin = spacing;
            }
            addView(view, params);
            partViews.add(view);
            partItems.add(item);
            if (editable && !item.isText()) {
                if (view instanceof VCardWidget) {
                    view.setOnClickListener(new VCardClickListener((VCardWidget) view, getContext()));
                } else {
                    view.setOnClickListener(new PartClickListener(item));
                }
            }
        }
        resetText();
        setVisibility(partViews.isEmpty() ? GONE : VISIBLE);
    }

    /** Texts in the normal colour. */
    public void resetText() {
        setTextColor(ViewUtils.getColor(getContext(), R.color.primary_text));
    }

    /** Texts in the colour of a message still waiting to be sent. */
    public void setupTextPending() {
        setTextColor(ViewUtils.getColor(getContext(), R.color.white));
    }

    private void setTextColor(int color) {
        for (TextView text : textViews) {
            text.setTextColor(color);
        }
    }

    /**
     * True when the screen point is on a part that takes taps (anything but text); that part is
     * shown pressed until clickUp.
     */
    public boolean wantsClick(int rawX, int rawY) {
        int index = findPart(rawX, rawY);
        if (index < 0) {
            return false;
        }
        clickUp();
        pressedView = partViews.get(index);
        pressedView.setPressed(true);
        return true;
    }

    public void clickUp() {
        if (pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
        }
    }

    /**
     * Opens the part under the screen point, if any.
     */
    public void click(Context context, int rawX, int rawY) {
        int index = findPart(rawX, rawY);
        if (index >= 0) {
            open(context, partViews.get(index), partItems.get(index));
        }
    }

    private int findPart(int rawX, int rawY) {
        int[] location = new int[2];
        for (int i = 0; i < partViews.size(); i++) {
            View view = partViews.get(i);
            if (partItems.get(i).isText() || view.getVisibility() != VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    private void open(Context context, View view, ContentItem item) {
        if (view instanceof VCardWidget) {
            ((VCardWidget) view).click(context);
        } else if (item.isImage()) {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtras(ImageViewActivity.getExtras(item.attachmentUri, item.attachmentType));
            start(context, intent);
        } else if (item.isAudio()) {
            if (AudioService.isUriPlaying(item.attachmentUri)) {
                AudioService.stop();
            } else {
                AudioService.playClip(context, Uri.parse(item.attachmentUri), new AudioStateListener((TextView) view));
                showAudioState((TextView) view, AudioService.isUriPlaying(item.attachmentUri));
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(item.attachmentUri), item.attachmentType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                start(context, intent);
            } catch (ActivityNotFoundException e) {
                // no viewer for this type on the phone
            }
        }
    }

    private static void start(Context context, Intent intent) {
        // Chat heads run in a service, which can only start an activity as a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void showAudioState(TextView label, boolean playing) {
        label.setCompoundDrawablesWithIntrinsicBounds(
                playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, 0, 0, 0);
    }

    /** Puts the play icon back when the clip stops. */
    private static class AudioStateListener extends AudioStoppedListener {
        private final TextView label;

        AudioStateListener(TextView label) {
            this.label = label;
        }

        @Override
        public void stopped() {
            label.post(new Runnable() {
                @Override
                public void run() {
                    showAudioState(label, false);
                }
            });
        }
    }

    /** A part's own tap, in a compose area. */
    private class PartClickListener implements OnClickListener {
        private final ContentItem item;

        PartClickListener(ContentItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            open(view.getContext(), view, item);
        }
    }
}
