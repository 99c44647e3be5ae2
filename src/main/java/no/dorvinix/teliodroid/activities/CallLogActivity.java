/*
 * Shows the device call log as a list and lets the user redial an entry or clear the whole log.
 * Each resume installs a fresh adapter and starts a background thread whose task reads the log
 * through loadCallLog. The results go to the main looper's handler: a set task first, then one add
 * task per entry. The volatile running flag is the stop signal shared with that thread; onPause
 * clears it and waits for the thread to end. The refreshThread field guards startRefresh while it
 * is non-null, and clearRefreshThread resets it.
 */
package no.dorvinix.teliodroid.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.MenuIds;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.contacts.CallLogEntry;
import no.dorvinix.teliodroid.activities.contacts.CallLogEntryAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public class CallLogActivity extends ListActivity
{
	private static final String TAG = CallLogActivity.class.getName();

	private TeliodroidApp app;
	
	CallLogEntryAdapter callLogAdapter = null;

    /**
     * Upper bound on rows read per load; the loop in loadCallLog stops after 150 entries even when
     * the cursor holds more.
     */
    private final int maxEntries = 150;
    
    /**
     * Bound to the main looper, so tasks posted from the refresher thread run on the UI thread one
     * after another, in posting order.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    
    Thread refreshThread = null;
    /**
     * Checked on each loop pass in loadCallLog; volatile so a write from onPause on the UI thread
     * is seen by the refresher thread without locking.
     */
    volatile boolean running = true;

	/**
	 * Delete the whole call log and reload the list.
	 */
	static int clearCallLog(final CallLogActivity activity)
	{
		// A null selection matches every row, so all calls are deleted; the number of deleted rows
		// is returned to the caller.
		int deleted = activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
		activity.startRefresh();
		return deleted;
	}

	final void startRefresh()
	{
		// A call while a thread is still recorded here does nothing, so two refreshers are not
		// started side by side.
		if (refreshThread == null)
		{
			refreshThread = new Thread(new CallLogUpdateTask(this), "CallLogRefresher");
			refreshThread.start();
		}
	}

	/**
	 * Read the call log and post its entries to the list.
	 */
	static void loadCallLog(final CallLogActivity activity)
	{
		// Newest first, so the 150-entry cap keeps the most recent calls.
		Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
		activity.startManagingCursor(cursor);
		int numberIndex = cursor.getColumnIndex("number");
		int nameIndex = cursor.getColumnIndex("name");
		int dateIndex = cursor.getColumnIndex("date");
		int typeIndex = cursor.getColumnIndex("type");
		ArrayList<CallLogEntry> entries = new ArrayList<>();
		// Posted before any entry, so on the main looper's ordered queue it runs before every
		// CallLogAddTask posted below.
		activity.uiHandler.post(new CallLogSetTask(activity, entries));
		// With no rows, the refresh task runs on the UI thread instead of adding entries; the set
		// task above has already been posted with the empty list.
		if (cursor.getCount() <= 0)
		{
			activity.runOnUiThread(new CallLogRefreshTask(activity));
		}
		else
		{
			for (int count = 0; cursor.moveToNext() && count < activity.maxEntries && activity.running; count++)
			{
				String number = cursor.getString(numberIndex);
				String name = cursor.getString(nameIndex);
				long time = cursor.getLong(dateIndex);
				int type = cursor.getInt(typeIndex);
				Drawable icon = null;
				// Only incoming, outgoing and missed calls get an icon; any other type leaves it
				// null.
				switch (type)
				{
					case CallLog.Calls.INCOMING_TYPE:
						icon = activity.getResources().getDrawable(Drawables.callIncoming);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						icon = activity.getResources().getDrawable(Drawables.callOutgoing);
						break;
					case CallLog.Calls.MISSED_TYPE:
						icon = activity.getResources().getDrawable(Drawables.callMissed);
						break;
					default:
						break;
				}
				Date date = new Date(time);
				if (name == null || name.length() == 0)
				{
					name = "Unknown";
				}
				DateTime day = new DateTime(date);
				String dayText;
				// A call within the last seven days gets a weekday name, an older one a
				// month/day/year date; a call three days ago shows a weekday name, one ten days
				// ago shows MM/dd/yy.
				if (new DateTime().minusWeeks(1).isBefore(day))
				{
					// Try several ways to get the weekday name before falling back to the date
					dayText = day.dayOfWeek().getAsText(Locale.ENGLISH);
					// Each fallback below runs only if the previous result is shorter than three
					// characters, and the last one uses the same date pattern as older calls.
					if (dayText.length() < 3)
					{
						dayText = day.toString(DateTimeFormat.forPattern("EEEE").withLocale(Locale.ENGLISH));
					}
					if (dayText.length() < 3)
					{
						dayText = day.toString(DateTimeFormat.forPattern("EEEE"));
					}
					if (dayText.length() < 3)
					{
						dayText = day.dayOfWeek().getAsText();
					}
					if (dayText.length() < 3)
					{
						dayText = day.toString(DateTimeFormat.forPattern("MM/dd/yy"));
					}
				}
				else
				{
					dayText = day.toString(DateTimeFormat.forPattern("MM/dd/yy"));
				}
				// 24-hour clock with seconds, in the default time zone.
				String timeText = new SimpleDateFormat("HH:mm:ss").format(date);
				CallLogEntry entry = new CallLogEntry(name, number, dayText, timeText, icon);
				activity.uiHandler.post(new CallLogAddTask(activity, entries, entry));
			}
		}
		// Read through: closed here, so each resume leaves no cursor open until destroy.
		activity.stopManagingCursor(cursor);
		cursor.close();
	}

	/**
	 * Clears the guard so the next startRefresh can start a new thread; the return value is always
	 * null.
	 */
	static Thread clearRefreshThread(final CallLogActivity activity)
	{
		activity.refreshThread = null;
		return null;
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.app = (TeliodroidApp) getApplication();
        
        setContentView(Layouts.callLog);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(MenuIds.callLog, menu);
        return true;
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
    	boolean rc = false;

    	switch (keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			// Back switches the host tab widget to its first tab instead of leaving the
    			// activity, and the key is reported as handled.
    			TeliodroidApp.getInstance().getTabHost().setCurrentTab(0);
    			rc = true;
    			break;
    		default:
    			rc = super.onKeyDown(keyCode, event);
    			break;
    	};

    	return rc;
    }
    
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        super.onListItemClick(l, v, position, id);
        Object o = l.getItemAtPosition(position);
        // Opens a voice-only outgoing SIP call to the entry's number and name.
        if (o instanceof CallLogEntry)
        {
            CallLogEntry cle = (CallLogEntry)o;
            Intent i = new Intent(this, CallActivity.class);
            i.putExtra("number", cle.getNumber());
            i.putExtra("name", cle.getName());
            i.putExtra("video", false);
            i.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
            startActivity(i);
        }
    }
    
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		Resources res = this.getResources();
		switch (item.getItemId())
		{
			// The dialog cannot be dismissed with back; only its buttons close it, and the
			// positive button's listener holds the clear action.
			case Ids.clearCallLog:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(res.getString(Strings.clearLogMessage))
	            .setCancelable(false)
	            .setPositiveButton(res.getString(Strings.clearLogOk), new ClearLogClickListener(this))
	            .setNegativeButton(res.getString(Strings.clearLogCancel), new CancelClickListener(this));
				final AlertDialog alert = builder.create();
				alert.show();
			default:
				break;
		}
		
		return true;
	}
    
    /**
	 * Stop the update thread.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Makes the refresher loop stop after its current entry, so the join below does not wait
		// for the whole log to be read.
		this.running = false;
		if (refreshThread != null)
		{
			try
			{
				// Blocks the UI thread until the refresher returns; an interrupt simply ends the
				// wait.
				refreshThread.join();
			}
			catch (InterruptedException e)
			{
				// Ignore.
			}
		}
	}

	/**
	 * Start the thread that update the activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reset missed calls
		this.app.clearMissedCalls();
		// Initialise adapter and set it.
		this.callLogAdapter = new CallLogEntryAdapter(this);
		this.setListAdapter(this.callLogAdapter);
		// Start the thread which updates the list. If already started - ignore this.
		this.running = true;
		this.startRefresh();
	}
	
}
