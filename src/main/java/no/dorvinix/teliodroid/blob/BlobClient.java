/*
 * Wraps the blob server's HTTP API on top of HttpRequests: it uploads a conversation and reads
 * back its Location, downloads the message list and turns its JSON into Conversation objects, and
 * downloads, deletes or attaches thumbnails to single blobs. The server URL, user agent and
 * credentials are read from the TeliodroidApp singleton on every call. The only state kept between
 * calls is the sync time in PreferenceStore. fetchBlobs reads it to choose a full or a diff
 * request and writes it after a fetch that adds messages. Public methods catch the checked
 * exceptions from their requests, print the trace and return a fallback value instead of throwing.
 */
package no.dorvinix.teliodroid.blob;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.http.HttpMethod;
import no.dorvinix.teliodroid.http.HttpRequests;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.MessageType;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the blob endpoint at the blob server URL. Every request authenticates with the
 * active number and the preferences id joined as "number:id".
 */
public class BlobClient {
	/**
	 * Used both as the log tag and in the message of the exception for an unsupported type.
	 */
	private final static String TAG = BlobClient.class.getName();


	/**
	 * Uploads one message and returns its Location header. Returns "unknown_location" when there
	 * is no blob server URL, the type is unhandled, or a caught exception occurs. Throws when there
	 * is no mime and the type is neither text nor image.
	 */
	public static String sendBlob(Conversation conversation, Context context) {
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		String mime      = null;
		StringBuffer url = new StringBuffer();
		String location  = "unknown_location";

		if (app.getBlobServerUrl() != null) {
			url.append(app.getBlobServerUrl());

			// An explicit mime on the conversation always wins. Without one, only text and image
			// get a default, so an AudioMessage or VideoMessage with no mime throws here before
			// any request is sent.
			if (conversation.getMime() != null) {
				mime = conversation.getMime();
			}
			else if (conversation.getType() == MessageType.TextMessage) {
				mime = "text/plain;charset=UTF-8";
			}
			else if (conversation.getType() == MessageType.ImageMessage) {
				mime = "image/png";
			}
			else {
				throw new RuntimeException(conversation.getType().toString()
				    + " not supported by " + TAG);
			}

			url.append("?recipient=");
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into '+', so a description "hi there" becomes "description=hi+there".
			url.append(URLEncoder.encode(conversation.getNumber()));
			url.append("&description=");
			url.append(URLEncoder.encode(conversation.getDescription()));
			Log.d(TAG, "sendBlob - Request url: " + url);
			Log.d(TAG, "Mime type: " + mime);
			Log.d(TAG, "sendBlob - sender: " + conversation.getAccount());
			String[] result = null;

			try {
				String auth =
				    Base64.encodeToString((app.getActiveNumber()
				        + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);

				switch (conversation.getType()) {
				case TextMessage: {
					// Text messages send the description as the POST body as well as in the query
					// string.
					result = HttpRequests.sendRequest(context,
					        url.toString(),
					        conversation.getDescription(),
					        userAgent,
					        auth,
					        HttpMethod.POST,
					        mime);
					break;
				}
				case AudioMessage:
				case VideoMessage:
				case ImageMessage: {
					// Audio, video and image messages stream the file at the local path, and
					// file.length() gives the size. A missing file ends up in the
					// FileNotFoundException handler and yields "unknown_location".
					File file = new File(conversation.getLocalPath());
					FileInputStream stream = new FileInputStream(file);

					result = HttpRequests.sendStreamRequest(context,
					        url.toString(),
					        stream,
					        file.length(),
					        userAgent,
					        auth,
					        HttpMethod.POST,
					        mime);
					break;
				}
				// Reached only when the conversation carries its own mime but its type is none of
				// the four handled above; the method returns "unknown_location" without sending
				// anything.
				default: {
					Log.w(TAG, "sendBlob: unknown content type: " + conversation.getType());
					return location;
				}
				}

				if (result != null) {
					Log.d(TAG, "Send blob response: " + result[0]);
				}

				// result[1] holds the response headers. The Location value is read from it in the
				// "name|value" line format that findHeaderValue parses.
				location = findHeaderValue(result[1], "Location");

				if (location == null) {
					location = "unknown_location";
				}
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				location = "unknown_location";
			}
			catch (CertificateException e) {
				e.printStackTrace();
				location = "unknown_location";
			}
			catch (KeyStoreException e) {
				e.printStackTrace();
				location = "unknown_location";
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				location = "unknown_location";
			}
			catch (IOException e) {
				e.printStackTrace();
				location = "unknown_location";
			}

			Log.d(TAG, "Returning location: " + location);
		}
		else {
			Log.w(TAG, "sendBlob: no server url");
		}

		return location;
	}


	/**
	 * Splits the headers on newlines and returns the second '|'-separated field of the first line
	 * that starts with the header name and has at least two fields. "Location|abc/1|x" yields
	 * "abc/1". The match is a case-sensitive prefix, so a "Location-Extra|y" line would also
	 * match, and a line with leading spaces never matches. The result is null when either argument
	 * is null or empty, or when no line fits.
	 */
	private static String findHeaderValue(String headers, String header) {
		String value = null;

		if (headers != null && headers.length() != 0
		    && header != null && header.length() != 0) {
			String[] lines = headers.split("\n");

			for (String line : lines) {
				if (line != null && line.startsWith(header)) {
					line = line.trim();
					String[] kv = line.split("\\|");

					if (kv.length > 1) {
						value = kv[1];
						break;
					}
				}
			}
		}

		return value;
	}


	/**
	 * Returns null when there is no blob server URL or a caught exception occurs. A stored sync
	 * time above 0 asks only for changes since then. Otherwise the full list is fetched.
	 */
	public static BlobSyncResult fetchBlobs(Context context) {
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		BlobSyncResult result = null;
		String url = app.getBlobServerUrl();

		if (url != null && url.length() != 0) {
			// Parses the X-Current-Time header in RFC 1123 form, with English day and month names
			// and UTC, into the millisecond value stored as the sync time.
			DateTimeFormatter format =
			    DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
			        .withLocale(Locale.US)
			        .withZone(DateTimeZone.UTC);
			PreferenceStore prefs = app.getPreferences();
			long lastSynced = prefs.getSyncTime();
			DateTime timeStamp = new DateTime(lastSynced);
			boolean diffSync = false;
			// With a diff request, the since parameter is the ISO 8601 form of the stored instant
			// in the default time zone. diffSync tells parseBlobList to expect an object holding
			// "added" and "received" arrays instead of a bare array.
			if (lastSynced > 0) {
				diffSync = true;
				url += "?format=diff&since=";
				url += URLEncoder.encode(ISODateTimeFormat.dateTime().print(timeStamp));
			}

			Log.d(TAG, "URL: " + url);

			try {
				String user = app.getActiveNumber();
				String pass = app.getPreferences().getOrCreateId(true);
				String auth = Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP);
				Log.d(TAG, "user: " + user);
				String[] strs = HttpRequests.sendRequest(context,
				        url,
				        "",
				        userAgent,
				        auth,
				        HttpMethod.GET,
				        null);
				Log.d(TAG, "get blob response: " + strs[0]);
				result = parseBlobList(context, strs[0], diffSync);

				// The sync time advances only when at least one message was added. A diff that
				// returns only received entries leaves it unchanged, so the next call asks for the
				// same window again.
				if (result != null && result.getAddedMessages() != null
				    && result.getAddedMessages().size() > 0) {
					Log.d(TAG, "Repsonse: " + strs[0]);
					Log.d(TAG, "Headers: " + strs[1]);
					String curTime = findHeaderValue(strs[1],
					        "X-Current-Time");
					Log.d(TAG, "Setting new latest sync time: " + curTime);
					// A header value in the wrong format makes Joda throw
					// IllegalArgumentException. The handler below then returns null, and the sync
					// time stays unchanged, even though the list parsed.
					prefs.setSyncTime(format.parseDateTime(curTime).getMillis());
				}

				return result;
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			catch (CertificateException e) {
				e.printStackTrace();
			}
			catch (KeyStoreException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Receiving CRAP from server..." + e.getMessage());
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG,
				    "Receiving CRAP from server..." + e.getMessage()
				);
			}
		}

		return null;
	}


	private static BlobSyncResult parseBlobList(Context context,
	        String response, boolean diffSync) throws JSONException {
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		// Builds its own credentials because it makes further requests, the thumbnail downloads,
		// while it parses.
		String auth = Base64.encodeToString((app.getActiveNumber()
		        + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);
		JSONObject joRoot = null;
		Conversation media = null;
		boolean fetchThumbnail = false;
		JSONArray addedMessages = null;
		JSONArray receivedMessages = null;

		// A diff response must contain both arrays; getJSONArray throws JSONException if either is
		// missing, and fetchBlobs then returns null. A full response leaves receivedMessages null,
		// so the received list comes back empty.
		if (diffSync) {
			joRoot = new JSONObject(response);
			addedMessages = joRoot.getJSONArray("added");
			receivedMessages = joRoot.getJSONArray("received");
		}
		else {
			addedMessages = new JSONArray(response);
		}

		List messages = new LinkedList();

		for (int i = 0; i < addedMessages.length(); i++) {
			JSONObject obj = addedMessages.getJSONObject(i);
			// Every field read here is required. A missing key throws JSONException and discards
			// the whole list, not just this entry.
			int len = obj.getInt("contentLength");
			String location = obj.getString("location");
			// Locations are relative, so the blob server URL is prefixed to make later GET and
			// DELETE usable directly.
			location = app.getBlobServerUrl() + "/" + location;
			String sender = obj.getString("username");
			String direction = obj.getString("userRole");
			String peer = obj.getString("peer");
			String created = obj.getString("created");
			String contentType = obj.getString("contentType");
			String description = obj.getString("description");

			// Only a userRole of "sender", in any letter case, marks a message as sent by this
			// user; any other value makes it incoming.
			boolean isSend = direction.equalsIgnoreCase("sender");
			media = new Conversation(isSend);
			media.setAccount(sender);
			media.setNumber(peer);
			media.setDescription(description);
			// The created value must be ISO 8601. A malformed value throws
			// IllegalArgumentException, which fetchBlobs catches and answers with null.
			media.setCreated(ISODateTimeFormat.dateTime().parseDateTime(created));
			media.setLocation(location);
			media.setContentLength(len);
			fetchThumbnail = false;
			media.setMime(contentType);

			// The content type prefix picks the message type. An unmatched type such as
			// "application/pdf" leaves the type unset, yet the entry is still added to the list.
			if (contentType.startsWith("text")) {
				media.setType(MessageType.TextMessage);
			}
			else if (contentType.startsWith("video")) {
				media.setType(MessageType.VideoMessage);
				fetchThumbnail = true;
			}
			else if (contentType.startsWith("audio")) {
				media.setType(MessageType.AudioMessage);
			}
			else if (contentType.startsWith("image")) {
				media.setType(MessageType.ImageMessage);
				fetchThumbnail = true;
			}

			// Only video and image entries ask for location + "/thumbnail". A failed download is
			// logged, and the message is kept without a thumbnail.
			if (fetchThumbnail) {
				try {
					media.setThumbnail(HttpRequests.fetchBitmap(context, media
					        .getLocation() + "/thumbnail", userAgent, auth));
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e(TAG,
					    "Unable to set thumbnail: " + e.getMessage()
					);
				}
				catch (ClientProtocolException e) {
					e.printStackTrace();
					Log.e(TAG,
					    "Unable to set thumbnail: " + e.getMessage()
					);
				}
				catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG,
					    "Unable to set thumbnail: " + e.getMessage()
					);
				}
			}

			messages.add(media);
		}

		// Received entries carry only the absolute location, the direction and the received flag;
		// every other field stays unset.
		List received = new LinkedList();

		if (receivedMessages != null) {
			for (int i = 0; i < receivedMessages.length(); i++) {
				JSONObject obj = receivedMessages.getJSONObject(i);
				String location = obj.getString("location");
				location = app.getBlobServerUrl() + "/" + location;
				String direction = obj.getString("userRole");
				boolean isSend = direction.equalsIgnoreCase("sender");
				media = new Conversation(isSend);
				media.setLocation(location);
				media.setReceived(true);
				received.add(media);
			}
		}

		// Both lists are always non-null, though either may be empty.
		BlobSyncResult result = new BlobSyncResult();
		result.setAddedMessages(messages);
		result.setReceivedMessages(received);

		return result;
	}


	/**
	 * Sends DELETE to the blob server URL, adding a URL-encoded peer query when peerId is not
	 * null. Failures are only printed, so the caller cannot tell whether it worked.
	 */
	public static void deleteAllBlobs(Context context, String peerId) {
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		String url;

		if (peerId == null) {
			url = app.getBlobServerUrl();
		}
		else {
			url = app.getBlobServerUrl() + "?peer=" + URLEncoder.encode(peerId);
		}

		String auth = Base64.encodeToString((app.getActiveNumber()
		    + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);

		String[] response = null;

		try {
			response = HttpRequests.sendRequest(context,
			        url,
			        "",
			        userAgent,
			        auth,
			        HttpMethod.DELTETE,
			        null);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (CertificateException e) {
			e.printStackTrace();
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null && response.length > 0) {
			Log.d(TAG, "deleteAllBlobs result:" + response[0]);
		}
	}


	/**
	 * @param url
	 *            location of the message
	 */
	public static boolean setThumbnail(Context context, Bitmap bitmap,
	        String url) {
		// A null bitmap sends a null body. Otherwise the bitmap is encoded as PNG, a lossless
		// format, so the quality value of 100 has no effect.
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		byte[] data = null;

		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			data = stream.toByteArray();
		}

		try{
			String auth = Base64.encodeToString((app.getActiveNumber()
			    + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);
			String[] result = HttpRequests.sendBytesRequest(context,
			        url + "/thumbnail/",
			        data,
			        userAgent,
			        auth,
			        HttpMethod.PUT,
			        "image/png");
			Log.d(TAG, "Set thumbnail response: " + result[0]);
			// True means only that the PUT returned without a caught exception; the response
			// status is not checked.
			return true;
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (CertificateException e) {
			e.printStackTrace();
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Downloads the blob at the message's location to fileName plus an extension, then stores that
	 * full path on the message. It returns true only when the download returned without a caught
	 * exception.
	 */
	public static boolean saveBlob(Context context, Conversation media,
	        String fileName) {
		boolean result = false;
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		String auth = null;

		try {
			auth = Base64.encodeToString((app.getActiveNumber()
			    + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);
			String ext = null;

			// The cases fall through on purpose, and the null checks keep the first extension
			// chosen. Audio gets "amr", video "3gp" and image "png", so base name "msg" becomes
			// "msg.amr" for audio. Text and other types return false without downloading.
			switch (media.getType()) {
			case AudioMessage:
				ext = "amr";
			case VideoMessage:
				if (ext == null) {
					ext = "3gp";
				}
			case ImageMessage:
				if (ext == null) {
					ext = "png";
				}

				fileName += ("." + ext);
				HttpRequests.downloadToFile(context,
				    media.getLocation(),
				    userAgent,
				    auth,
				    fileName);
				media.setPath(fileName);
				result = true;
				break;
			default:
				return result;
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * @return result string array[0] = result, string array[1]= headers
	 */
	public static String[] deleteBlob(Context context, Conversation media) {
		// The location from parseBlobList is already absolute, so it is used as the DELETE URL as
		// it is. The method returns null when a caught exception occurs.
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		String url = media.getLocation();
		String auth = null;

		try {
			auth = Base64.encodeToString((app.getActiveNumber()
			    + ":" + app.getPreferences().getOrCreateId(true)).getBytes(), Base64.NO_WRAP);
			return HttpRequests.sendRequest(context,
			        url,
			        "",
			        userAgent,
			        auth,
			        HttpMethod.DELTETE,
			        null);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (CertificateException e) {
			e.printStackTrace();
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
