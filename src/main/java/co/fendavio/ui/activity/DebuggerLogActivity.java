/*
 * Screen for browsing debug log entries, filtered by a minimum priority and by search terms
 * separated by whitespace. applyFilter reads the search field and fetches matching entries from
 * Log.getDebugItems. It then hands them to DebugAdapter and posts DebuggerLogScrollTask to the
 * list. It runs once in onCreate, and applyFilterFor lets other classes run it again. DebugAdapter
 * draws each DebugItem with a priority letter, a text colour and one of three detail levels taken
 * from the item. It attaches a DebugItemClickListener to each row.
 */
package co.fendavio.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.debugger.DebugItem;
import co.fendavio.debugger.Log;

import java.util.ArrayList;

import unnamed.DebuggerLogClickListener;
import unnamed.DebuggerLogScrollTask;
import unnamed.DebuggerLogSpinnerListener;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.util.Date;
import unnamed.DebugItemClickListener;

public class DebuggerLogActivity extends BaseActivity {

    EditText searchField;
    public ListView listView;
    public DebuggerLogActivity.DebugAdapter adapter;

    /**
     * Starts as an empty list, so the adapter made in onCreate has data before the first filter;
     * applyFilter replaces it with each result.
     */
    ArrayList<DebugItem> items = new ArrayList<>();
    ArrayList<String> filterTerms = new ArrayList<>();

    /**
     * Minimum priority passed to Log.getDebugItems on each applyFilter; it starts at 0 while the
     * spinner starts on its first entry, All.
     */
    public int minPriority = 0;

    /**
     * Static route into the private applyFilter for code outside this class.
     */
    public static void applyFilterFor(DebuggerLogActivity activity) {
        activity.applyFilter();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugger_log);

        searchField = (EditText) findViewById(R.id.filter_input);
        findViewById(R.id.apply_filter).setOnClickListener(new DebuggerLogClickListener(this));

        setupPrioritySpinner();

        listView = (ListView) findViewById(R.id.log_list);
        adapter = new DebuggerLogActivity.DebugAdapter(this, this, items);
        listView.setAdapter(adapter);

        // Must come after the search field and the adapter are bound, since applyFilter reads one
        // and calls setItems on the other.
        applyFilter();
    }

    private void applyFilter() {
        // Splitting on whitespace runs can give empty strings; for example, " foo  bar" yields "",
        // "foo" and "bar". The loop keeps only the two words, and an empty field leaves no terms.
        String[] parts = searchField.getText().toString().split("\\s+");

        filterTerms.clear();
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].trim().isEmpty()) {
                filterTerms.add(parts[i].trim());
            }
        }

        // null means the log could not be read; it is swapped for an empty list so the adapter
        // never holds null, while an empty result only shows a toast.
        items = Log.getDebugItems(minPriority, filterTerms);
        if (items == null) {
            Toast.makeText(this, "Could not read debug file.", Toast.LENGTH_SHORT).show();
            items = new ArrayList<>();
        } else if (items.size() == 0) {
            Toast.makeText(this, "No items found for selection.", Toast.LENGTH_SHORT).show();
        }

        adapter.setItems(items);

        // Posted to the list so the scroll runs after the list has taken the new items.
        listView.post(new DebuggerLogScrollTask(DebuggerLogActivity.this));
    }

    private void setupPrioritySpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.filter_priority);

        // Six labels, All first, then Verbose through Error; position 0 is selected at setup.
        ArrayList<String> priorities = new ArrayList<>();
        priorities.add("All");
        priorities.add("Verbose");
        priorities.add("Debug");
        priorities.add("Info");
        priorities.add("Warn");
        priorities.add("Error");

        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, priorities));
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new DebuggerLogSpinnerListener(this));
    }

    public static class DebugAdapter extends BaseAdapter {

            final  DebuggerLogActivity activity;
            private Context                   context;
            private ArrayList<DebugItem>      items;

            private LayoutInflater inflater;

            public DebugAdapter(DebuggerLogActivity activity, Context context, ArrayList<DebugItem> items) {
                this.activity = activity;
                this.context = context;
                this.inflater = LayoutInflater.from(context);
                this.items = items;
            }


            @Override public int getCount() {
                return items.size();
            }

            @Override public Object getItem(int i) {
                return items.get(i);
            }

            @Override public long getItemId(int i) {
                // Every row reports id 0.
                return 0;
            }

            /**
             * Keeps the given list itself rather than a copy, so after applyFilter the activity
             * and the adapter share the same list.
             */
            public void setItems(ArrayList<DebugItem> items) {
                this.items = items;
                this.notifyDataSetChanged();
            }

            /**
             * A view is inflated and its holder stored as the tag only when there is no recycled
             * view; otherwise the holder is read back from the tag. Because rows are recycled,
             * each call must set every text, visibility and colour again.
             */
            @Override public View getView(int i, View view, ViewGroup viewGroup) {
                DebuggerLogActivity.DebugAdapter.ViewHolder holder;
                if (view == null) {
                    view = this.inflater.inflate(R.layout.item_debugger_log, null);

                    holder = new DebuggerLogActivity.DebugAdapter.ViewHolder(this);
                    holder.tag = (TextView) view.findViewById(R.id.debug_item_tag);
                    holder.tagWrapper = view.findViewById(R.id.debug_item_tag_wrapper);
                    holder.date = (TextView) view.findViewById(R.id.debug_item_date);
                    holder.dateWrapper = view.findViewById(R.id.debug_item_date_wrapper);
                    holder.priority = (TextView) view.findViewById(R.id.debug_item_priority);

                    holder.log = (TextView) view.findViewById(R.id.debug_item_log);
                    holder.extra = (TextView) view.findViewById(R.id.debug_item_extra);

                    view.setTag(holder);
                } else {
                    holder = (DebuggerLogActivity.DebugAdapter.ViewHolder) view.getTag();
                }

                final DebugItem item = items.get(i);

                holder.tag.setText(item.getTag());
                // Maps the android.util.Log priority constants to one letter; any other value
                // shows "?".
                if (item.getPriority() == android.util.Log.WARN) {
                    holder.priority.setText("W");
                } else if (item.getPriority() == android.util.Log.VERBOSE) {
                    holder.priority.setText("V");
                } else if (item.getPriority() == android.util.Log.DEBUG) {
                    holder.priority.setText("D");
                } else if (item.getPriority() == android.util.Log.INFO) {
                    holder.priority.setText("I");
                } else if (item.getPriority() == android.util.Log.ERROR) {
                    holder.priority.setText("E");
                } else {
                    holder.priority.setText("?");
                }

                holder.log.setText(item.getLog());


                String extra = item.getExtra();
                // A null or empty extra is replaced by a placeholder so the extra field never
                // shows blank.
                if (TextUtils.isEmpty(extra)) {
                    extra = "No extra info available.";
                }
                holder.extra.setText(extra);

                // getDate is read as epoch milliseconds and shown with Date.toString, in the
                // device's default time zone.
                Date date = new Date(item.getDate());
                holder.date.setText(date.toString());

                // visibility state: 0 = message only, 1 = with tag and date, 2 = everything
                if (item.getVisState() == 0) {
                    holder.log.setVisibility(View.VISIBLE);
                    holder.tagWrapper.setVisibility(View.GONE);
                    holder.dateWrapper.setVisibility(View.GONE);
                    holder.extra.setVisibility(View.GONE);
                }

                // The three checks are independent; a state other than 0, 1 or 2 matches none of
                // them and leaves the visibilities the recycled row last had.
                if (item.getVisState() == 1) {
                    holder.log.setVisibility(View.VISIBLE);
                    holder.tagWrapper.setVisibility(View.VISIBLE);
                    holder.dateWrapper.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.GONE);
                }

                if (item.getVisState() == 2) {
                    holder.log.setVisibility(View.VISIBLE);
                    holder.tagWrapper.setVisibility(View.VISIBLE);
                    holder.dateWrapper.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.VISIBLE);
                }

                // Only WARN and ERROR get a colour; every other priority is reset to black, so a
                // recycled row does not keep an earlier colour.
                if (item.getPriority() == android.util.Log.WARN) {
                    holder.log.setTextColor(Color.parseColor("#336699"));
                } else if (item.getPriority() == android.util.Log.ERROR) {
                    holder.log.setTextColor(Color.parseColor("#992222"));
                } else {
                    holder.log.setTextColor(Color.parseColor("#000000"));
                }

                // A new listener is made on each bind so that a click refers to the item the row
                // now shows, not the one it showed before recycling.
                view.setOnClickListener(new DebugItemClickListener(this, item));

                return view;
            }
    

        /**
         * Caches the row's view lookups so that getView calls findViewById only when it inflates a
         * new row.
         */
        public static class ViewHolder {
                public TextView tag;
                public View tagWrapper;
                public TextView date;
                public View dateWrapper;
                public TextView priority;
                public TextView log;
                public TextView extra;
                final DebuggerLogActivity.DebugAdapter adapter;

                public ViewHolder(DebuggerLogActivity.DebugAdapter adapter) {
                    this.adapter = adapter;
                }
            }
    }
}
