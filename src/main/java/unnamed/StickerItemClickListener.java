/*
 * Grid cell click listener that keeps the adapter and cell position and, on click, asks
 * StickerGroupLayout.loadLargeImage to load the image at that position of the adapter's layout.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.Sticker.StickerGroupLayout;

class StickerItemClickListener implements View.OnClickListener {

    final StickerGridAdapter adapter;
    final int position;

    StickerItemClickListener(StickerGridAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        StickerGroupLayout.loadLargeImage(adapter.layout, position);
    }
}
