/*
 * Searches the device contacts for a peer by appending the encoded peer to ContactAccessor's base
 * URI. The first row with a non-null display name becomes a Contact carrying that name, the peer
 * as its number and the photo ContactAccessor loads for the row's id. Returns null when no row has
 * a name.
 */
package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContactLookup {

	private static final String tag = ContactLookup.class.getName();

	protected static Contact lookupContact(String peer, Context context) {
		Contact contact = null;
		ContactAccessor accessor = ContactAccessor.getInstance();

		Uri userNameLookupUri = Uri.withAppendedPath(accessor.baseUri, Uri.encode(peer));
		Cursor cursor = context.getContentResolver().query(userNameLookupUri, null, null, null, null);

		int numResults = cursor.getCount();

		if (numResults > 0) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(accessor.columnDisplayName));

				if (name != null) {
					long contactId = cursor.getLong(cursor.getColumnIndex(accessor.columnId));

					contact = new Contact(name, peer, accessor.getPhoto(context, contactId));
					break;
				}
			}
		}
		cursor.close();

		return contact;
	}
}
