package co.fendavio.keyboard.Sticker;

import android.content.Context;

import co.fendavio.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import unnamed.CategoriesLoadCallback;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import co.fendavio.util.ViewUtils;
import unnamed.StickerCategoryRowClickListener;
import unnamed.CategoryViewHolder;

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

	/** The sticker catalogue's listing URL, up to its query; a run may point it at another server. */
	public static String listingUrl = "https://www.googleapis.com/storage/v1/b/oststickers/o?";
	
	public StickerCategories(Context context) {
		this.context = context;
		adapter = new StickerCategories.CategoriesAdapter(this);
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
				
				String url = listingUrl;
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
	
	StickerCategories.CategoriesAdapter adapter;
	public ArrayList<StickerCategories.StickerCategory> categories = new ArrayList<StickerCategories.StickerCategory>();
	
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
		
		// A page of prefixes only, or an empty listing, has no "items" member.
		JsonArray arr = response.has("items") ? response.getAsJsonArray("items") : new JsonArray();
		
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
					categories.add(new StickerCategories.StickerCategory(this, name, getStringField(arr.get(i), "mediaLink")));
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
	public StickerCategories.CategoriesAdapter getCategoriesAdapter() {
		// Notifies first so the list shows categories added since the last call.
		adapter.notifyDataSetChanged();
		return adapter;
	}
	
	public StickerCategories.StickerCategory getCategory(int position) {
		return categories.get(position);
	}

    /**
     * name must end in "/ost-icon.png" and be at least 17 characters, or the substrings below throw.
     */
    public static class StickerCategory {
        final StickerCategories categories;

        private String name;
        private String imageUrl;

        public StickerCategory(final StickerCategories categories, String name, String imageUrl) {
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
            return this.name.substring("000-".length(), this.name.length() - "/ost-icon.png".length());
        }
        public String getDirectoryPrefix() {
            String prefix = this.name.substring(0, this.name.length() - "/ost-icon.png".length());
            // Spaces become '+' for the query string, so "000-Cute Cats" gives "000-Cute+Cats".
            prefix = prefix.replace(' ', '+');
            return prefix;
        }

        /**
         * Returns the part of a small picture's name that follows this category's directory and "/ost-pic-small".
         * @param picName the name of the small picture that has already been retrieved from a previous network call
         */
        public String getImageNameSuffix(String picName) {
            String dirName = this.name.substring(0, this.name.length() - "/ost-icon.png".length());
            // Uses the unescaped directory. For example, "000-Cats/ost-pic-small-01.png" cuts at 8 +
            // 14 = 22 and gives "-01.png".
            return picName.substring(dirName.length() + "/ost-pic-small".length());
        }
    }

    /**
     * List adapter that reads the owner's categories list directly, so additions appear after
     * notifyDataSetChanged.
     */
    public static class CategoriesAdapter extends BaseAdapter {
        public final StickerCategories stickerCategories;

        public CategoriesAdapter(StickerCategories categories) {
            this.stickerCategories = categories;
        }

        @Override
        public int getCount() {
            return stickerCategories.categories.size();
        }

        @Override
        public Object getItem(int position) {
            return stickerCategories.categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. BaseAdapter does not claim stable ids, so nothing relies on this
            // value.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CategoryViewHolder holder;

            // Rows are recycled. A row is inflated and its holder stored in the tag only the first
            // time.
            if (view == null) {
                view = LayoutInflater.from(stickerCategories.context).inflate(R.layout.sticker_category, parent, false);
                holder = new CategoryViewHolder(this, null);
                holder.icon = (ImageView) view.findViewById(R.id.category_icon);
                holder.title = (TextView) view.findViewById(R.id.category_name);
                view.setTag(holder);

                // setBackground exists only from API 16, so older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackgroundDrawable(ViewUtils.getDrawable(stickerCategories.context, R.drawable.boxed_ripple_drawable));
                else
                    view.setBackground(ViewUtils.getDrawable(stickerCategories.context, R.drawable.boxed_ripple_drawable));
            }
            else {
                holder = (CategoryViewHolder) view.getTag();
            }

            // Clearing first keeps a recycled row from showing the previous category's icon while the
            // new one loads.
            holder.icon.setImageDrawable(null);
            Ion.with(holder.icon)
                    .load(stickerCategories.categories.get(position).getImageUrl());

            holder.title.setText(stickerCategories.categories.get(position).getDisplayName());

            // The listener is rebuilt on every bind because a recycled view may now stand for a
            // different position.
            view.setOnClickListener(new StickerCategoryRowClickListener(this, position));

            return view;
        }
    }
}
