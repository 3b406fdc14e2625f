/*
 * Handles the asynchronous sticker-category response. onCompleted casts the result to a JsonObject
 * and passes it to handleResult. handleResult clears the loading flag, flags any error and parses
 * the response into the categories object, then either refreshes the list or opens the only
 * category directly.
 */
package unnamed;

import co.fendavio.keyboard.Sticker.StickerCategories;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class CategoriesLoadCallback implements FutureCallback {

    final StickerCategories categories;

    public CategoriesLoadCallback(StickerCategories categories) {
        super();
        this.categories = categories;
    }

    @Override
    public void onCompleted(Exception error, Object result) {
        handleResult(error, (JsonObject) result);
    }

    public void handleResult(Exception exception, JsonObject response) {
        StickerCategories.setLoading(categories, false);

        // Flagging an error does not return, so parsing is still attempted afterwards.
        if (exception != null) {
            categories.markError();
        }

        try {
            StickerCategories.parseResponse(categories, response);

            // With exactly one category and isFinished true, the list is skipped and that category
            // opens at once; any other count, or more categories still to come, refreshes the list
            // instead.
            if (!(categories.categories.size() == 1 && StickerCategories.isFinished(categories))) {
                categories.update();
            } else {
                categories.autoLaunchSubcategory();
            }
        } catch (Exception parseException) {
            // A parse failure becomes an error only when no category was loaded before, so
            // categories already shown stay in place.
            if (categories.categories.size() == 0) {
                categories.markError();
            }
        }
    }
}
