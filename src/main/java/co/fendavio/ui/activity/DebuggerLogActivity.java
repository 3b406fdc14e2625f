package co.fendavio.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * Lists stored debug log entries, filtered by a minimum priority and by whitespace-separated
 * search terms.
 */
public class DebuggerLogActivity extends BaseActivity {

    EditText searchField;
    public ListView listView;
    public DebuggerLogActivity$DebugAdapter adapter;

    ArrayList<DebugItem> items = new ArrayList<>();
    ArrayList<String> filterTerms = new ArrayList<>();

    /**
     * Starts at 0, with the spinner initially on "All"; passed to Log.getDebugItems on every
     * filter.
     */
    public int minPriority = 0;

    /**
     * Static entry point so the listener classes can run the private applyFilter.
     */
    public static void applyFilterFor(DebuggerLogActivity activity) {
        activity.applyFilter();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugger_log);

        searchField = (EditText) findViewById(R.id.filter_input);
        ((Button) findViewById(R.id.apply_filter)).setOnClickListener(new DebuggerLogClickListener(this));

        setupPrioritySpinner();

        listView = (ListView) findViewById(R.id.log_list);
        adapter = new DebuggerLogActivity$DebugAdapter(this, this, items);
        listView.setAdapter(adapter);

        // The first load runs with an empty search field, so no term filters are applied.
        applyFilter();
    }

    private void applyFilter() {
        // For example, "  net  error" splits into "", "net", "error". The empty leading piece is
        // dropped below.
        String[] parts = searchField.getText().toString().split("\\s+");

        filterTerms.clear();
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].trim().isEmpty()) {
                filterTerms.add(parts[i].trim());
            }
        }

        // A null result means the debug file could not be read. It is replaced by an empty list so
        // the adapter never holds null.
        items = Log.getDebugItems(minPriority, filterTerms);
        if (items == null) {
            Toast.makeText(this, "Could not read debug file.", Toast.LENGTH_SHORT).show();
            items = new ArrayList<>();
        } else if (items.size() == 0) {
            Toast.makeText(this, "No items found for selection.", Toast.LENGTH_SHORT).show();
        }

        adapter.setItems(items);

        // Posted so the scroll runs after the list has laid out the new items.
        listView.post(new DebuggerLogScrollTask(DebuggerLogActivity.this));
    }

    private void setupPrioritySpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.filter_priority);

        // The order here fixes the position index the spinner listener receives.
        ArrayList<String> priorities = new ArrayList<>();
        priorities.add("All");
        priorities.add("Verbose");
        priorities.add("Debug");
        priorities.add("Info");
        priorities.add("Warn");
        priorities.add("Error");

        ArrayAdapter<String> prioAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, priorities);

        spinner.setAdapter(prioAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new DebuggerLogSpinnerListener(this));
    }
}
