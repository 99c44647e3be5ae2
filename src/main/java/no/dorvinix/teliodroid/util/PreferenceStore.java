/*
 * Wraps two private SharedPreferences files: "Preferences" for settings and "CallStats", each
 * edited through one reused editor. Every setter calls commit, so each write is persisted
 * synchronously. The installation id is stored gzip-compressed and hex-encoded, and is read back
 * through hexToBytes and gunzip. Each new store also replaces the static dataUsage.
 */
package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class PreferenceStore
{
  private final String TAG = PreferenceStore.class.getName();

  private final SharedPreferences prefs;

  private final SharedPreferences.Editor prefsEditor;

  final SharedPreferences callStatsPrefs;

  final SharedPreferences.Editor callStatsEditor;

  /**
   * Static and reassigned by every constructor, so it is bound to the most recently built store.
   */
  public static DataUsage dataUsage;

  public PreferenceStore(Context context)
  {
    callStatsPrefs = context.getSharedPreferences("CallStats", Context.MODE_PRIVATE);

    callStatsEditor = callStatsPrefs.edit();

    prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    prefsEditor = prefs.edit();

    dataUsage = new DataUsage(this);
  }

  /**
   * Reads the gzip stream 1 KB at a time and turns the bytes into a string with the platform
   * default charset.
   */
  private static String gunzip(byte[] value) throws IOException
  {
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(value);
    BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(bytesIn));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    while ((len = in.read(buffer)) > 0) {
      baos.write(buffer, 0, len);
    }
    String unzipped = baos.toString();
    bytesIn.close();
    in.close();
    baos.close();

    return unzipped;
  }

  /**
   * Writes two lowercase hex digits per byte, high nibble first, so byte 0x1F becomes "1f". A null
   * input gives null.
   */
  private static String toHex(byte[] bytes)
  {
    String result = null;

    if (bytes == null) {
      result = null;
    } else {
      StringBuilder sb = new StringBuilder(bytes.length * 2);

      for (byte b : bytes) {
        sb.append("0123456789abcdef".charAt((b & 0xF0) >> 4)).append("0123456789abcdef".charAt(b & 0xF));
      }

      result = sb.toString();
    }

    return result;
  }

  /**
   * Reverses the encoding that storeId applies, and throws IOException when the bytes are not
   * valid gzip.
   */
  public static String decompressHex(String value) throws IOException
  {
    return gunzip(hexToBytes(value));
  }

  /**
   * Expects an even-length string, since an odd length makes charAt(i + 1) throw. Each pair is
   * decoded as "0x.." and narrowed to a byte, so "ff" gives 255 and then -1.
   */
  private static byte[] hexToBytes(String hex)
  {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length(); i += 2) {
      bytes[(i / 2)] = Integer.decode(
        "0x" + hex.charAt(i) + 
        hex.charAt(i + 1))
        .byteValue();
    }
    return bytes;
  }

  public final float getVolume()
  {
    // Returns 0.75 when no volume has been stored.
    return prefs.getFloat("volume", 0.75F);
  }

  public final void setVolume(float volume) {
    prefsEditor.putFloat("volume", volume);
    prefsEditor.commit();
  }

  public final void setSyncTime(long syncTime) {
    prefsEditor.putLong("976gie78gdiwgq", syncTime);
    prefsEditor.commit();
  }

  public final void setFacebookId(String userId) {
    prefsEditor.putString("facebookUserId", userId);
    prefsEditor.commit();
  }

  public final void setUse3g(boolean enabled) {
    prefsEditor.putBoolean("use3g", enabled);
    prefsEditor.commit();
  }

  public final void setLastContactSync(long syncTime) {
    prefsEditor.putLong("7gjgasd6565drw", syncTime);
    prefsEditor.commit();
  }

  public final void setC2dmToken(String token) {
    prefsEditor.putString("c2dm", token);
    prefsEditor.commit();
  }

  public final void setErrorReportSending(boolean enabled) {
    prefsEditor.putBoolean("errorReportSending", enabled);
    prefsEditor.commit();
  }

  /**
   * The default when nothing is stored depends on the flavor: false for SKYCALL_APP and true for
   * every other flavor.
   */
  public final boolean isUse3g() {
	  if(TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
		  return prefs.getBoolean("use3g", false);
	  } else {
		  return prefs.getBoolean("use3g", true);
	  }
  }

  public final void setProvisioningUrl(String url) {
    prefsEditor.putString("fullProvUrl", url);
    prefsEditor.commit();
  }

  public final void setNativeDialerIntegration(boolean enabled) {
    prefsEditor.putBoolean("nativeDialerIntegration", enabled);
    prefsEditor.commit();
  }

  public final boolean isErrorReportSending() {
    // Defaults to true when nothing is stored.
    boolean result = prefs.getBoolean("errorReportSending", true);

    return result;
  }

  /**
   * Encodes the value with the default charset, matching gunzip's decoding. Closing bos finishes
   * the gzip stream, so toByteArray must come after the close to include the gzip trailer. Any
   * failure is rethrown as RuntimeException.
   */
  public final void storeId(String value) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzos = new GZIPOutputStream(baos);
      BufferedOutputStream bos = new BufferedOutputStream(gzos);

      bos.write(value.getBytes());

      bos.close();

      byte[] compressed = baos.toByteArray();
      baos.close();

      String val = toHex(compressed);

      prefsEditor.putString("T985968098", val);
      prefsEditor.commit();
    }
    catch (Exception cause)
    {
      Log.e(TAG, "Unable to store id");
      throw new RuntimeException(cause);
    }
  }

  public final void setMiscFlag(boolean flag) {
    prefsEditor.putBoolean("asdfasdfasdf", flag);
    prefsEditor.commit();
  }

  public final boolean isNativeDialerIntegration() {
    boolean result = prefs.getBoolean("nativeDialerIntegration", false);

    return result;
  }

  /**
   * When nothing is stored and create is true, a 32-character id is made from a random UUID (36
   * characters less 4 dashes) and stored. When create is false, null is returned. A stored value
   * that cannot be decoded raises RuntimeException.
   */
  public final String getOrCreateId(boolean create) {
    String result = null;
    String compressedID = prefs.getString("T985968098", null);

    if (compressedID == null) {
      if (create) {
        result = UUID.randomUUID().toString().replaceAll("-", "");

        storeId(result);
      }
    }
    else try {
      result = gunzip(hexToBytes(compressedID));
    }
    catch (Exception cause)
    {
      Log.e(TAG, "Unable to retrive id");
      throw new RuntimeException(cause);
    }

    return result;
  }

  public final boolean isMiscFlag() {
    boolean result = prefs.getBoolean("asdfasdfasdf", false);

    return result;
  }

  public final String getC2dmToken() {
    String result = prefs.getString("c2dm", null);

    return result;
  }

  public final long getSyncTime() {
    long result = prefs.getLong("976gie78gdiwgq", 0);

    return result;
  }

  public final long getLastContactSync() {
    long result = prefs.getLong("7gjgasd6565drw", 0);

    return result;
  }

  public final String getProvisioningUrl() {
    String result = prefs.getString("fullProvUrl", null);

    return result;
  }

  /**
   * Returns true on the first call for this preferences file, then stores false so that every
   * later call returns false.
   */
  public final boolean consumeFirstStart() {
    boolean result = prefs.getBoolean("first_start", true);
    prefsEditor.putBoolean("first_start", false);
    prefsEditor.commit();

    return result;
  }
}
