package co.fendavio.provider.base;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause with "?" placeholders and its arguments, plus an ORDER BY clause, for one
 * table of PendingMessageProvider. Conditions are appended in call order; and() joins them.
 * Values are written as arguments: Boolean as 1/0, enums as their ordinal, anything else with
 * String.valueOf.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();
    private final StringBuilder mOrderBy = new StringBuilder();

    protected abstract Uri baseUri();

    /**
     * A null array, or a single null value, gives IS NULL; several values give IN (?,...).
     */
    protected void addEquals(String column, Object[] value) {
        addValues(column, value, false);
    }

    /**
     * The negation of addEquals: IS NOT NULL, NOT IN (?,...) or &lt;&gt; ?.
     */
    protected void addNotEquals(String column, Object[] value) {
        addValues(column, value, true);
    }

    private void addValues(String column, Object[] value, boolean not) {
        mSelection.append(column);
        if (value == null || (value.length == 1 && value[0] == null)) {
            mSelection.append(not ? " IS NOT NULL" : " IS NULL");
        } else if (value.length > 1) {
            mSelection.append(not ? " NOT IN (" : " IN (");
            for (int i = 0; i < value.length; i++) {
                if (i > 0) mSelection.append(",");
                mSelection.append("?");
                mSelectionArgs.add(valueOf(value[i]));
            }
            mSelection.append(")");
        } else {
            mSelection.append(not ? "<>?" : "=?");
            mSelectionArgs.add(valueOf(value[0]));
        }
    }

    protected void addLike(String column, String[] values) {
        addPattern(column, values, " LIKE ?");
    }

    protected void addContains(String column, String[] values) {
        addPattern(column, values, " LIKE '%' || ? || '%'");
    }

    protected void addStartsWith(String column, String[] values) {
        addPattern(column, values, " LIKE ? || '%'");
    }

    protected void addEndsWith(String column, String[] values) {
        addPattern(column, values, " LIKE '%' || ?");
    }

    /**
     * Several values match any of them: (column LIKE ? OR column LIKE ?).
     */
    private void addPattern(String column, String[] values, String operator) {
        mSelection.append("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) mSelection.append(" OR ");
            mSelection.append(column).append(operator);
            mSelectionArgs.add(values[i]);
        }
        mSelection.append(")");
    }

    protected void addGreaterThan(String column, Object value) {
        addCompare(column, ">?", value);
    }

    protected void addGreaterThanOrEquals(String column, Object value) {
        addCompare(column, ">=?", value);
    }

    protected void addLessThan(String column, Object value) {
        addCompare(column, "<?", value);
    }

    protected void addLessThanOrEquals(String column, Object value) {
        addCompare(column, "<=?", value);
    }

    private void addCompare(String column, String operator, Object value) {
        mSelection.append(column).append(operator);
        mSelectionArgs.add(valueOf(value));
    }

    private static String valueOf(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        if (value instanceof Enum) return String.valueOf(((Enum<?>) value).ordinal());
        return String.valueOf(value);
    }

    protected Object[] toObjectArray(long... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    protected Object[] toObjectArray(Boolean value) {
        return new Object[] { value };
    }

    @SuppressWarnings("unchecked")
    public T and() {
        mSelection.append(" AND ");
        return (T) this;
    }

    protected void orderBy(String name, boolean desc) {
        if (mOrderBy.length() > 0) mOrderBy.append(",");
        mOrderBy.append(name);
        if (desc) mOrderBy.append(" DESC");
    }

    public Uri uri() {
        return baseUri();
    }

    /**
     * The WHERE clause without the keyword, or null when nothing was added.
     */
    public String sel() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    /**
     * The arguments for the "?" of sel(), in order, or null when there are none.
     */
    public String[] args() {
        if (mSelectionArgs.isEmpty()) return null;
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    /**
     * The ORDER BY clause without the keyword, or null when no ordering was added.
     */
    public String order() {
        return mOrderBy.length() == 0 ? null : mOrderBy.toString();
    }

    /**
     * Deletes the rows matching this selection and returns their number.
     */
    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(uri(), sel(), args());
    }
}
