package no.dorvinix.teliodroid.activities;

import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.ContactAccessor;

/**
 * The main screen: the dialer, recent, call log, contacts, voicemail and info screens as tabs, and
 * in SkyCall the credit screen. The dialer is tab 0; the "tab" extra names the tab to open with.
 * Goji's "contacts" tab opens the system contact picker (TabChangeListener); the other flavours
 * list the contacts in StandaloneContactsActivity under "contactlist".
 */
public class Tabs extends TabActivity implements TabHost.TabContentFactory
{
	/** Request code of the contact picker that TabChangeListener opens */
	static final int PICK_CONTACT = 0;

	/**
	 * Mark the current tab with a light background and the others with a dark one.
	 *
	 * @param host the tab host to style
	 */
	final void styleTabWidget(TabHost host)
	{
		TabWidget widget = host.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++)
		{
			widget.getChildAt(i).setBackgroundColor(i == host.getCurrentTab() ? Color.LTGRAY : Color.DKGRAY);
		}
	}

	private void addTab(TabHost host, String tag, int label, Class screen)
	{
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
	}

	/**
	 * Open the tab that the intent's "tab" extra names. An unknown or missing tab name leaves the
	 * current tab open.
	 */
	private void openTab(Intent intent)
	{
		String tab = intent.getStringExtra("tab");
		if (tab != null)
		{
			getTabHost().setCurrentTabByTag(tab);
		}
	}

	/**
	 * The picker tab's own screen, which stays empty: the picker covers it.
	 */
	@Override
	public View createTabContent(String tag)
	{
		return new View(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TabHost host = getTabHost();
		TeliodroidApp.getInstance().setTabHost(host);
		String flavor = TeliodroidApp.getAppFlavor();

		addTab(host, "dialer", Strings.dial, MainActivity.class);
		addTab(host, "recent", Strings.tabRecent, RecentActivity.class);
		addTab(host, "call_log", Strings.tabCallLog, CallLogActivity.class);
		if (flavor.equals("GOJI_APP"))
		{
			host.addTab(host.newTabSpec("contacts").setIndicator(getString(Strings.tabContacts)).setContent(this));
		}
		else
		{
			addTab(host, "contactlist", Strings.tabContacts, StandaloneContactsActivity.class);
		}
		if (flavor.equals("SKYCALL_APP"))
		{
			addTab(host, "credit", Strings.tabCredit, SkyCallCashPointsActivity.class);
		}
		addTab(host, "voicemail", Strings.voicemail, VoicemailActivity.class);
		addTab(host, "infotab", Strings.tabInfo, InfoActivity.class);

		openTab(getIntent());

		host.setOnTabChangedListener(new TabChangeListener(this, host));
		styleTabWidget(host);
	}

	/**
	 * Tabs is single task: a later start (a notification, the call screen) arrives here.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		openTab(intent);
	}

	/**
	 * The picked contact opens as a conversation with its name and first number; a contact without
	 * a number opens nothing. Either way the dialer shows again behind it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != PICK_CONTACT)
		{
			return;
		}
		getTabHost().setCurrentTab(0);
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			ContentResolver resolver = getContentResolver();
			ContactAccessor accessor = ContactAccessor.getInstance();
			Cursor cursor = resolver.query(data.getData(), null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				String name = accessor.pickName(resolver, cursor);
				String number = accessor.pickNumber(resolver, cursor);
				if (number != null)
				{
					Bundle entry = new Bundle();
					entry.putString("number", number);
					Intent conversation = new Intent(this, ContactConversationActivity.class);
					conversation.putExtra("numbers", new Parcelable[] { entry });
					conversation.putExtra("name", name);
					startActivity(conversation);
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
