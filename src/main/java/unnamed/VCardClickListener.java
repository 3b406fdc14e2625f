/*
 * Passes a view click to VCardWidget.click using the context stored at construction; the clicked
 * view given to onClick is not used.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import co.fendavio.widget.VCardWidget;

/**
     * VCardClickListener
     *
     * Calls the VCardWidget's click with the given context.
     */
    public class VCardClickListener implements View.OnClickListener {

        final VCardWidget widget;
        final Context context;

        public VCardClickListener(VCardWidget widget, Context context) {
            this.widget = widget;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            widget.click(context);
        }
    }
