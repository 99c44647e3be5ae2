/*
 * Carries one message record whose fields mirror the columns ConversationStore reads and writes.
 * The peer number is normalised on the way in, compareTo orders records by creation time, and
 * getLabel picks the text shown for the peer.
 */
package no.dorvinix.teliodroid.util;

import android.graphics.Bitmap;

import org.joda.time.DateTime;

public final class Conversation implements Comparable {

	private int convid;

	private boolean outgoing = false;

	private String account;

	private String number;

	private String displayName;

	private MessageType type;

	private String mime;

	private int contentLength;

	private String description;

	private String location;

	private DateTime created;

	private Bitmap thumbnail;

	private String path;

	private boolean missed;

	private boolean viewed = false;

	private boolean received = false;

	/**
	 * Direction is fixed here and has no setter; outgoing records start as viewed, so they never
	 * add to the store's unviewed counts.
	 */
	public Conversation(boolean outgoing) {
		this.outgoing = outgoing;

		if (outgoing) {
			viewed = true;
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Strips spaces, hyphens and parentheses, so "+47 (22) 33-44" becomes "+47223344" with the
	 * leading "+" kept. ConversationStore.getByPeer strips its query key the same way, so lookups
	 * match stored peers.
	 */
	public void setNumber(String number) {
		if (number != null) {
			this.number = number.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
		} else {
			this.number = number;
		}
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public DateTime getCreated() {
		return created;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getConvid() {
		return convid;
	}

	public void setConvid(int convid) {
		this.convid = convid;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Orders by created, oldest first. A null argument, or one without created, gives 1. When this
	 * record has no created it gives -1 through the initial value, and equal instants give 0.
	 */
	public int compareTo(Object o) {
		int result = -1;

		Conversation compare = (Conversation) o;

		if (compare == null || compare.getCreated() == null) {
			result = 1;
		} else if (created != null) {
			if (created.isAfter(compare.getCreated())) {
				result = 1;
			} else if (!created.isBefore(compare.getCreated())) {
				result = 0;
			}
		}

		return result;
	}

	public boolean isMissed() {
		return missed;
	}

	public void setMissed(boolean missed) {
		this.missed = missed;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLabel() {
		// Falls back to the number when the name is null or empty, and shows "Blocked" for the
		// number "-1". The result is null if the number is null too.
		if (displayName == null || 0 == displayName.length()) {
			if ("-1".equals(number)) {
				return "Blocked";
			}
			return number;
		} else {
			return displayName;
		}
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}
}
