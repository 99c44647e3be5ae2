package no.dorvinix.teliodroid.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import no.dorvinix.teliodroid.activities.adapters.ContactsListAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactLoader;
import no.dorvinix.teliodroid.util.ContactNumber;

/**
 * The contacts list: the phone's contacts together with the Facebook friends, sorted by name and
 * filtered by a search text on name or number.
 */
public class StandaloneContactsActivity extends ListActivity
{
	final Handler handler = new Handler(Looper.getMainLooper());

	ContactLoader contactStore;

	ContactsListAdapter contactsAdapter;

	/**
	 * Post a refresh of the list to the main thread.
	 */
	static void updateContactsList(final StandaloneContactsActivity activity)
	{
		activity.handler.post(new ContactsAdapterRefresher(activity));
	}

	/**
	 * Show the contacts whose name or number contains the search text, ignoring case. A null or
	 * empty search shows all of them.
	 */
	final void filterContacts(final String search)
	{
		TeliodroidApp app = TeliodroidApp.getInstance();
		String text = search == null ? "" : search.toLowerCase();
		List contacts = new ArrayList();
		addMatches(contacts, app.getPendingList(), text);
		addMatches(contacts, app.getRecentList(), text);
		Collections.sort(contacts);
		contactsAdapter.setItems(contacts);
		updateContactsList(this);
	}

	/**
	 * Append the contacts of the list that match the lower-case text; a null list adds nothing.
	 */
	private static void addMatches(final List result, final List contacts, final String text)
	{
		if (contacts == null)
		{
			return;
		}
		for (Iterator i = contacts.iterator(); i.hasNext(); )
		{
			Contact contact = (Contact) i.next();
			if (text.length() == 0 || matches(contact, text))
			{
				result.add(contact);
			}
		}
	}

	private static boolean matches(final Contact contact, final String text)
	{
		String name = contact.getDisplayName();
		if (name != null && name.toLowerCase().contains(text))
		{
			return true;
		}
		List numbers = contact.getNumbers();
		if (numbers != null)
		{
			for (Iterator i = numbers.iterator(); i.hasNext(); )
			{
				String number = ((ContactNumber) i.next()).getNumber();
				if (number != null && number.toLowerCase().contains(text))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.contactStore = new ContactLoader(this);
		this.contactsAdapter = new ContactsListAdapter(this);
		this.setListAdapter(this.contactsAdapter);
		new Thread(new ContactsLoader(this), "ContactsLoader").start();
	}
}
