// Host stand-in for Android's call log provider, which Robolectric doesn't have.
package no.dorvinix.stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;

/**
 * CallLog.Calls (content://call_log/calls and calls/ID) in an in-memory SQLite table with the
 * columns that the app writes and reads. As on a device the query puts the caller's selection in
 * parentheses (SQLiteQueryBuilder), which RecentActivity's "1=1) GROUP BY (number" relies on.
 * Registered by Host.registerProviders.
 */
public class CallLogProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is in memory, so the call log starts empty with each provider instance, unlike
        // a device's call log, which persists.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
            + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT,"
            + " new INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    /** The selection, narrowed to the row that a calls/ID URI names. */
    private static String where(Uri uri, String selection) {
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
            new String[] { uri.getLastPathSegment() }) : selectionArgs;
    }

    /**
     * A calls/filter/NUMBER URI (CallLog.Calls.CONTENT_FILTER_URI), which Android's call log
     * provider answers, has three segments and throws IllegalArgumentException in this stub.
     */
    private static boolean isRow(Uri uri) {
        if (!CallLog.AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()
            || !"calls".equals(uri.getPathSegments().get(0)) || uri.getPathSegments().size() > 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getPathSegments().size() == 2;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("calls");
        Cursor cursor = builder.query(db, projection, where(uri, selection), args(uri, selectionArgs), null, null,
            sortOrder == null ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        isRow(uri);
        Uri row = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insertOrThrow("calls", null, values));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("calls", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
    }
}
