/*
 * Models one contact: a display name, an optional photo, alias, company, facebookId and contactId,
 * plus a list of ContactNumber entries. Every constructor sets the name and passes one initial
 * number through addNumber, which creates the list lazily and ignores entries equal to one already
 * held. The query methods scan that list for a matching string or for the isKnown and isFreeCall
 * capabilities. compareTo sorts contacts by lower-cased name, with the first number as fallback,
 * and loadPhoto fills the photo with a resource placeholder when none was supplied.
 */
package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public final class Contact implements Comparable {

	private String displayName;

	private Bitmap photo;

	private String facebookId;

	private long contactId;

	private String alias;

	/**
	 * Null only until the first addNumber, which every constructor calls, so it is non-null after
	 * construction. Insertion order is kept, and index 0 is the fallback sort key in compareTo.
	 */
	private List numbers; // of type ContactNumber

	private String company;

	public Contact(String displayName, String number, Bitmap photo) {
		// Delegating first gives the number the same flavour-dependent normalisation as the
		// two-argument constructor before the photo is stored.
		this(displayName, number);

		this.photo = photo;
	}

	/**
	 * In the STANDALONE_APP flavour a leading "+" becomes "00", then hyphens, parentheses and
	 * spaces are removed, e.g. "+47 22-33" becomes "00472233". A null number is refused (see
	 * ContactNumber).
	 */
	public Contact(String displayName, String number) {
		this.displayName = displayName;

		if (number != null) {
			if (number.startsWith("+") && TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")) {
				number = number.replaceFirst("\\+", "00");
			}
			number = number.replaceAll("-", "").replace("(", "").replace(")", "").replace(" ", "");
		}

		addNumber(new ContactNumber(number, null));
	}

	public Contact(String displayName, ContactNumber contactNumber) {
		this.displayName = displayName;

		addNumber(contactNumber);
	}

	/**
	 * Null when the list is absent or empty; compareTo uses this as the key for contacts without a
	 * display name.
	 */
	private String getFirstNumber() {
		if (numbers == null || numbers.size() == 0) {
			return null;
		}

		return ((ContactNumber) numbers.get(0)).getNumber();
	}

	/**
	 * Unlike the two-argument constructor, the number is stored as given, with no stripping of
	 * spaces or punctuation.
	 */
	public Contact(String displayName, String number, String label) {
		this.displayName = displayName;

		addNumber(new ContactNumber(number, label));
	}

	// the byte parameter only distinguishes this constructor's signature
	public Contact(String displayName, String facebookId, String number, byte flag) {
		this.displayName = displayName;
		this.facebookId = facebookId;

		addNumber(new ContactNumber(number, null));
	}

	/**
	 * Without a photo, this returns a placeholder and caches it in photo: the loading image when
	 * facebookId is set, the default image otherwise. Later calls return the cached placeholder
	 * until setPhoto replaces it.
	 */
	public Bitmap loadPhoto(Context context) {
		if (facebookId != null && photo == null) {
			photo = BitmapFactory.decodeResource(context.getResources(), Drawables.contactPhotoLoading);
		} else if (photo == null) {
			photo = BitmapFactory.decodeResource(context.getResources(), Drawables.contactPhotoDefault);
		}

		return photo;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public void setContactId(long id) {
		this.contactId = id;
	}

	/**
	 * Linear scan using ContactNumber.equals; an entry equal to one already present is ignored, so
	 * the first copy keeps its position.
	 */
	public void addNumber(ContactNumber contactNumber) {
		if (numbers == null) {
			numbers = new LinkedList();
		}

		ContactNumber each;

		for (Iterator iterator = numbers.iterator(); iterator.hasNext();) {
			each = (ContactNumber) iterator.next();

			boolean numberMatch = each.equals(contactNumber);

			if (numberMatch) {
				return;
			}
		}

		numbers.add(contactNumber);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookId() {
		return facebookId;
	}

	/**
	 * Plain case-insensitive string comparison with no normalisation, so "0047 22" does not match
	 * "004722" or "+4722". Gives false when no numbers exist.
	 */
	public boolean hasNumber(String number) {
		if (numbers != null) {
			for (Iterator iterator = numbers.iterator(); iterator.hasNext();) {
				ContactNumber contactNumber = (ContactNumber) iterator.next();

				if (contactNumber.getNumber().equalsIgnoreCase(number)) {
					return true;
				}
			}
		}

		return false;
	}

	public List getNumbers() {
		return numbers;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * True when at least one number reports isKnown; an absent or empty list gives false.
	 */
	public boolean hasBlobCapableNumber() {
		if (null == numbers || 0 == numbers.size()) {
			return false;
		}

		ContactNumber each;

		for (Iterator iterator = numbers.iterator(); iterator.hasNext();) {
			each = (ContactNumber) iterator.next();

			if (each.isKnown()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when any number isFreeCall.
	 */
	public boolean hasFreeCallNumber() {
		if (numbers == null || numbers.size() == 0) {
			return false;
		}

		for (Iterator iterator = numbers.iterator(); iterator.hasNext();) {
			ContactNumber contactNumber = (ContactNumber) iterator.next();

			if (contactNumber.isFreeCall()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each side's key is its lower-cased display name, or its first number when the name is null.
	 * Example: "Anna" against a nameless contact with number "123" compares "anna" with "123"; 'a'
	 * (97) minus '1' (49) gives 48, so this one sorts after. A null argument gives 1.
	 */
	public int compareTo(Object o) {
		Contact compare = (Contact) o;

		if (compare == null) {
			return 1;
		}

		String fromNumber;
		String toNumber;

		if (this.displayName != null) {
			fromNumber = this.displayName.toLowerCase();
		} else {
			fromNumber = this.getFirstNumber();
		}

		if (compare.displayName != null) {
			toNumber = compare.displayName.toLowerCase();
		} else {
			toNumber = compare.getFirstNumber();
		}

		if (fromNumber != null) {
			return fromNumber.compareTo(toNumber);
		} else {
			return this.getFirstNumber().compareTo(compare.getFirstNumber());
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("[");
		buffer.append("displayName: ");
		buffer.append(displayName);
		buffer.append(", ");
		buffer.append("canCallForFree: ");
		buffer.append(hasFreeCallNumber());
		buffer.append(", ");
		buffer.append("canBlob: ");
		buffer.append(hasBlobCapableNumber());
		buffer.append(", ");
		buffer.append("numbers: ");

		buffer.append("{");

		int count = 0;

		for (Iterator iterator = numbers.iterator(); iterator.hasNext();) {
			ContactNumber contactNumber = (ContactNumber) iterator.next();
			count++;

			buffer.append(contactNumber.getNumber());
			buffer.append("-");
			buffer.append(contactNumber.isKnown() ? "canBlob" : "canNotBlob");
			buffer.append("-");
			buffer.append(contactNumber.isFreeCall() ? "canCallForFree" : "canNOTCallForFree");

			// Adds a separator only while more entries follow: with three numbers, after the first
			// and second but not after the third.
			if (numbers.size() > count) {
				buffer.append(", ");
			}
		}

		buffer.append("}");

		buffer.append("]");

		String result = buffer.toString();

		return result;
	}
}
