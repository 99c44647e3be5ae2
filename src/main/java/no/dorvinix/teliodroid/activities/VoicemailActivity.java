/*
 * Lists voicemail messages and plays each one in a player view that is attached only during
 * playback. On each resume the list is cleared and a MediaRetriever is started on a
 * VoicemailLoadThread; its onEntry and onFetchFinished callbacks are posted to the main handler.
 * The state field decides what a back press and onPause stop: playback, the fetch, or nothing.
 * When idle, back switches the tab host to its first tab. Tapping an entry plays it, next and prev
 * step through the list, and delete mode shows checkboxes that remove entries from the local list.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Iterator;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.MenuIds;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public class VoicemailActivity extends Activity implements AdapterView.OnItemClickListener, EntryCallback {

	static final String TAG = VoicemailActivity.class.getName();

	private ListView listView;
	private RelativeLayout playerContainer;
	private VideoView videoView;
	private View playerView;
	private MediaController mediaController;

	/**
	 * One of IDLE, RECEIVING_MESSAGES and PLAYING_MESSAGE; stopPlayback, stopActivity and
	 * onKeyDown branch on it.
	 */
	private VoicemailState state = VoicemailState.IDLE;

	/**
	 * Bound to the main looper so that callbacks from the fetch thread can touch views.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds VoicemailEntry objects and is shared with the adapter, so changes need
	 * notifyDataSetChanged to show.
	 */
	ArrayList messages;
	VoicemailEntryAdapter adapter;
	/**
	 * Position last passed to playMessage; next and prev step from it.
	 */
	private int currentIndex;
	/**
	 * Non-null while a fetch may be running; stopFetching cancels it and sets it back to null.
	 */
	MediaRetriever fetcher = null;
	Thread fetchThread;

	ProgressDialog progressDialog = null;


	private void playMessage(int position) {

		// The earlier player view is removed first; adding a view that still has a parent would
		// throw.
		stopPlayback();

		VoicemailEntry entry = (VoicemailEntry) messages.get(position);

		if (entry != null) {
			stopPlayback();
			setState(VoicemailState.PLAYING_MESSAGE);
			currentIndex = position;

			// Inserted as child 1 of the root, the index that stopPlayback removes.
			playerContainer.addView(playerView, 1);
			showProgress("Loading...");

			TextView numberText = (TextView) playerView.findViewById(Ids.voicemailNumber);
			numberText.setText(entry.number);
			TextView labelText = (TextView) playerView.findViewById(Ids.voicemailLabel);
			labelText.setText(entry.label);
			ImageView photoView = (ImageView) playerView.findViewById(Ids.voicemailPhoto);
			photoView.setImageBitmap(entry.contact.loadPhoto(this));

			// The entry's URL streams straight into the VideoView; start before preparation only
			// queues playback until the view is prepared.
			videoView.setVideoURI(Uri.parse(entry.url));

			videoView.setOnCompletionListener(new VoicemailCompletionListener(this));
			videoView.setOnPreparedListener(new VoicemailPreparedListener(this));
			videoView.setOnErrorListener(new VoicemailErrorListener(this));

			videoView.start();

		}
	}


	private void showProgress(String message) {
		// Indeterminate and cancelable; a cancel goes to VoicemailCancelListener, and the dialog
		// is kept so that dismissProgress can close it.
		progressDialog = ProgressDialog.show(
				this,
				null,
				message,
				true,
				true,
				new VoicemailCancelListener(this)
		);
	}


	// Posts an error dialog to the main thread
	static void showError(VoicemailActivity activity, String message) {
		// Static so that helper classes running off the main thread can raise the dialog through
		// the handler.
		activity.mainHandler.post(new ErrorDialogTask(activity, message));
	}


	static void changeState(VoicemailActivity activity, VoicemailState state) {
		activity.setState(state);
	}


	private void setState(VoicemailState state) {
		this.state = state;
	}


	/**
	 * Shows or hides the delete bar and the delete checkbox in each entry's own view.
	 */
	private void setDeleteMode(boolean enable) {
		View toolbarView = playerContainer.findViewById(Ids.deleteBar);
		toolbarView.setVisibility(enable ? View.VISIBLE : View.GONE);
		Iterator iterator = messages.iterator();
		while (iterator.hasNext()) {
			VoicemailEntry entry = (VoicemailEntry) iterator.next();
			CheckBox checkBox = (CheckBox) entry.view.findViewById(Ids.deleteCheck);
			if (enable) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Acts only in PLAYING_MESSAGE, so calls while idle or fetching change nothing; afterwards the
	 * state is IDLE.
	 */
	final void stopPlayback() {

		if (state == VoicemailState.PLAYING_MESSAGE) {

			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}

			// Child 1 is the player view that playMessage added.
			if (playerContainer.getChildAt(1) != null) {
				playerContainer.removeViewAt(1);
			}

			setState(VoicemailState.IDLE);
		}
	}


	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	static Thread clearFetchThread(VoicemailActivity activity) {
		activity.fetchThread = null;
		return null;
	}


	/**
	 * Called from onPause; the progress dialog is closed before the current work is stopped.
	 */
	final void stopActivity() {

		dismissProgress();

		switch (state) {

			case PLAYING_MESSAGE:
				stopPlayback();
				break;

			case RECEIVING_MESSAGES:
				stopFetching();
				break;

			default:
				break;
		}
	}


	/**
	 * cancel() is called first so that join() can return; join blocks the caller until the load
	 * thread ends, and an interrupt only cuts the wait short.
	 */
	final void stopFetching() {
		if (fetcher != null) {
			fetcher.cancel();
			if (fetchThread != null) {
				try {
					fetchThread.join();
				} catch (InterruptedException ignored) {
				}
			}
			fetcher = null;
		}
	}


	static ProgressDialog clearProgressDialog(VoicemailActivity activity) {
		activity.progressDialog = null;
		return null;
	}

	// Implementation of Entrycallback interface
	public final void onFetchFinished() {
		// Called on the fetch thread, so the list refresh is posted to the main thread.
		mainHandler.post(new VoicemailRefreshTask(this));
	}


	// Implementation of Entrycallback interface
	@Override
	public final void onEntry(VoicemailEntry entry) {
		String message = "onVoicemailMessage=" + entry.toString();
		// The entry is added on the main thread by VoicemailAddRunnable.
		mainHandler.post(new VoicemailAddRunnable(this, entry));
	}


	public void deleteCancel(View view) {
		setDeleteMode(false);
	}


	/**
	 * Removes each checked entry from the local list, refreshes the adapter once if any were
	 * removed, and then leaves delete mode.
	 */
	public void deleteMessages(View view) {

		boolean modified = false;

		Iterator iterator = messages.iterator();
		while (iterator.hasNext()) {

			VoicemailEntry entry = (VoicemailEntry) iterator.next();
			CheckBox checkBox = (CheckBox) entry.view.findViewById(Ids.deleteCheck);

			if (checkBox.isChecked()) {
				showProgress("Deleting...");
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iterator.remove();
				progressDialog.dismiss();
				modified = true;
			}

		}

		if (modified) {
			adapter.notifyDataSetChanged();
		}

		deleteCancel(view);

	}


	public void nextMessage(View view) {
		// For example, with 3 messages and currentIndex 2, the check 3 >= 3 shows the toast
		// instead of playing.
		if (currentIndex + 1 >= messages.size()) {
			Toast.makeText(
					this,
					"No more messages",
					Toast.LENGTH_SHORT
			).show();
		} else {
			playMessage(currentIndex + 1);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(Layouts.voicemail);

		// Initialize UI elements
		listView = (ListView) findViewById(Ids.voicemailList);
		playerContainer = (RelativeLayout) findViewById(Ids.voicemailRoot);
		// Inflated without a parent so that playMessage can attach it to the root and stopPlayback
		// can detach it.
		playerView = LayoutInflater.from(this).inflate(Layouts.voicemailPlayer, null);
		playerContainer.findViewById(Ids.deleteBar).setVisibility(View.GONE);

		messages = new ArrayList();
		adapter = new VoicemailEntryAdapter(this, messages);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		videoView = (VideoView) playerView.findViewById(Ids.voicemailVideo);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.voicemail, menu);
		return true;
	}


	@Override
	public void onItemClick(AdapterView av, View view, int index, long id) {
		playMessage(index);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back is always consumed: it stops playback or the fetch, or when idle switches to tab 0
		// without finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (state) {
				case PLAYING_MESSAGE:
					stopPlayback();
					break;
				case RECEIVING_MESSAGES:
					stopFetching();
					break;
				default:
					TeliodroidApp.getInstance().getTabHost().setCurrentTab(0);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		int id = item.getItemId();

		if (id == Ids.menuDelete) {
			setDeleteMode(true);
		} else {
			handled = false;
		}

		return handled;

	}


	@Override
	public void onPause() {
		stopActivity();
		super.onPause();
	}


	@Override
	public void onResume() {

		// The whole list is fetched again on every resume, so it is cleared first to avoid
		// duplicate entries.
		messages.clear();
		showProgress("Fetching...");

		fetcher = new MediaRetriever(
				this,
				"4700000000",
				"VOICEMAIL_SECRET_PLACEHOLDER"
		);
		fetcher.setListener(this);
		// Set before the thread starts so that a back press or pause during the fetch stops it.
		setState(VoicemailState.RECEIVING_MESSAGES);

		fetchThread = new VoicemailLoadThread(this);
		fetchThread.start();

		super.onResume();
	}


	public void prevMessage(View view) {
		// For example, at index 0 the toast is shown and nothing is played.
		if (currentIndex <= 0) {
			Toast.makeText(
					this,
					"Already at first message",
					Toast.LENGTH_SHORT
			).show();
		} else {
			playMessage(currentIndex - 1);
		}
	}

}
