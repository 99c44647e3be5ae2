package no.dorvinix.teliodroid.util;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class ContactResolver {

	private static final String tag = ContactResolver.class.getName();

	/**
	 * Tries the local contacts first and queries the remote server only when nothing is found and
	 * a number lookup URL is set. A null or empty peer gives null. The remote path does blocking
	 * network I/O.
	 */
	public static Contact resolveContact(Context context, String peer) {
		Contact contact;

		peer = ContactResolver.extractNumber(peer);

		if (peer == null) {
			contact = null;
		} else {
			String infoText = "Checking local contact list: " + peer;
			contact = ContactLookup.lookupContact(peer, context);
			String lookupUrl = TeliodroidApp.getInstance().getNumberLookupUrl();

			if (contact == null && lookupUrl != null) {
				// no local match, check remote for unknown number
				infoText = "Checking remote: " + peer;
				contact = RemoteLookup.lookupRemote(peer, lookupUrl);
			}
		}

		return contact;
	}

	/**
	 * "sip:4712345678@host" gives "4712345678". Other non-empty strings are returned unchanged,
	 * and null or empty gives null.
	 */
	public static String extractNumber(String peer) {
		if (peer == null || peer.length() == 0) {
			return null;
		}

		if (peer.startsWith("sip:") && peer.contains("@")) {
			peer = peer.substring(4, peer.indexOf("@"));
		}

		return peer;
	}

	/**
	 * Searches the known contacts, then the Facebook friends, ignoring spaces only. Hyphens and
	 * parentheses must match exactly. The first match wins, so known contacts take precedence.
	 */
	public static Contact findContactByNumber(String number) {
		if (number == null || number.length() == 0) {
			return null;
		}

		number = number.replaceAll(" ", "");

		TeliodroidApp application = TeliodroidApp.getInstance();
		List knownContacts = application.getKnownContacts();

		if (knownContacts != null) {
			Iterator iterator = knownContacts.iterator();
			while (iterator.hasNext()) {
				Contact contact = (Contact) iterator.next();

				List numbers = contact.getNumbers();
				Iterator numbersIterator = numbers.iterator();
				while (numbersIterator.hasNext()) {
					ContactNumber contactNumber = (ContactNumber) numbersIterator.next();
					if (number.equals(contactNumber.getNumber().replaceAll(" ", ""))) {
						return contact;
					}
				}
			}
		}

		List facebookFriends = application.getFacebookFriends();

		if (facebookFriends != null) {
			Iterator iterator = facebookFriends.iterator();
			while (iterator.hasNext()) {
				Contact contact = (Contact) iterator.next();

				List numbers = contact.getNumbers();
				Iterator numbersIterator = numbers.iterator();
				while (numbersIterator.hasNext()) {
					ContactNumber contactNumber = (ContactNumber) numbersIterator.next();
					if (number.equals(contactNumber.getNumber().replaceAll(" ", ""))) {
						return contact;
					}
				}
			}
		}

		return null;
	}
}
