package unnamed;

import android.view.View;

import co.fendavio.keyboard.Emoji.EmojiconsLayout;

/**
 * Click on an emoji group tab. Shows the page of the group at the index captured when the
 * listener was built.
 */
public class CategoryClickListener implements View.OnClickListener {

    final EmojiconsLayout layout;
    final int index;

    public CategoryClickListener(EmojiconsLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        EmojiconsLayout.getPager(layout).setCurrentItem(index);
    }
}
