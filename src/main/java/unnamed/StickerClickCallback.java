/*
 * Completes a sticker tap after a metadata request. onCompleted casts the result to a JsonObject.
 * handleResult then picks a URL, logs an analytics event and passes the URL to the layout's click
 * listener.
 */
package unnamed;

import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.keyboard.Sticker.StickerGroupLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class StickerClickCallback implements FutureCallback {

    final StickerGroupLayout layout;
    final int position;

    public StickerClickCallback(StickerGroupLayout layout, int position) {
        super();
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onCompleted(Exception error, Object result) {
        handleResult(error, (JsonObject) result);
    }

    public void handleResult(Exception error, JsonObject response) {
        String url;

        // After a request error, or when the response lacks items[0].mediaLink, a toast reports
        // the failure and the URL already held in layout.images at this position is used instead,
        // so a sticker is still delivered.
        if (error != null) {
            Toast.makeText(layout.context, layout.context.getString(R.string.error_loading_sticker), Toast.LENGTH_SHORT).show();
            url = layout.images.get(position);
        } else {
            try {
                url = response.getAsJsonArray("items").get(0).getAsJsonObject().get("mediaLink").getAsString();
            } catch (Exception exception) {
                Toast.makeText(layout.context, layout.context.getString(R.string.error_loading_sticker), Toast.LENGTH_SHORT).show();
                url = layout.images.get(position);
            }
        }
        // The analytics event and the click callback run on every path, whether the URL came from
        // the response or from the fallback.
        OstApplication.sendEvent(layout.context, R.string.ga_category_sticker, R.string.ga_action_select_sticker, 0, 0L);
        layout.clickListener.stickerClicked(url);
    }
}
