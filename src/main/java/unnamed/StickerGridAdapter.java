/*
 * Grid adapter that shows one ImageView per URL in the layout's images list. It loads each image
 * through Ion and attaches a StickerItemClickListener carrying the cell's position. getCount and
 * getItem read that list directly, so the grid reflects the list's contents at layout time.
 * StickerPageLoadCallback appends to the list and sets a fresh adapter after each page.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.fendavio.R;
import co.fendavio.keyboard.Sticker.StickerGroupLayout;
import co.fendavio.util.ViewUtils;

import com.koushikdutta.ion.Ion;

public class StickerGridAdapter extends BaseAdapter {

    final StickerGroupLayout layout;

    StickerGridAdapter(StickerGroupLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return layout.images.size();
    }

    @Override
    public Object getItem(int position) {
        return layout.images.get(position);
    }

    @Override
    public long getItemId(@SuppressWarnings("unused") int position) {
        return 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, @SuppressWarnings("unused") ViewGroup parent) {
        ImageView view;

        view = (ImageView) convertView;

        // New cells get the ripple background, a square size from sticker_grid_size and
        // sticker_grid_padding on every side. The background setter depends on the SDK level
        // because setBackground exists only from Jelly Bean.
        if (view == null) {
            view = new ImageView(layout.context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ViewUtils.getDrawable(layout.context, R.drawable.boxed_ripple_drawable));
            } else {
                view.setBackground(ViewUtils.getDrawable(layout.context, R.drawable.boxed_ripple_drawable));
            }
            view.setLayoutParams(new AbsListView.LayoutParams((int) layout.context.getResources().getDimension(R.dimen.sticker_grid_size), (int) layout.context.getResources().getDimension(R.dimen.sticker_grid_size)));
            view.setPadding((int) layout.context.getResources().getDimension(R.dimen.sticker_grid_padding), (int) layout.context.getResources().getDimension(R.dimen.sticker_grid_padding), (int) layout.context.getResources().getDimension(R.dimen.sticker_grid_padding), (int) layout.context.getResources().getDimension(R.dimen.sticker_grid_padding));
        } else {
            // A recycled cell has its old drawable cleared first, so the previous sticker is not
            // shown while Ion loads the new one.
            view.setImageDrawable(null);
        }
        Ion.with(view).load(layout.images.get(position));
        // A new listener is set on each bind, because a recycled view still carries the listener
        // of its former position.
        view.setOnClickListener(new StickerItemClickListener(this, position));
        return view;
    }
}
