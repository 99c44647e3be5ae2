/*
 * Contact accessor for platform levels below 5, built on the older Contacts provider. It uses the
 * people and phones URIs, takes the "person" column as the id, and loads photos through
 * People.loadContactPhoto.
 */
package no.dorvinix.teliodroid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Contacts;

public class ContactAccessor4
  extends ContactAccessor
{
  public ContactAccessor4()
  {
    this.baseUri = Contacts.Phones.CONTENT_FILTER_URL;
    this.contactsUri = Contacts.People.CONTENT_URI;
    this.columnDisplayName = "display_name";
    this.columnRingtone = "custom_ringtone";
    this.columnId = "person";
  }

  @Override
  public Bitmap getPhoto(Context context, long contactId) {
	  // An id of -1 stands for no contact, so the bundled default photo is decoded. For a real id,
	  // loadContactPhoto falls back to DEFAULT_PHOTO itself.
	  if (contactId == -1)
	      return BitmapFactory.decodeResource(context.getResources(), DEFAULT_PHOTO);
	    else
	      return Contacts.People.loadContactPhoto(context, ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId), DEFAULT_PHOTO, null);
  }

  @Override
  public String pickName(ContentResolver resolver, Cursor cursor) {
    // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "name" column.
    return cursor.getString(cursor.getColumnIndexOrThrow("name"));
  }

  @Override
  public String pickNumber(ContentResolver resolver, Cursor cursor) {
    return cursor.getString(cursor.getColumnIndexOrThrow("number"));
  }
}
