package co.fendavio.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor over one table of PendingMessageProvider with typed reads by column name. Column names
 * missing from the projection throw IllegalArgumentException; a stored null reads as null.
 */
public abstract class AbstractCursor extends CursorWrapper {
    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public abstract long getId();

    public Integer getIntegerOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getInt(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getLong(index);
    }

    public String getStringOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getString(index);
    }

    /**
     * Booleans are stored as 1/0.
     */
    public Boolean getBooleanOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getInt(index) != 0;
    }
}
