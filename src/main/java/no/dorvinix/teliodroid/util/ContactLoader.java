/*
 * Builds the app's contact list in one pass. loadPhoneContacts groups phone data rows into one
 * Contact per contact id, ContactSync.syncContacts returns the contacts it reports back, and
 * splitContacts gives each extra known number its own Contact before the list is stored on
 * TeliodroidApp. loadPhotos runs separately over whatever list the app holds at that time.
 */
package no.dorvinix.teliodroid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.http.ContactSync;

/**
 * Loads device phone contacts, syncs them with ContactSync, splits the returned contacts and hands
 * them to the app as the known contacts.
 */
public class ContactLoader
{
  private static final String TAG = ContactLoader.class.getName();
  private final Context context;

  public ContactLoader(Context context)
  {
    this.context = context;
  }

  /**
   * Keeps input order: each contact expands in place into the one or more contacts that
   * splitContact returns.
   */
  private List splitContacts(List contacts) {
	    LinkedList list = new LinkedList();
	    Iterator iterator = contacts.iterator();

	    while (iterator.hasNext()) {
	      Contact contact = (Contact) iterator.next();
	      list.addAll(splitContact(contact));
	    }

	    return list;
	  }

  /**
   * Each row triggers a linear scan, so grouping n rows can take on the order of n squared
   * comparisons. The first contact with a matching id gets the number; otherwise a new contact
   * with this row's name and number is appended. The same list is returned, not a copy.
   */
  private static List addPhoneNumber(List contacts, long contactId, String displayName, String number, String label)
  {
    boolean exist = false;

    Iterator i = contacts.iterator();
    while (i.hasNext())
    {
      Contact next = (Contact)i.next();
      if (next.getContactId() == contactId)
      {
        next.addNumber(new ContactNumber(number, label));
        exist = true;
        break;
      }
    }

    if (!exist)
    {
      Contact newContact = new Contact(displayName, number, label);
      newContact.setContactId(contactId);
      contacts.add(newContact);
    }

    return contacts;
  }

  /**
   * A contact with exactly one number is returned as the same object, without a copy or photo
   * load.
   */
  private List splitContact(Contact contact)
  {
    LinkedList knownList = new LinkedList();
    List numbers = contact.getNumbers();

    if (numbers.size() == 1)
    {
      knownList.add(contact);
    }
    else
    {
      // An empty number list reaches get(0) and throws IndexOutOfBoundsException. The loop below
      // passes get(0) to addNumber again on the first pass. Example: [A known, B, C known, D
      // known] gives "Name" with A, then A and B added; "Name 2" with C; and "Name 3" with D.
      Contact firstKnownContact = copyContact(contact, contact.getDisplayName(), (ContactNumber)numbers.get(0));

      knownList.add(firstKnownContact);

      // Every known number after the first gets its own contact, the rest stay on the first one
      int knownCount = 0;
      for (Iterator iterator = numbers.iterator(); iterator.hasNext(); )
      {
        ContactNumber number = (ContactNumber)iterator.next();
        if ((number.isKnown()) && (++knownCount > 1))
        {
          Contact known = copyContact(contact, contact
            .getDisplayName() + " " + knownCount, number);

          knownList.add(known);
          continue;
        }
        ((Contact)knownList.get(0)).addNumber(number);
      }
    }
    return knownList;
  }

  /**
   * The copy takes the given name and single number, plus the original's id, company, alias and
   * Facebook id. Its photo is loaded now, once per copy.
   */
  private Contact copyContact(Contact contact, String name, ContactNumber number)
  {
    Contact copy = new Contact(name, number);
    copy.setContactId(contact.getContactId());
    copy.setCompany(contact.getCompany());
    copy.setAlias(contact.getAlias());
    copy.setFacebookId(contact.getFacebookId());
    copy.setPhoto(contact.loadPhoto(context));

    return copy;
  }

  /**
   * Reads every phone data row, where data1 is the number and data2 its type. Rows are sorted by
   * display name, so grouped contacts come out in name order.
   */
  private List loadPhoneContacts()
  {
    long startTime = System.currentTimeMillis();

    List list = new LinkedList();
    ContentResolver cr = context.getContentResolver();

    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    String[] projection = { "contact_id", "_id", "display_name", "data1", "data2" };

    String selection = null;

    String[] selectionArgs = null;
    String sortOrder = "display_name ASC";
    Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
    while (cursor.moveToNext())
    {
      long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
      String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
      int numberType = cursor.getInt(cursor.getColumnIndex("data2"));
      // Types not listed below, such as TYPE_OTHER or TYPE_PAGER, keep "Other". TYPE_CUSTOM also
      // maps to "Other", so the custom label text is never read.
      String label = "Other";
      String displayName = cursor.getString(cursor.getColumnIndex("display_name"));

      switch (numberType)
      {
      case Phone.TYPE_HOME:
        label = "Home";
        break;
      case Phone.TYPE_MOBILE:
        label = "Mobile";
        break;
      case Phone.TYPE_WORK:
        label = "Work";
        break;
      case Phone.TYPE_FAX_WORK:
        label = "Fax work";
        break;
      case Phone.TYPE_FAX_HOME:
        label = "Fax home";
        break;
      case Phone.TYPE_CAR:
        label = "Car";
        break;
      case Phone.TYPE_MAIN:
        label = "Main";
        break;
      case Phone.TYPE_ASSISTANT:
        label = "Assistant";
        break;
      case Phone.TYPE_CUSTOM:
        label = "Other";
      }

      // Rows that share a contact id merge into one Contact, which takes its name from the first
      // row seen.
      list = addPhoneNumber(list, contactId, displayName, phoneNumber, label);
    }
    cursor.close();

    long estimatedTime = System.currentTimeMillis() - startTime;

    String testEnd = "TEST END: " + estimatedTime + "ms";
    return list;
  }

  /**
   * The steps run in order: load, sync, split, publish. The known contacts are only replaced when
   * the split yields contacts, but the dialing flag and last sync time are always set.
   */
  public final void syncContacts()
  {
    long startTime = System.currentTimeMillis();
    long estimatedTime;
    TeliodroidApp app = TeliodroidApp.getInstance();
    estimatedTime = System.currentTimeMillis() - startTime;
    String appTiming = "AAAA PERFORMANCE TESTING - TeliodroidApp.getTeliodroidApp(): " + estimatedTime + "ms";

    startTime = System.currentTimeMillis();
    List contacts = loadPhoneContacts();
    estimatedTime = System.currentTimeMillis() - startTime;
    String loadTiming = "AAAA PERFORMANCE TESTING - getAllPhoneContacts() TOTAL: " + estimatedTime + "ms";

    startTime = System.currentTimeMillis();
    // The split runs on the list that ContactSync returns, not on the raw phone list.
    List knownContacts = ContactSync.syncContacts(context, contacts, false);
    estimatedTime = System.currentTimeMillis() - startTime;
    String syncTiming = "AAAA PERFORMANCE TESTING - ContactSync.tagKnownContacts() TOTAL: " + estimatedTime + "ms";

    startTime = System.currentTimeMillis();
    List knownContactWithOnlyOneKnownNumber = splitContacts(knownContacts);
    estimatedTime = System.currentTimeMillis() - startTime;
    String splitTiming = "AAAA PERFORMANCE TESTING - splitContacts(knownContacts): " + estimatedTime + "ms";
    String knownCount = "AAAA PERFORMANCE TESTING - knownContacts.size(): " + knownContacts.size();
    String splitCount = "AAAA PERFORMANCE TESTING - knownContactWithOnlyOneKnownNumber.size(): " + knownContactWithOnlyOneKnownNumber.size();

    if (knownContactWithOnlyOneKnownNumber.size() > 0)
    {
      app.setKnownContacts(knownContactWithOnlyOneKnownNumber);
    }
    app.setDialing(true);

    // The timestamp is taken after sync and split have finished, so it records completion rather
    // than start.
    app.getPreferences().setLastContactSync(System.currentTimeMillis());
  }

  /**
   * Below SDK level 7 nothing is loaded. Each photo is scaled to 48x48 pixels independently on
   * each axis, so aspect ratio is not kept; for example, a 96x64 photo scales by 0.5 wide and 0.75
   * high.
   */
  public final void loadPhotos() {
	    if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
	      TeliodroidApp app = TeliodroidApp.getInstance();
	      List contacts = app.getKnownContacts();
	      if (contacts != null) {
	        Iterator i = contacts.iterator();
	        while (i.hasNext()) {
	          Contact contact = (Contact) i.next();
	          // Any failure for one contact, including a null bitmap from an undecodable stream,
	          // is swallowed and the loop moves to the next contact.
	          try {
	            long contactId = contact.getContactId();
	            Uri uri = ContentUris.withAppendedId(
	              ContactsContract.Contacts.CONTENT_URI, contactId);
	            InputStream input = ContactsContract.Contacts
	              .openContactPhotoInputStream(
	              context.getContentResolver(), uri);
	            // A contact with no photo stream keeps whatever photo it already had, such as the
	            // one set by copyContact.
	            if (input != null) {
	              Bitmap photo = BitmapFactory.decodeStream(input);
	              input.close();
	              int width = photo.getWidth();
	              int height = photo.getHeight();
	              float newWidth = 48.0F;
	              float newHeight = 48.0F;
	              float scaleWidth = newWidth / width;
	              float scaleHeight = newHeight / height;

	              Matrix matrix = new Matrix();
	              matrix.postScale(scaleWidth, scaleHeight);
	              Bitmap resizedPhoto = Bitmap.createBitmap(photo, 0, 0, 
	                width, height, matrix, false);
	              contact.setPhoto(resizedPhoto);
	            }

	          }
	          catch (Exception e)
	          {
	          }
	        }
	      }
	    }
	  }

}
