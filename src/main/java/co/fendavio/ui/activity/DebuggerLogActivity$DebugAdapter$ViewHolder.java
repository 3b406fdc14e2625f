package co.fendavio.ui.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Caches a row's views so a recycled row is rebound without repeated findViewById lookups.
 */
public class DebuggerLogActivity$DebugAdapter$ViewHolder {
        public TextView tag;
        public View tagWrapper;
        public TextView date;
        public View dateWrapper;
        public TextView priority;
        public TextView log;
        public TextView extra;
        final DebuggerLogActivity$DebugAdapter adapter;

        public DebuggerLogActivity$DebugAdapter$ViewHolder(DebuggerLogActivity$DebugAdapter adapter) {
            this.adapter = adapter;
        }
    }
