package no.dorvinix.teliodroid.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/** TEMPORARY until the start's provider stand-in is merged. */
public class TempCallLog extends ContentProvider {
    static final List<Object[]> rows = new ArrayList<>();

    @Override public boolean onCreate() { rows.clear(); return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE};
        MatrixCursor c = new MatrixCursor(cols);
        for (Object[] r : rows) c.addRow(r);
        return c;
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public Uri insert(Uri uri, ContentValues v) {
        rows.add(new Object[] {v.getAsString(CallLog.Calls.NUMBER), v.getAsString(CallLog.Calls.CACHED_NAME),
            v.getAsLong(CallLog.Calls.DATE), v.getAsInteger(CallLog.Calls.TYPE)});
        return uri;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        int n = rows.size();
        if (selection == null) rows.clear(); else rows.removeIf(r -> r[0].equals(args[0]));
        return n - rows.size();
    }

    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
