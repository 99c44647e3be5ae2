/*
 * Contact accessor for platform level 5 and up, built on ContactsContract. It uses the phone
 * lookup and contacts URIs with "_id" as the id column. Photos come from the contact photo stream,
 * and numbers come from a second query over the phone data rows.
 */
package no.dorvinix.teliodroid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactAccessor5 extends ContactAccessor
{
  public ContactAccessor5()
  {
    this.baseUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    this.contactsUri = ContactsContract.Contacts.CONTENT_URI;
    this.columnDisplayName = "display_name";
    this.columnRingtone = "custom_ringtone";
    this.columnId = "_id";
  }

  @Override
  public Bitmap getPhoto(Context context, long contactId)
  {
    Bitmap photo;
    // Both an id of -1 and a contact with no photo stream yield the bundled default photo.
    if (contactId == -1)
    {
      photo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_PHOTO);
    }
    else
    {
      Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

      InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

      if (input == null)
      {
        photo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_PHOTO);
      }
      else
      {
        // decodeStream returns null when the bytes cannot be decoded, and that null is passed back
        // to the caller.
        photo = BitmapFactory.decodeStream(input);
        // A failed close is ignored, because the bitmap has already been decoded by then.
        try
        {
          input.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    return photo;
  }

  @Override
  public String pickName(ContentResolver resolver, Cursor cursor)
  {
    return cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
  }

  @Override
  public String pickNumber(ContentResolver resolver, Cursor cursor)
  {
    String number = null;
    String hasNumber = cursor.getString(cursor.getColumnIndexOrThrow("has_phone_number"));
    // Any has_phone_number value other than "0", null included, triggers the phone query. A value
    // of "0" returns null without querying.
    if (!"0".equals(hasNumber))
    {
      long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
      // Phone rows are filtered by contact_id, and the loop stops at the first non-null data1. For
      // example, rows with numbers (null, "123", "456") give "123"; no rows at all give null.
      Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = "
        + contactId, null, null);

      String phoneNumSel = "data1";

      while ((phones.moveToNext()) && (number == null))
      {
        number = phones.getString(phones.getColumnIndex(phoneNumSel));
      }
      phones.close();
    }

    return number;
  }
}
