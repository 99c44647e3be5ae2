/*
 * Shows one history row per phone number, merged from the conversation store and the phone's call
 * log, keeping the newest entry for each number. Runnable tasks do the work off the UI thread;
 * they are started on resume, on refresh, on a matching activity result and on clear. Static
 * helpers that take the activity handle syncing, loading, name lookup and dialog cleanup, and
 * refreshList posts adapter updates back to the UI thread. A broadcast receiver for the refresh
 * action is registered only while the activity is resumed.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.MenuIds;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.history.HistoryAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;
import no.dorvinix.teliodroid.util.MessageType;

/**
 * Activity to show recent calls and messages.
 *
 * <p>The recent calls list calls, lists, and refreshes all of the calls and
 * messages.</p>
 *
 */
public class RecentActivity
	extends ListActivity
	implements AdapterView.OnItemLongClickListener
{

	static final String TAG = RecentActivity.class.getName();

	/**
	 * Set by showProgress and cleared by dismissProgress or resetProgressDialog; null means no
	 * dialog is tracked.
	 */
	ProgressDialog progressDialog;

	ConversationStore messageStore;

	HistoryAdapter adapter;

	TeliodroidApp app;

	/**
	 * True between onResume and onPause.
	 */
	boolean resumed = false;

	/**
	 * Built with this activity at field initialization; registered only while resumed.
	 */
	private final BroadcastReceiver activityReceiver = new RecentListReceiver(this);

	/**
	 * Refresh the adapter on the main activity thread
	 */
	final void refreshList()
	{
		// Can be called from worker threads, because the adapter refresh is posted to the UI
		// thread.
		runOnUiThread(new RecentAdapterRefresher(this));
	}

	private void showProgress(String message)
	{
		// Indeterminate and cancelable, with cancel handled by RecentCancelListener. The clear-all
		// action calls this once for both of its threads.
		progressDialog = ProgressDialog.show(this, null, message, true, true, new RecentCancelListener(this));
	}

	/**
	 * Adds call-log entries to convMap, keyed by normalized number. It is synchronized on the
	 * activity, so overlapping refresh threads read the log one at a time.
	 */
	private synchronized void loadCallLog(HashMap<String, Conversation> convMap)
	{
		String[] options = { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE };
		Uri calls = CallLog.Calls.CONTENT_URI;
		// The selection closes the parenthesis the provider wraps around it and appends GROUP BY
		// number, so rows come grouped by number, in the default call-log sort order.
		Cursor cursor = getContentResolver().query(calls, options, "1=1) GROUP BY (number", null, CallLog.Calls.DEFAULT_SORT_ORDER);
		startManagingCursor(cursor);
		int indexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		int indexName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
		int indexType = cursor.getColumnIndex(CallLog.Calls.TYPE);

		if (cursor.getCount() > 0)
		{
			Conversation c = null;
			String number = null;
			String name = null;
			long date = 0;
			int type;

			while (cursor.moveToNext())
			{
				// Normalizing lets formatted and plain forms share one key: "(555) 123-4567"
				// becomes "5551234567".
				number = cursor.getString(indexNumber);
				if (number != null)
				{
					// strip spaces, dashes and parentheses
					number = number.replaceAll(" ", "");
					number = number.replaceAll("-", "");
					number = number.replaceAll("\\(", "");
					number = number.replaceAll("\\)", "");
				}
				name = cursor.getString(indexName);
				date = cursor.getLong(indexDate);
				type = cursor.getInt(indexType);

				// A non-outgoing call from number "1" is listed under the voicemail label, which
				// then also serves as its map key.
				if ("1".equals(number) && CallLog.Calls.OUTGOING_TYPE != type)
				{
					number = getResources().getString(Strings.voicemail);
				}

				// Each row becomes a call conversation with outgoing and missed flags taken from
				// the call type. Its name is the log's cached name, which may be null and is
				// filled in later by resolveContactNames.
				c = new Conversation(CallLog.Calls.OUTGOING_TYPE == type);
				c.setNumber(number);
				c.setMissed(CallLog.Calls.MISSED_TYPE == type);
				c.setCreated(new DateTime(date));
				c.setType(MessageType.Call);
				c.setDisplayName(name);

				if (convMap.containsKey(number))
				{
					Conversation saved = convMap.get(number);
					// isAfter is strict: a call-log entry replaces a stored one only if it is
					// newer, and on equal times the stored entry stays.
					if (c.getCreated().isAfter(saved.getCreated()))
					{
						convMap.put(number, c);
					}
				}
				else
				{
					convMap.put(number, c);
				}
			}
		}
		// Read through: closed here, so each reload leaves no cursor open until destroy.
		stopManagingCursor(cursor);
		cursor.close();
	}

	/**
	 * Clears the reference to the progress dialog.
	 */
	static ProgressDialog resetProgressDialog(RecentActivity activity)
	{
		// Clears only the field; unlike dismissProgress, it does not dismiss the dialog.
		activity.progressDialog = null;
		return null;
	}

	/**
	 * Fetches the history from the server and stores it locally.
	 */
	static void syncRemoteHistory(RecentActivity activity)
	{
		// Without network nothing is fetched, and the local store stays unchanged.
		if (activity.app.canUseNetwork())
		{
			BlobSyncResult result = BlobClient.fetchBlobs(activity);

			if (result != null)
			{
				List<Conversation> blobs = result.getAddedMessages();
				ConversationStore store = TeliodroidApp.getConversationStore();

				// Added messages are inserted into the store, and received ones are marked
				// received; null lists are skipped.
				if (blobs != null && blobs.size() > 0)
				{
					for (Conversation blob : blobs)
					{
						store.insertConversation(blob);
					}
				}

				List<Conversation> conversations = result.getReceivedMessages();

				if (conversations != null)
				{
					for (Conversation conversation : conversations)
					{
						store.markReceived(conversation);
					}
				}
			}
		}
	}

	/**
	 * Merges the stored history with the phone's call log and hands it to the adapter.
	 */
	static void loadHistory(RecentActivity activity)
	{
		HashMap<String, Conversation> convMap;

		// With stored history off, only the call log fills the list.
		if (TeliodroidApp.useStoredHistory())
		{
			convMap = activity.messageStore.getConversationMap();
		}
		else
		{
			convMap = new HashMap<String, Conversation>();
		}

		try
		{
			// A call-log failure is logged, and the list is still filled from whatever convMap
			// holds.
			activity.loadCallLog(convMap);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Unable to update history, " + e.getMessage());
			e.printStackTrace();
		}

		List<Conversation> items = new LinkedList<Conversation>();
		// Items reach the adapter in HashMap iteration order, which is unspecified.
		items.addAll(convMap.values());
		activity.adapter.setItems(items);

		try
		{
			// Unread counts are set after the items, so a failure here leaves the items in place.
			Map counts = activity.messageStore.getUnviewedCounts();
			activity.adapter.setUnreadCounts(counts);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up contact names for entries that have none and refreshes the list when any were found.
	 */
	static void resolveContactNames(RecentActivity activity)
	{
		int found = 0;

		for (Conversation c : (List<Conversation>) activity.adapter.getItems())
		{
			// Only rows without a name are looked up, so names from the call log or the store are
			// kept.
			if (c.getDisplayName() == null)
			{
				Contact contact = ContactResolver.findContactByNumber(c.getNumber());

				if (contact != null)
				{
					c.setDisplayName(contact.getDisplayName());
					found++;
				}
			}
		}

		// The list is redrawn only if at least one name was filled in.
		if (found > 0)
		{
			activity.refreshList();
		}
	}

	/**
	 * Dismisses the progress dialog, if shown.
	 */
	static void dismissProgress(RecentActivity activity)
	{
		if (activity.progressDialog != null)
		{
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	/**
	 * @see android.app.ListActivity#onActivityResult(int, int, Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		// On RESULT_OK for request 6547, a refresh runs on a new thread; other results and codes
		// do nothing.
		case 6547:

			if (resultCode == Activity.RESULT_OK)
			{

				new Thread(refreshTask).start();
			}

		default:
			break;
		}
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(Layouts.recent);

		adapter = new HistoryAdapter(this);

		// load callhistory
		setListAdapter(adapter);
		messageStore = TeliodroidApp.getConversationStore();
		app = TeliodroidApp.getInstance();

		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.recent, menu);

		return true;
	}

	/**
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id)
	{
		Object o = parent.getItemAtPosition(position);
		boolean handled = false;

		if (o instanceof Conversation)
		{
			final Conversation c = (Conversation) o;

			// Rows that already have a name act as a normal tap. Unnamed rows get a dialog whose
			// add-new and confirm buttons share one listener holding the row and the dialog.
			if (c.getDisplayName() != null)
			{
				onListItemClick((ListView) parent, view, position, id);
				handled = true;
			}
			else
			{
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(Layouts.recentItemDialog);

				dialog.setTitle(c.getLabel());

				final RecentItemClickListener listener = new RecentItemClickListener(this, parent, position, id, c, dialog);

				Button addNew = (Button) dialog.findViewById(Ids.addNewButton);
				addNew.setOnClickListener(listener);

				Button confirm = (Button) dialog.findViewById(Ids.confirmButton);
				confirm.setVisibility(View.VISIBLE);
				confirm.setOnClickListener(listener);

				dialog.show();
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// Back switches the app's tab host to the first tab instead of finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			TeliodroidApp app = TeliodroidApp.getInstance();
			app.getTabHost().setCurrentTab(0);
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * This method is triggered when a list row is clicked
	 *
	 * @param l The list of the click
	 * @param v The click view
	 * @param position The poistion of the item that was clicked
	 * @param id The id of the clicked item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		super.onListItemClick(l, v, position, id);

		Object o = l.getItemAtPosition(position);

		if (o instanceof Conversation)
		{
			Conversation c = (Conversation) o;
			String tgt = c.getNumber();
			Intent i = new Intent(this, ContactConversationActivity.class);

			// ContactConversationActivity receives only the number, not the conversation object.
			i.putExtra("number", tgt);
			startActivity(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Resources r = getResources();

		if (item.getItemId() == Ids.menuRefresh)
		{
			// Refresh needs network; it then shows a sync notification and a toast and runs
			// refreshTask on a new thread.
			if (!app.canUseNetwork())
			{
				Toast.makeText(this, r.getString(Strings.refreshNoNetwork), Toast.LENGTH_SHORT).show();
			}
			else
			{
				TeliodroidApp.updateSyncNotification(this, true, r.getString(Strings.updatingHistory));
				Toast.makeText(this, r.getString(Strings.updatingHistory), Toast.LENGTH_SHORT).show();
				new Thread(refreshTask, "Update recent list").start();
			}
		}

		else if (item.getItemId() == Ids.menuClearBlobs)
		{
			showProgress(r.getString(Strings.clearingHistory));
			new Thread(clearBlobsTask, "Clear all blobs").start();
		}
		else if (item.getItemId() == Ids.menuClearCalls)
		{
			showProgress(r.getString(Strings.clearingHistory));
			new Thread(clearCallsTask, "Clear all calls").start();
		}
		else if (item.getItemId() == Ids.menuClearAll)
		{
			// Both clear tasks run at once on separate threads under the single progress dialog.
			showProgress(r.getString(Strings.clearingHistory));
			new Thread(clearBlobsTask, "Clear all blobs").start();
			new Thread(clearCallsTask, "Clear all calls").start();
		}
		else
		{
			// nothing to do
		}

		return true;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{

		super.onPause();
		resumed = false;
		// onResume registers the receiver again, so it is unregistered here.
		unregisterReceiver(activityReceiver);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{

		resumed = true;

		super.onResume();

		// Each resume clears the message notification and reloads the list on a new thread.
		app.clearMessageNotification();

		new Thread(refreshTask, "Update recent list").start();

		// The receiver is registered after the refresh thread starts and is removed in onPause.
		registerReceiver(activityReceiver, new IntentFilter("no.dorvinix.REFRESH_VIEW"));
	}

	/**
	 * Field initializers run at construction, so each task holds this activity; refreshTask is
	 * left package-visible so onActivityResult and the menu can start it.
	 */
	final Runnable refreshTask = new RecentRefreshTask(this);

	private final Runnable clearCallsTask = new RecentClearLogTask(this);

	private final Runnable clearBlobsTask = new RecentClearBlobsTask(this);
}
