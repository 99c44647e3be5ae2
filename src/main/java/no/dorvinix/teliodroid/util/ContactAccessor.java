/*
 * Creates and caches one contact accessor that matches the device's platform level. It loads
 * ContactAccessor4 below SDK level 5 and ContactAccessor5 otherwise, and each subclass fills the
 * URI and column fields and implements the name, number and photo lookups.
 */
package no.dorvinix.teliodroid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import no.dorvinix.teliodroid.Drawables;

public abstract class ContactAccessor
{
  public static final int DEFAULT_PHOTO = Drawables.default_photo;
  public Uri baseUri;
  public Uri contactsUri;
  public String columnId;
  public String columnDisplayName;
  public String columnRingtone;
  private static ContactAccessor instance;

  /**
   * After the first successful call, the cached instance is returned without checking the SDK
   * again.
   */
  public static ContactAccessor getInstance()
  {
    if (instance != null) {
      return instance;
    }
    // Build.VERSION.SDK is a string, so a non-numeric value makes parseInt throw
    // NumberFormatException.
    int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    String sdkInfo = "sdkVersion=" + sdkVersion;

    String clsName = "no.dorvinix.teliodroid.util.ContactAccessor5";
    if (sdkVersion < 5) {
      clsName = "no.dorvinix.teliodroid.util.ContactAccessor4";
    }
    try
    {
      // The subclass is loaded by name rather than referenced directly. A missing class, a wrong
      // type or a failing constructor all surface as IllegalStateException.
      Class cls = Class.forName(clsName).asSubclass(ContactAccessor.class);
      instance = (ContactAccessor)cls.newInstance();
    } catch (Exception cause) {
      throw new IllegalStateException(cause);
    }

    return instance;
  }

  public abstract String pickName(ContentResolver resolver, Cursor cursor);

  public abstract String pickNumber(ContentResolver resolver, Cursor cursor);

  public abstract Bitmap getPhoto(Context context, long contactId);
}
