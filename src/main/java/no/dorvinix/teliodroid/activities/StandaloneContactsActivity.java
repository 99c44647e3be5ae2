package no.dorvinix.teliodroid.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.facebook.android.Facebook;
import com.facebook.android.AsyncFacebookRunner;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.activities.adapters.ContactsListAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactLoader;
import no.dorvinix.teliodroid.util.ContactNumber;

/**
 * The contacts list: the phone's contacts together with the Facebook friends, sorted by name and
 * filtered by a search text on name or number. A tap opens the contact's conversation where it
 * can get messages, else its numbers (ContactDetailsActivity).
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
		addMatches(contacts, app.getKnownContacts(), text);
		addMatches(contacts, app.getFacebookFriends(), text);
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
				if (number != null && number.replaceAll(" ", "").toLowerCase().contains(text))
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

		setContentView(Layouts.contacts);
		EditText search = (EditText) findViewById(Ids.contactSearch);
		search.addTextChangedListener(new ContactSearchWatcher(this, search));

		this.contactStore = new ContactLoader(this);
		this.contactsAdapter = new ContactsListAdapter(this);
		this.setListAdapter(this.contactsAdapter);
		new Thread(new ContactsLoader(this), "ContactsLoader").start();

		// The Facebook friends join the list when the user is logged in to Facebook.
		Facebook session = TeliodroidApp.getInstance().getFacebookSession();
		if (session != null && session.isSessionValid())
		{
			new AsyncFacebookRunner(session).request("me/friends", new StandaloneFacebookFriendsCallback(this));
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		super.onListItemClick(l, v, position, id);
		Object o = l.getItemAtPosition(position);
		if (o instanceof Contact)
		{
			Contact contact = (Contact) o;
			// Both screens take the numbers as Bundles: number, type, canBlob, canCallForFree.
			List numbers = contact.getNumbers();
			Parcelable[] bundles = new Parcelable[numbers.size()];
			for (int n = 0; n < bundles.length; n++)
			{
				ContactNumber number = (ContactNumber) numbers.get(n);
				Bundle b = new Bundle();
				b.putString("number", number.getNumber());
				b.putString("type", number.getLabel());
				b.putBoolean("canBlob", number.isKnown());
				b.putBoolean("canCallForFree", number.isFreeCall());
				bundles[n] = b;
			}
			boolean messaging = contact.hasBlobCapableNumber() && TeliodroidApp.isMessagingEnabled();
			Intent i = new Intent(this, messaging ? ContactConversationActivity.class : ContactDetailsActivity.class);
			i.putExtra("numbers", bundles);
			i.putExtra("name", contact.getDisplayName());
			startActivity(i);
		}
	}
}
