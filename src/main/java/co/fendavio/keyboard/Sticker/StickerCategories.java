package co.fendavio.keyboard.Sticker;

import android.content.Context;

import co.fendavio.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import unnamed.CategoriesLoadCallback;

/**
 * Loads sticker categories page by page, 20 per request, from a Cloud Storage bucket listing.
 * Subclasses decide how errors, the end of the list and clicks are shown.
 */
public abstract class StickerCategories {
	Context context;

	private boolean hasError = false;
	private boolean finished = false;
	private boolean loading =false;
	
	private String nextPageToken = null;
	
	public StickerCategories(Context context) {
		this.context = context;
		adapter = new StickerCategories$CategoriesAdapter(this);
	}
	
	public void markError() {
		hasError = true;
		error();
	}
	
	// Call this method every time more categories are requested (e.g. when user scrolls to bottom)
	public synchronized void loadCategories() {
		// Repeated calls are dropped while a request is outstanding. loading is cleared only
		// through setLoading, so the result handler must reset it or every later call does
		// nothing.
		if (!loading) {
			loading = true;
			if (hasError)
				error();
			else if (finished)
				allLoaded();
			else {
				
				String url = "https://www.googleapis.com/storage/v1/b/oststickers/o?";
				url += "delimiter=ost-pic";
				url += "&maxResults=20";
				
				// The first page has no token. Later pages continue from the token the previous
				// response returned.
				if (nextPageToken != null)
					url += "&pageToken=" + nextPageToken;
					
				// fields trims the response to the three item properties plus the page token. %2C
				// is an encoded comma.
				url += "&fields=items(contentType%2CmediaLink%2Cname)%2CnextPageToken";
				url += "&key=" + context.getResources().getString(R.string.browser_api_key);
				
				Ion.with(context)
				    .load(url)
				    .asJsonObject()
				    .setCallback(new CategoriesLoadCallback(this));
			}
		}
	}
	
	/**
	 * Implement this method in a subclass to handle the situation when the user selects a subcategory
	 * @param position The position of the subcategory in the list
	 */
	public abstract void itemClick(int position);
	
	public abstract void update();
	
	/**
	 *  Implement this method in a subclass to handle when there are no more subcategories to load
	 */
	public abstract void allLoaded();
	
	/**
	 *  Implement this method in a subclass to handle an error loading subcategories
	 */
	public abstract void error();
	
	public abstract void autoLaunchSubcategory();
	
	StickerCategories$CategoriesAdapter adapter;
	public ArrayList<StickerCategories$StickerCategory> categories = new ArrayList<StickerCategories$StickerCategory>();
	
	public static void parseResponse(StickerCategories categories, JsonObject response) {
		categories.parseResponse(response);
	}
	
	public static boolean isFinished(StickerCategories categories) {
		return categories.finished;
	}
	
	public static boolean setLoading(StickerCategories categories, boolean loading) {
		categories.loading = loading;
		return loading;
	}
	
	private void parseResponse(JsonObject response) {
		// allLoaded runs before finished is set, so the subclass still sees isFinished false
		// during that call.
		if (response.has("nextPageToken"))
			nextPageToken = getStringField(response, "nextPageToken");
		else { // If there is no 'nextPageToken', this is the last page
			allLoaded();
			finished = true;
		}
		
		JsonArray arr = response.getAsJsonArray("items");
		
		for (int i=0; i<arr.size(); i++) {
			// Only image objects become categories. A name already in the list is not added again,
			// so a page fetched twice adds no duplicate rows.
			if (getStringField(arr.get(i), "contentType").startsWith("image")) {
				
				String name = getStringField(arr.get(i), "name");
				
				boolean exists = false;
				for (int j=0; j<categories.size() && !exists; j++) {
					exists = categories.get(j).getName().equals(name);
				}
				
				if (!exists) {
					categories.add(new StickerCategories$StickerCategory(this, name, getStringField(arr.get(i), "mediaLink")));
				}
			}
		}
	}
	
	private String getStringField(JsonElement element, String field) {
		return getStringField(element.getAsJsonObject(), field);
	}
	
	/**
	 * The field must be present, because Gson's get returns null for a missing member.
	 */
	private String getStringField(JsonObject object, String field) {
		return object.get(field).getAsString();
	}
	
	/**
	 * Call this method to retrieve an Adapter that contains all the sticker categories that have been loaded
	 * @return an adapter representing the categories.
	 */
	public StickerCategories$CategoriesAdapter getCategoriesAdapter() {
		// Notifies first so the list shows categories added since the last call.
		adapter.notifyDataSetChanged();
		return adapter;
	}
	
	public StickerCategories$StickerCategory getCategory(int position) {
		return categories.get(position);
	}
}
