package no.dorvinix.teliodroid.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import no.dorvinix.teliodroid.app.TeliodroidApp;

/**
 * The main screen: the dialer, recent, call log, contacts and info screens as tabs. The dialer is
 * tab 0; the "tab" extra names the tab to open with.
 */
public class Tabs extends TabActivity
{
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

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TabHost host = getTabHost();
		TeliodroidApp.getInstance().setTabHost(host);

		host.addTab(host.newTabSpec("dialer").setIndicator("Dial")
				.setContent(new Intent(this, MainActivity.class)));
		host.addTab(host.newTabSpec("recent").setIndicator("Recent")
				.setContent(new Intent(this, RecentActivity.class)));
		host.addTab(host.newTabSpec("call_log").setIndicator("Call log")
				.setContent(new Intent(this, CallLogActivity.class)));
		host.addTab(host.newTabSpec("contacts").setIndicator("Contacts")
				.setContent(new Intent(this, StandaloneContactsActivity.class)));
		host.addTab(host.newTabSpec("infotab").setIndicator("Info")
				.setContent(new Intent(this, InfoActivity.class)));

		// An unknown or missing tab name leaves the dialer open.
		String tab = getIntent().getStringExtra("tab");
		if (tab != null)
		{
			host.setCurrentTabByTag(tab);
		}

		host.setOnTabChangedListener(new TabChangeListener(this, host));
		styleTabWidget(host);
	}
}
