// Host stand-in for Android's contacts provider, which Robolectric doesn't have.
package no.dorvinix.stubs.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

/**
 * ContactsContract's contacts (contacts, contacts/ID, and the photo of contacts/ID/photo in column
 * data15), phone rows (data/phones, data/phones/ID: contact_id, display_name, data1 number, data2
 * type, data3 label) and phone lookup (phone_lookup/NUMBER, matched as PhoneNumberUtils.compare
 * does), in an in-memory SQLite database. A contact is inserted into contacts (display_name), its
 * numbers into data/phones (contact_id, data1, data2), its photo into contacts/ID/photo (data15);
 * addContact does all three. Registered by Host.registerProviders.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, PHONES = 4, PHONE = 5, LOOKUP = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    /** Adds a contact with its mobile numbers and photo (PNG or JPEG bytes, or null); returns its id. */
    public static long addContact(ContentResolver resolver, String name, byte[] photo, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        Uri uri = resolver.insert(Contacts.CONTENT_URI, contact);
        long id = ContentUris.parseId(uri);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        if (photo != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            resolver.insert(Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY), values);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // The database is in memory, so contacts start empty with each provider instance, unlike a
        // device's contacts, which persist.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
            + " custom_ringtone TEXT, starred INTEGER NOT NULL DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
            + " data1 TEXT, data2 INTEGER NOT NULL DEFAULT 2, data3 TEXT, is_primary INTEGER NOT NULL DEFAULT 0)");
        String photoId = "CASE WHEN photo IS NULL THEN NULL ELSE contacts._id END AS photo_id";
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, display_name AS display_name_primary,"
            + " custom_ringtone, starred, " + photoId + ", CAST(_id AS TEXT) AS lookup,"
            + " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW phones_view AS SELECT phones._id AS _id, contact_id, display_name,"
            + " '" + Phone.CONTENT_ITEM_TYPE + "' AS mimetype, data1, data2, data3, is_primary, " + photoId
            + " FROM phones JOIN contacts ON contacts._id = contact_id");
        db.execSQL("CREATE VIEW lookup_view AS SELECT contacts._id AS _id, display_name, data1 AS number,"
            + " data2 AS type, data3 AS label, custom_ringtone, starred, CAST(contacts._id AS TEXT) AS lookup, "
            + photoId + " FROM phones JOIN contacts ON contacts._id = contact_id");
        db.execSQL("CREATE VIEW photo_view AS SELECT _id, _id AS contact_id, photo AS data15 FROM contacts"
            + " WHERE photo IS NOT NULL");
        return true;
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The id that the URI names: contacts/ID, contacts/ID/photo, data/phones/ID. */
    private static String id(Uri uri) {
        return uri.getPathSegments().get(match(uri) == PHOTO ? 1 : uri.getPathSegments().size() - 1);
    }

    private static String where(String selection, String column) {
        return column == null ? selection : DatabaseUtils.concatenateWhere(selection, column + " = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs, String column) {
        return column == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id(uri) });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No READ_CONTACTS permission is checked here, while Android's contacts provider throws
        // SecurityException without it.
        int match = match(uri);
        String[] views = { null, "contacts_view", "contacts_view", "photo_view", "phones_view", "phones_view", "lookup_view" };
        String column = match == CONTACT || match == PHONE ? "_id" : match == PHOTO ? "contact_id" : null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(views[match]);
        Cursor cursor = builder.query(db, match == LOOKUP ? null : projection, where(selection, column),
            args(uri, selectionArgs, column), null, null, sortOrder);
        if (match == LOOKUP) {
            cursor = lookup(cursor, uri.getLastPathSegment(), projection);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** The rows whose number matches, with the projection's columns. */
    private static Cursor lookup(Cursor all, String number, String[] projection) {
        String[] columns = projection != null ? projection : all.getColumnNames();
        MatrixCursor result = new MatrixCursor(columns);
        while (all.moveToNext()) {
            if (PhoneNumberUtils.compare(number, all.getString(all.getColumnIndexOrThrow("number")))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int c = all.getColumnIndexOrThrow(columns[i]);
                    row[i] = all.getType(c) == Cursor.FIELD_TYPE_INTEGER ? (Object) all.getLong(c) : all.getString(c);
                }
                result.addRow(row);
            }
        }
        all.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        Uri row;
        // Android's ContactsContract.Contacts refuses inserts, because its contacts come from raw
        // contacts. This stub inserts a contacts row directly.
        if (match == CONTACTS) {
            row = ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insertOrThrow("contacts", null, values));
        } else if (match == PHONES) {
            row = ContentUris.withAppendedId(Phone.CONTENT_URI, db.insertOrThrow("phones", null, values));
        } else if (match == PHOTO) {
            ContentValues photo = new ContentValues();
            photo.put("photo", values.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
            db.update("contacts", photo, "_id = ?", new String[] { id(uri) });
            row = uri;
        } else {
            throw new UnsupportedOperationException("insert " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count;
        if (match == CONTACTS || match == CONTACT) {
            String column = match == CONTACT ? "_id" : null;
            count = db.delete("contacts", where(selection, column), args(uri, selectionArgs, column));
            db.delete("phones", "contact_id NOT IN (SELECT _id FROM contacts)", null);
        } else if (match == PHONES || match == PHONE) {
            String column = match == PHONE ? "_id" : null;
            count = db.delete("phones", where(selection, column), args(uri, selectionArgs, column));
        } else {
            throw new UnsupportedOperationException("delete " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match != CONTACTS && match != CONTACT && match != PHONES && match != PHONE) {
            throw new UnsupportedOperationException("update " + uri);
        }
        String column = match == CONTACT || match == PHONE ? "_id" : null;
        int count = db.update(match <= CONTACT ? "contacts" : "phones", values, where(selection, column),
            args(uri, selectionArgs, column));
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return match == CONTACTS ? Contacts.CONTENT_TYPE : match == CONTACT ? Contacts.CONTENT_ITEM_TYPE
            : match == PHONES ? Phone.CONTENT_TYPE : match == PHONE ? Phone.CONTENT_ITEM_TYPE : null;
    }
}
