/*
 * Shows one sticker category's small pictures in a grid that fills page by page from the storage
 * listing. loadCategory resets the per-category state and asks for the first page, and later pages
 * are built from the same listing URL using the category's directory prefix. The large-picture
 * lookup is built from that URL the same way. Each response goes to a callback that receives this
 * layout. Those callbacks share the loading and exhausted flags, the page token and the name lists
 * through public fields and static accessors.
 */
package co.fendavio.keyboard.Sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.fendavio.R;

import com.koushikdutta.ion.Ion;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import unnamed.BackClickListener;
import unnamed.GridScrollListener;
import unnamed.StickerPageLoadCallback;
import unnamed.StickerClickCallback;

@SuppressWarnings("deprecation")
public class StickerGroupLayout extends LinearLayout {

	public Context context;
	
	TextView title;
	View backButton;
	public GridViewWithHeaderAndFooter gridView;
	public View loadingView;
	public View emptyView;
	public ProgressBar footerProgress;
	
	public StickerGroupLayout(Context c) {
		this(c, null);
	}

	public StickerGroupLayout(Context c, AttributeSet a) {
		super(c, a);
		this.context = c;

		// Inflating with attach set to true puts the views under this layout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.sticker_group_layout, this, true);
	
		title = (TextView) findViewById(R.id.page_title);
		backButton = findViewById(R.id.back_button);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		loadingView = findViewById(R.id.loading_view);
		emptyView = findViewById(R.id.empty_view);
		
		// The footer spinner sits under the last row while more pages may come; loadCategory makes
		// it visible again for each new category.
		footerProgress = new ProgressBar(context);
		gridView.addFooterView(footerProgress);
	}
	
	/**
	 * Null means the next request fetches the first page, so loadCategory resets it when the
	 * category changes.
	 */
	public String nextPageToken = null;
	StickerCategories.StickerCategory category = null;
	/**
	 * Picture names by grid position; loadLargeImage reads an entry by the clicked position to
	 * build its lookup.
	 */
	public ArrayList<String> imageNames = new ArrayList<String>();
	public ArrayList<String> images = new ArrayList<String>();

	public StickerClickedListener clickListener;
	
	public void loadCategory(StickerCategories.StickerCategory category, StickerClickedListener clickListener, BackListener backClickListener) {
		
		// The check compares references. Passing the same category object again keeps the grid,
		// lists and flags as they are and sends no request.
		if (this.category != category) {
			this.category = category;
			
			this.clickListener = clickListener;
			
			imageNames.clear();
			images.clear();
			
			// Only the loading view shows until the first page arrives.
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			nextPageToken = null;
			footerProgress.setVisibility(View.VISIBLE);
			// Both flags are reset so a previous category that ran out of pages does not block
			// loadNextPage for this one.
			exhausted = false;
			loading = false;
			
			title.setText(category.getDisplayName());
			backButton.setOnClickListener(new BackClickListener(this, backClickListener));
			
			loadNextPage();
			
			gridView.setOnScrollListener(new GridScrollListener(this));
		}
	}
	
	
	private boolean exhausted = false;
	/**
	 * The static setters return the value they store, so a caller can set a flag and test it in
	 * one expression.
	 */
	public static boolean setExhausted(StickerGroupLayout layout, boolean exhausted) {
		layout.exhausted = exhausted;
		return exhausted;
	}

	public static boolean isLoading(StickerGroupLayout layout) {
		return layout.loading;
	}
	public static void loadNextPage(StickerGroupLayout layout) {
		layout.loadNextPage();
	}
	public static void loadLargeImage(StickerGroupLayout layout, int position) {
		layout.loadLargeImage(position);
	}
	private void loadNextPage() {
		// Once exhausted is set, no further listing requests are sent. This method does not check
		// the loading flag itself.
		if (!exhausted) {
			loading = true;

			String url = StickerCategories.listingUrl;
			// For a category named "000-Big Cats/ost-icon.png", getDirectoryPrefix gives
			// "000-Big+Cats", so the query becomes "prefix=000-Big+Cats%2Fost-pic-small".
			url += "prefix=" + category.getDirectoryPrefix() + "%2Fost-pic-small";
			url += "&maxResults=20";

			if (nextPageToken != null)
				url += "&pageToken=" + nextPageToken;

			// The response is limited to each item's mediaLink and name plus the next page token.
			url += "&fields=items(mediaLink%2Cname)%2CnextPageToken";
			url += "&key=" + context.getResources().getString(R.string.browser_api_key);

			Ion.with(context)
				.load(url)
				.asJsonObject()
				.setCallback(new StickerPageLoadCallback(this));
		}
	}

	private void loadLargeImage(int position) {
		gridView.setOnItemClickListener(null); // Prevent user from clicking twice on picture while transition takes place
		
		// For a category "000-Cats/ost-icon.png" and a picture "000-Cats/ost-pic-small-01.png",
		// the first 8 + 14 characters are dropped, which leaves "-01.png".
		String nameSuffix = category.getImageNameSuffix(imageNames.get(position));
		
		String url = StickerCategories.listingUrl;
		// The large picture is found by the same suffix under "ost-pic-large", e.g.
		// "prefix=000-Cats%2Fost-pic-large-01.png". The request has no paging and asks only for
		// mediaLink.
		url += "prefix=" + category.getDirectoryPrefix() + "%2Fost-pic-large" + nameSuffix;
		url += "&fields=items%2FmediaLink";
		url += "&key=" + context.getResources().getString(R.string.browser_api_key);

		Ion.with(context)
			.load(url)
			.asJsonObject()
			.setCallback(new StickerClickCallback(this, position));

	}

	private boolean loading = false;
	public static boolean setLoading(StickerGroupLayout layout, boolean loading) {
		layout.loading = loading;
		return loading;
	}
	
}
