package co.fendavio.keyboard.Sticker;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import com.koushikdutta.ion.Ion;

import unnamed.CategoryClickListener2;
import unnamed.CategoryViewHolder;

/**
 * List adapter that reads the owner's categories list directly, so additions appear after
 * notifyDataSetChanged.
 */
public class StickerCategories$CategoriesAdapter extends BaseAdapter {
    public final StickerCategories stickerCategories;

    public StickerCategories$CategoriesAdapter(StickerCategories categories) {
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
            if (Build.VERSION.SDK_INT < 16)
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
        view.setOnClickListener(new CategoryClickListener2(this, position));

        return view;
    }
}
