/*
 * Persists Conversation records in one SQLite table, conversations. Each query and update method
 * is synchronized, opens the database, does its work and closes what it opened before returning,
 * so no handle is held between calls. Booleans are stored as 0/1 integers, created as epoch
 * milliseconds and thumbnails as PNG bytes, and fromCursor turns rows back into Conversation
 * objects. insertConversation refuses rows whose location and direction already exist, while the
 * read methods select or group rows by the stripped peer number.
 */
package no.dorvinix.teliodroid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ConversationStore extends SQLiteOpenHelper {

	private static String databaseName = "gojimessages";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * discards all stored rows.
	 */
	private static int databaseVersion = 16;

	private static final String tag = ConversationStore.class.getName();

	public ConversationStore(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names here must match the keys put in insertConversation and the columns read in
		// fromCursor.
		db.execSQL("CREATE TABLE conversations("
				+ "convid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "account TEXT, "
				+ "peer TEXT, "
				+ "location TEXT, "
				+ "created TIMESTAMP, "
				+ "type TEXT, "
				+ "mime TEXT, "
				+ "content_length INTEGER, "
				+ "description TEXT, "
				+ "thumbnail BLOB, "
				+ "outgoing INTEGER, "
				+ "viewed INTEGER, "
				+ "received INTEGER, "
				+ "path TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table whatever the old and new versions are, so every upgrade
		// loses all messages.
		db.execSQL("DROP TABLE IF EXISTS conversations");
		this.onCreate(db);
	}

	/**
	 * The type text must be the name of a MessageType constant, or valueOf throws. The peer passes
	 * through setNumber again, so it comes back stripped.
	 */
	private static Conversation fromCursor(Cursor c) {
		Conversation conversation;

		int convid = c.getInt(c.getColumnIndex("convid"));
		String description = c.getString(c.getColumnIndex("description"));
		String account = c.getString(c.getColumnIndex("account"));
		String peer = c.getString(c.getColumnIndex("peer"));
		MessageType type = MessageType.valueOf(c.getString(c.getColumnIndex("type")));
		String mime = c.getString(c.getColumnIndex("mime"));
		int contentLength = c.getInt(c.getColumnIndex("content_length"));
		String location = c.getString(c.getColumnIndex("location"));
		DateTime created = new DateTime(c.getLong(c.getColumnIndex("created")));
		String path = c.getString(c.getColumnIndex("path"));
		Bitmap thumbnail = null;

		byte imageData[] = c.getBlob(c.getColumnIndex("thumbnail"));

		if (imageData != null && imageData.length > 0) {
			thumbnail = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}

		// Only a stored 1 reads as true; 0 or any other value reads as false.
		boolean outgoing = 1 == c.getInt(c.getColumnIndex("outgoing"));
		boolean viewed = 1 == c.getInt(c.getColumnIndex("viewed"));
		boolean received = 1 == c.getInt(c.getColumnIndex("received"));

		conversation = new Conversation(outgoing);
		conversation.setConvid(convid);
		conversation.setAccount(account);
		conversation.setNumber(peer);
		conversation.setCreated(created);
		conversation.setType(type);
		conversation.setMime(mime);
		conversation.setContentLength(contentLength);
		conversation.setDescription(description);
		conversation.setThumbnail(thumbnail);
		conversation.setLocation(location);
		conversation.setPath(path);
		conversation.setViewed(viewed);
		conversation.setReceived(received);

		return conversation;
	}

	/**
	 * Returns the new row id, or 0 for a null argument or a duplicate. Rows with location
	 * "unknown_location" bypass the duplicate check, so any number of them can be stored. Other
	 * rows are refused when a row with the same location and the same outgoing flag exists.
	 */
	public synchronized long insertConversation(Conversation conversation) {
		if (conversation == null) {
			return 0;
		}

		SQLiteDatabase database = getWritableDatabase();

		String DEBUG_incoming = conversation.isOutgoing() ? "out/" : "in/";

		if ("unknown_location".equals(conversation.getLocation())) {
			String toLog = "ADDING un-sent blob: " + conversation.getNumber() + "/" + conversation.getAccount() + "/"
					+ DEBUG_incoming + conversation.getDescription();
		} else {
			boolean exists = false;

			// A null location skips the check, and an incoming and an outgoing row may share one
			// location.
			if (conversation != null && conversation.getLocation() != null) {
				String outgoingStr = conversation.isOutgoing() ? "1" : "0";

				Cursor cursor = database.query("conversations", new String[] { "location" },
						"location = ? AND outgoing = ?", new String[] { conversation.getLocation(), outgoingStr },
						null, null, null);
				exists = cursor.getCount() > 0;
				cursor.close();
			}

			if (exists) {
				String toLog = "NOOOOOOOOT ADDING blob: " + conversation.getNumber() + "/" + conversation.getAccount()
						+ "/" + DEBUG_incoming + conversation.getDescription();
				database.close();
				return 0; // don't add
			}

		}

		ContentValues data = new ContentValues();

		data.put("account", conversation.getAccount());
		data.put("peer", conversation.getNumber());
		// type and created must be set; a null in either throws here before anything is written.
		data.put("type", conversation.getType().name());
		data.put("mime", conversation.getMime());
		data.put("content_length", conversation.getContentLength());
		data.put("description", conversation.getDescription());
		data.put("location", conversation.getLocation());
		data.put("created", conversation.getCreated().getMillis());
		data.put("outgoing", conversation.isOutgoing() ? 1 : 0);
		data.put("viewed", conversation.isViewed() ? 1 : 0);
		data.put("path", conversation.getLocalPath());
		data.put("received", conversation.isReceived() ? 1 : 0);

		Bitmap thumb = conversation.getThumbnail();

		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			data.put("thumbnail", out.toByteArray());
		}

		String DEBUG_conversation_toString = conversation.getNumber() + "/" + conversation.getAccount() + "/"
				+ DEBUG_incoming + conversation.getDescription();
		// The returned value is the new convid, or -1 when SQLite rejects the insert, and it is
		// passed straight back to the caller.
		long convid = database.insert("conversations", "convid", data);

		String toLog = "Added blob: " + DEBUG_conversation_toString;

		String DEBUG_location = "LOOOOOOOOOOOOOOOCATION: " + conversation.getLocation();

		database.close();

		return convid;
	}

	/**
	 * Maps each peer to its count of rows with viewed = 0; peers with nothing unviewed are absent
	 * from the map.
	 */
	public synchronized Map getUnviewedCounts() {
		getWritableDatabase().close();

		SQLiteDatabase database = getReadableDatabase();
		Map counts = new HashMap();

		Cursor cursor = database.query("conversations", new String[] { "peer", "count(convid)" }, "viewed = 0", null,
				"peer", null, null);

		while (cursor.moveToNext()) {
			String peer = cursor.getString(0);
			int count = cursor.getInt(1);

			counts.put(peer, count);
		}

		cursor.close();
		database.close();

		return counts;
	}

	/**
	 * Marks every row of the peer as viewed; the peer must be in its stored, stripped form to
	 * match. Returns the number of rows changed.
	 */
	public synchronized int markRead(String peer) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues data = new ContentValues();

		data.put("viewed", 1);

		int rowsAffected = database.update("conversations", data, "peer = ?", new String[] { peer });

		database.close();

		return rowsAffected;
	}

	/**
	 * Matches on location alone, so the rows of both directions that share a location are all
	 * marked received.
	 */
	public synchronized int markReceived(Conversation conversation) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues data = new ContentValues();

		data.put("received", 1);

		int rowsAffected = database.update("conversations", data, "location=?",
				new String[] { conversation.getLocation() });

		database.close();

		String toLog = "Setting received; " + conversation.getLocation() + " - rows updated: " + rowsAffected;

		return rowsAffected;
	}

	public synchronized int deleteMessage(Conversation conversation) {
		SQLiteDatabase database = getWritableDatabase();

		// Deletes by row id, so the conversation must carry the convid from the insert or from
		// fromCursor. An unset id of 0 matches no row, because AUTOINCREMENT ids start at 1.
		int rowsAffected = database.delete("conversations", "convid=?",
				new String[] { Integer.toString(conversation.getConvid()) });

		database.close();
		return rowsAffected;
	}

	public synchronized int deleteByPeer(String peer) {
		SQLiteDatabase database = getWritableDatabase();

		int rowsAffected;

		// A null peer deletes every row in the table.
		if (peer == null) {
			rowsAffected = database.delete("conversations", null, null);
		} else {
			rowsAffected = database.delete("conversations", "peer = ?", new String[] { peer });
		}

		database.close();

		return rowsAffected;
	}

	/**
	 * Strips the peer as Conversation.setNumber does and returns its rows oldest first by created.
	 * A null peer gives null, and no match gives an empty list.
	 */
	public synchronized List getByPeer(String peer) {
		if (null == peer) {
			return null;
		}

		peer = peer.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");

		List list = new LinkedList();

		getWritableDatabase().close();
		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.query("conversations", null, "peer = ?", new String[] { peer }, null, null, "created");

		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}

		cursor.close();
		database.close();

		return list;
	}

	/**
	 * Returns one entry per peer, keyed by the normalised number: the peer's newest row, since with
	 * the max(created) aggregate SQLite takes the other columns from the row holding the maximum.
	 * "created desc" orders the groups only.
	 */
	public synchronized HashMap getConversationMap() {
		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = database.query("conversations", new String[] { "*", "max(created)" }, null, null, "peer", null, "created desc");
		HashMap map = new HashMap();

		while (cursor.moveToNext()) {
			Conversation conversation = fromCursor(cursor);

			// Keys are the numbers after setNumber's stripping, one per distinct stored peer.
			map.put(conversation.getNumber(), conversation);
		}

		cursor.close();
		database.close();

		return map;
	}

	/**
	 * Like updateLocation, changes one column of the row with this conversation's convid and
	 * returns the rows changed, 0 or 1.
	 */
	public synchronized int updatePath(Conversation conversation, String path) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues data = new ContentValues();

		data.put("path", path);

		int rowsAffected = database.update("conversations", data, "convid=?",
				new String[] { Integer.toString(conversation.getConvid()) });

		database.close();

		return rowsAffected;
	}

	public synchronized int updateLocation(Conversation conversation, String newLocation) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues data = new ContentValues();

		data.put("location", newLocation);

		int rowsAffected = database.update("conversations", data, "convid=?",
				new String[] { Integer.toString(conversation.getConvid()) });

		database.close();

		return rowsAffected;
	}
}
