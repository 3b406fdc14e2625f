/*
 * Handles one page of a sticker-group request. It appends each item's mediaLink and name to the
 * layout's images and imageNames lists, stores the next-page token and rebuilds the grid adapter
 * while keeping the scroll position. A request error, or a response that fails to parse, hides the
 * loading view, shows the empty view and marks the layout exhausted.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.Sticker.StickerGroupLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class StickerPageLoadCallback implements FutureCallback {

    final StickerGroupLayout layout;

    public StickerPageLoadCallback(StickerGroupLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onCompleted(Exception error, Object result) {
        handleResponse(error, (JsonObject) result);
    }

    public void handleResponse(Exception error, JsonObject response) {
        if (error != null) {
            layout.loadingView.setVisibility(View.GONE);
            layout.emptyView.setVisibility(View.VISIBLE);
            StickerGroupLayout.setExhausted(layout, true);
        } else {
            try {
                JsonArray items;

                try {
                    // A missing nextPageToken makes Gson's get return null, so getAsString throws.
                    // That marks the last page: the footer spinner is hidden and the layout is
                    // marked exhausted, yet this page's items below are still added.
                    layout.nextPageToken = response.getAsJsonObject().get("nextPageToken").getAsString();
                } catch (Exception exception) {
                    // No further page
                    layout.nextPageToken = null;
                    layout.footerProgress.setVisibility(View.GONE);
                    StickerGroupLayout.setExhausted(layout, true);
                }

                items = response.getAsJsonArray("items");

                for (int i = 0; i < items.size(); i++) {
                    // images and imageNames are appended together for each item, keeping the two
                    // lists index-aligned.
                    String imageURL = items.get(i).getAsJsonObject().get("mediaLink").getAsString();
                    String imageName = items.get(i).getAsJsonObject().get("name").getAsString();
                    layout.images.add(imageURL);
                    layout.imageNames.add(imageName);
                }

                // The first visible position is read before setAdapter resets the grid and
                // restored with setSelection, so the view stays at the same sticker after new
                // items are appended.
                int position = layout.gridView.getFirstVisiblePosition();
                layout.loadingView.setVisibility(View.GONE);
                layout.gridView.setVisibility(View.VISIBLE);
                layout.gridView.setAdapter(new StickerGridAdapter(layout));
                layout.gridView.setSelection(position);
                StickerGroupLayout.setLoading(layout, false);
            } catch (Exception exception) {
                layout.loadingView.setVisibility(View.GONE);
                layout.emptyView.setVisibility(View.VISIBLE);
                StickerGroupLayout.setExhausted(layout, true);
            }
        }
    }
}
