/*
 * Migrates the pending-message schema from any older version to 12. Each "oldVersion < N" block
 * brings a database from before version N forward, and every block whose threshold exceeds the
 * stored version runs in ascending order within one call. Most steps catch and ignore exceptions
 * or check columns first, so a step whose change is already present is skipped rather than failing
 * the upgrade. columnExists probes a table's columns with a zero-row query. The create and open
 * hooks are empty.
 */
package co.fendavio.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helper to make it easier to deal with database migrations. Add your migration code to the
 * onUpgrade method.
 */
public class PendingMessageSQLiteOpenHelperCallbacks {

    private static final String TAG = PendingMessageSQLiteOpenHelperCallbacks.class.getSimpleName();

    /**
     * The helper calls these hooks around table creation and after each open; they currently do
     * nothing.
     */
    public void onPreCreate(Context context, SQLiteDatabase db) {
    }

    public void onOpen(Context context, SQLiteDatabase db) {
    }

    public void onPostCreate(Context context, SQLiteDatabase db) {
    }

    public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Trace for oldVersion 7: the blocks for below 8, 9, 10 and 12 run, while the "below 11"
        // branch is skipped because it is the else of "below 10".
        if (oldVersion < 2) {
            // This step has no try/catch, so any failure here escapes onUpgrade and the upgrade
            // does not complete.
            db.execSQL("ALTER TABLE message ADD COLUMN is_curfew INTEGER NOT NULL DEFAULT '0';");
        }

        if (oldVersion < 3) {
            try {
                // The current CREATE text already includes the attachment and stitch_id columns.
                // From version 1, the later steps that add those columns therefore hit existing
                // columns, which is why they are guarded or wrapped in catches.
                db.execSQL(PendingMessageSQLiteOpenHelper.SQL_CREATE_TABLE_DRAFT_MESSAGE);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 8) {
            try {
                db.execSQL(PendingMessageSQLiteOpenHelper.SQL_CREATE_TABLE_OST_MESSAGE);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 9) {
            try {
                // Checking first avoids a duplicate-column error when draft_message was just
                // created with its current schema above.
                if (!columnExists(db, "draft_message", "attachment_type")) {
                    db.execSQL("ALTER TABLE draft_message ADD COLUMN attachment_type TEXT;");
                }
            } catch (Exception e) {
            }
            try {
                if (!columnExists(db, "draft_message", "attachment_uri")) {
                    db.execSQL("ALTER TABLE draft_message ADD COLUMN attachment_uri TEXT;");
                }
            } catch (Exception e) {
            }
            try {
                if (!columnExists(db, "message", "message_attachment_type")) {
                    db.execSQL("ALTER TABLE message ADD COLUMN message_attachment_type TEXT;");
                }
            } catch (Exception e) {
            }
            try {
                if (!columnExists(db, "message", "message_attachment_uri")) {
                    db.execSQL("ALTER TABLE message ADD COLUMN message_attachment_uri TEXT;");
                }
            } catch (Exception e) {
            }
            // Update Message types
            try {
                // Copies each legacy per-media URI into the generic attachment columns with a
                // wildcard MIME type, but only into rows whose generic URI is still null or empty.
                // Because image runs first, a row holding both an image and a video URI keeps the
                // image: after the first update its attachment_uri is no longer empty.
                if (columnExists(db, "draft_message", "message_img_uri")) {
                    db.execSQL("UPDATE draft_message SET "
                        + "attachment_uri = message_img_uri, "
                        + "attachment_type = \"image/*\" "
                        + "WHERE (attachment_uri IS NULL OR attachment_uri = '') AND message_img_uri IS NOT NULL;");
                }
                if (columnExists(db, "draft_message", "message_vid_uri")) {
                    db.execSQL("UPDATE draft_message SET "
                        + "attachment_uri = message_vid_uri, "
                        + "attachment_type = \"video/*\" "
                        + "WHERE (attachment_uri IS NULL OR attachment_uri = '') AND message_vid_uri IS NOT NULL;");
                }
                if (columnExists(db, "draft_message", "message_aud_uri")) {
                    db.execSQL("UPDATE draft_message SET "
                        + "attachment_uri = message_aud_uri, "
                        + "attachment_type = \"audio/*\" "
                        + "WHERE (attachment_uri IS NULL OR attachment_uri = '') AND message_aud_uri IS NOT NULL;");
                }

                if (columnExists(db, "message", "message_img_uri")) {
                    db.execSQL("UPDATE message SET "
                            + "message_attachment_uri = message_img_uri, "
                            + "message_attachment_type = \"image/*\" "
                            + "WHERE (message_attachment_uri IS NULL OR message_attachment_uri = '') AND message_img_uri IS NOT NULL;");
                }
                if (columnExists(db, "message", "message_vid_uri")) {
                    db.execSQL("UPDATE message SET "
                            + "message_attachment_uri = message_vid_uri, "
                            + "message_attachment_type = \"video/*\" "
                            + "WHERE (message_attachment_uri IS NULL OR message_attachment_uri = '') AND message_vid_uri IS NOT NULL;");
                }
                if (columnExists(db, "message", "message_aud_uri")) {
                    db.execSQL("UPDATE message SET "
                            + "message_attachment_uri = message_aud_uri, "
                            + "message_attachment_type = \"audio/*\" "
                            + "WHERE (message_attachment_uri IS NULL OR message_attachment_uri = '') AND message_aud_uri IS NOT NULL;");
                }

                // After copying, the legacy columns remain in the tables but are emptied. Since
                // this whole section shares one try, a failure partway skips every later statement
                // in it.
                if (columnExists(db, "draft_message", "message_img_uri")) {
                    db.execSQL("UPDATE draft_message SET message_img_uri = NULL;");
                }
                if (columnExists(db, "draft_message", "message_vid_uri")) {
                    db.execSQL("UPDATE draft_message SET message_vid_uri = NULL;");
                }
                if (columnExists(db, "draft_message", "message_aud_uri")) {
                    db.execSQL("UPDATE draft_message SET message_aud_uri = NULL;");
                }

                if (columnExists(db, "message", "message_img_uri")) {
                    db.execSQL("UPDATE message SET message_img_uri = NULL;");
                }
                if (columnExists(db, "message", "message_vid_uri")) {
                    db.execSQL("UPDATE message SET message_vid_uri = NULL;");
                }
                if (columnExists(db, "message", "message_aud_uri")) {
                    db.execSQL("UPDATE message SET message_aud_uri = NULL;");
                }
            } catch (Exception e) {
            }
        }

        // Before 10, thread_details is created from the current definition, which already has
        // ring_tone. Only a database at exactly version 10 needs the column added, hence the
        // else-if.
        if (oldVersion < 10) {
            try {
                db.execSQL(PendingMessageSQLiteOpenHelper.SQL_CREATE_TABLE_THREAD_DETAILS);
            } catch (Exception e) {
            }
        } else if (oldVersion < 11) {
            try {
                db.execSQL("ALTER TABLE thread_details "
                    + "ADD COLUMN ring_tone TEXT;");
            } catch (Exception e) {
            }
        }

        // Each table gets its own try, so an existing stitch_id in one table does not stop the
        // column from being added to the others. Tables created by the earlier blocks already have
        // it.
        if (oldVersion < 12) {
            try {
                db.execSQL("ALTER TABLE message "
                    + "ADD COLUMN stitch_id INTEGER;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE draft_message "
                    + "ADD COLUMN stitch_id INTEGER;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE ost_message "
                    + "ADD COLUMN stitch_id INTEGER;");
            } catch (Exception e) {
            }
        }
    }

    /**
     * A "LIMIT 0" query returns no rows but still exposes column names, and getColumnIndex gives
     * -1 for an absent name. Any error, such as a missing table, also yields false, so the caller
     * then attempts an ALTER that fails inside its own catch. The cursor is closed in every case.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            int index = cursor.getColumnIndex(column);
            if (index != -1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
