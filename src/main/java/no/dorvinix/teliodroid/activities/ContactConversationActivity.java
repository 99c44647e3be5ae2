/*
 * Shows the conversation with one peer number as a list: messages from the ConversationStore and
 * matching call-log entries are merged, sorted and put in the adapter by refreshConversation. The
 * user can call, compose text, attach audio, video or images, open, save or delete items, and
 * clear history. Slow work (sending, downloading, loading, clearing) is posted to a worker
 * HandlerThread started in onCreate and quit in onDestroy, while UI updates go through
 * mainHandler. The fields phoneNumber, mode and pendingMessage are shared by the helper listener
 * and task classes, which receive this activity. The compose area moves between VIEWING, EDITING
 * and ATTACHING through setMode.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.MenuIds;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.adapters.BaseConversationAdapter;
import no.dorvinix.teliodroid.activities.adapters.ConversationListAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.util.ContactAccessor;
import no.dorvinix.teliodroid.util.ContactResolver;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;
import no.dorvinix.teliodroid.util.MessageType;

/**
 * The activity itself handles clicks on the call, compose, back and info buttons, long clicks on
 * the call button (video call), and long presses on list items.
 */
public class ContactConversationActivity extends ListActivity implements
		View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Request codes for attachment activities; onActivityResult maps each one to a message type
	 * and MIME type, and PHOTO_ATTACH is the only one read from a camera bitmap rather than a
	 * "path" extra.
	 */
	static final int VIDEO_ATTACH = 1;
	static final int PHOTO_ATTACH = 3;
	static final int AUDIO_ATTACH = 2;
	static final int IMAGE_ATTACH = 4;

	private final static String logTag = ContactConversationActivity.class
			.getName();

	/**
	 * Request code for ContactDetailsActivity; a failed result with this code never shows the
	 * attachment-failed toast.
	 */
	private static final int VIEW_CONTACT = 5;

	/**
	 * Shared by all instances; onCreate creates the directory if missing and newBlobPath names new
	 * files inside it.
	 */
	private static File blobDir = new File(Environment
			.getExternalStorageDirectory(), "blobs");
	/**
	 * Decoded once per process in onCreate and used as the thumbnail of every audio attachment.
	 */
	private static Bitmap placeholderBitmap = null;

	/**
	 * ConversationListAdapter for one app flavor, the base adapter otherwise, chosen in onCreate.
	 */
	private BaseConversationAdapter adapter;
	String contactName;

	/**
	 * Peer number used as the store key, the call-log filter and the number put into call intents.
	 */
	String phoneNumber;

	/**
	 * Active account number, set as the account of each new pending message.
	 */
	String ownNumber;
	ConversationStore messageStore;

	TeliodroidApp app;

	/**
	 * Text restored from the saved state and copied into the description of a new pending message.
	 */
	String savedMessage;

	/**
	 * Attachment message being composed; built in onActivityResult, kept across configuration
	 * changes through onRetainNonConfigurationInstance, and cleared when compose starts.
	 */
	Conversation pendingMessage;

	/**
	 * Non-null only while a dialog is shown; dismissProgressDialog dismisses it and sets it back
	 * to null.
	 */
	ProgressDialog progressDialog;

	/**
	 * Runs posted tasks on handlerThread's looper, in posting order, off the UI thread.
	 */
	Handler workerHandler;
	/**
	 * Pixel height of the text at the last adjustment; adjustInputHeight grows or shrinks the
	 * field by the difference from it.
	 */
	private int textHeight;
	/**
	 * One line height plus the top and bottom compound padding, computed in onCreate and applied
	 * by setupViews as the field's starting height.
	 */
	private int maxHeight;
	ComposeMode mode;
	private LinearLayout inputLayout;

	EditText inputText;

	/**
	 * Released and set to null whenever an activity result arrives, whatever the result.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * Bundles from the "numbers" extra, each with a "number" string and a "canBlob" flag, passed
	 * on to ContactDetailsActivity.
	 */
	private final LinkedList contactNumbers = new LinkedList();

	/**
	 * Started in onCreate; its looper is quit by a task posted in onDestroy.
	 */
	private final HandlerThread handlerThread = new HandlerThread(
			"Conversation");

	/**
	 * Posts to the UI thread, used for work that must wait until the current layout pass or a
	 * short delay.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * True when a number can receive blobs and messaging is enabled; keeps the compose button
	 * visible and picks the title background.
	 */
	private boolean canSendBlob = false;
	/**
	 * Set only on the single-number path in onCreate, from the contact having a free-call number.
	 */
	private boolean isFavorite = false;
	/**
	 * Registered in onResume and unregistered in onPause for the REFRESH_VIEW action.
	 */
	private final BroadcastReceiver refreshReceiver = new ContactBroadcastReceiver(
			this);

	/**
	 * Shows an indeterminate, cancelable dialog whose cancel is handled by ContactCancelListener;
	 * the new dialog replaces the stored reference.
	 */
	void showProgressDialog(String message) {
		progressDialog = ProgressDialog.show(this, null, message, true, true,
				new ContactCancelListener(this));
	}

	/**
	 * Removes all call log entries for the given number.
	 */
	void deleteCallLog(final String rawNumber) {
		// A null or empty number deletes nothing.
		if (rawNumber != null && rawNumber.length() != 0) {
			// Strips spaces, dashes and parentheses, so "+47 (22) 12-34" becomes "+47221234"; the
			// row must match this form exactly.
			final String number = rawNumber.replaceAll(" ", "").replaceAll("-",
					"").replaceAll("\\(", "").replaceAll("\\)", "");
			// Deletes every call-log row whose number column equals the stripped number.
			getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					"number = ?", new String[] { number });
		}
	}

	/**
	 * Shows the dialog for choosing how to attach a message of the given type.
	 */
	void showAttachDialog(final MessageType type) {
		final Resources resources = getResources();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(Layouts.attach_dialog);
		dialog.setTitle(resources.getString(Strings.attach_title));
		// Set after setContentView so the dialog spans the screen width instead of wrapping its
		// content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);

		// One listener serves both pick and capture and gets the type and dialog, so it can start
		// the matching activity and close the dialog.
		final ContactAttachClickListener listener = new ContactAttachClickListener(
				this, type, dialog);
		((ImageButton) dialog.findViewById(Ids.pick_button))
				.setOnClickListener(listener);
		final ImageButton captureButton = (ImageButton) dialog
				.findViewById(Ids.capture_button);
		captureButton.setOnClickListener(listener);

		// Audio shows the audio icon, video and image share the camera icon, and other types leave
		// the id at 0.
		int imageId = 0;
		switch (type) {
		case AudioMessage:
			imageId = Drawables.ic_audio;
			break;
		case VideoMessage:
			imageId = Drawables.ic_camera;
			break;
		case ImageMessage:
			imageId = Drawables.ic_camera;
			break;
		default:
			break;
		}
		captureButton.setImageResource(imageId);
		dialog.show();
	}

	/**
	 * Deletes the message locally, its blob file and its stored copy on the
	 * server, if any.
	 */
	void deleteMessage(final Conversation message) {
		// Removes the store row first, then the local blob file, then the server copy.
		messageStore.deleteMessage(message);
		if (message.getLocalPath() != null) {
			new File(message.getLocalPath()).delete();
		}
		// The server call is skipped when there is no location or it is the "unknown_location"
		// marker.
		if (message.getLocation() != null
				&& !message.getLocation().equals("unknown_location")) {
			// The call runs on the calling thread; a null result means no response was returned.
			final String[] result = BlobClient.deleteBlob(this, message);
			if (result != null) {
				final String resultLine = "Result : " + result[0];
				final String headerLine = "Headers: " + result[1];
			}
		}
	}

	void sendMessage(final Conversation message, final Bitmap bitmap,
			final boolean resend) {
		// The send runs on the worker thread; the thumbnail and resend flag are passed through to
		// ContactImageTask.
		workerHandler.post(new ContactImageTask(this, message, bitmap, resend));
	}

	/**
	 * Deletes all messages with the current number, locally and on the server.
	 */
	void deleteConversation() {
		// Removes every stored message for the peer, then asks the server to drop all blobs for
		// it, both on the calling thread.
		messageStore.deleteByPeer(phoneNumber);
		BlobClient.deleteAllBlobs(this, phoneNumber);
	}

	/**
	 * Sets the compose mode and updates the layout; the button bar, input layout and attach layout
	 * are shown or hidden together so only one area is active.
	 */
	void setMode(ComposeMode mode) {
		final LinearLayout buttonBar = (LinearLayout) findViewById(Ids.button_bar);

		final LinearLayout attachLayout = ((LinearLayout) findViewById(Ids.attach_layout));

		this.mode = mode;

		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (mode) {
		case EDITING:

			// EDITING is the one mode that lets the screen rotate; the others lock orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			buttonBar.setVisibility(View.GONE);
			attachLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			// Moves the cursor to the end of any restored text.
			inputText.setSelection(inputText.getText().length());
			inputText.setEnabled(true);
			inputText.requestFocus();

			// Show the keyboard once the layout has been updated
			mainHandler.post(new ShowKeyboardTask(this, imm));
			break;

		case ATTACHING:
			// The input layout stays visible but disabled, so the typed text and thumbnail remain
			// shown above the attach buttons.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

			buttonBar.setVisibility(View.GONE);

			inputText.setEnabled(false);
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			// The attach layout appears 100 ms after the keyboard hide request, through
			// ContactLayoutShower.
			mainHandler.postDelayed(new ContactLayoutShower(this, attachLayout),
					100);

			break;

		// Leaving compose clears the text and thumbnail drawable; pendingMessage itself is not
		// cleared here.
		case VIEWING:

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			buttonBar.setVisibility(View.VISIBLE);

			inputLayout.setVisibility(View.GONE);
			attachLayout.setVisibility(View.GONE);
			inputText.setText("");
			inputText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			// Redraws the list with the items already in the adapter; nothing is reloaded.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Chooses between the compose and back buttons: show is true when stored messages exist.
	 * Example: no messages, canSendBlob false and not a favorite gives a hidden compose button and
	 * a visible back button.
	 */
	private void updateSendButtons(boolean show) {
		ImageButton composeButton = (ImageButton) findViewById(Ids.compose_button);
		ImageButton backButton = (ImageButton) findViewById(Ids.back_button);
		ImageButton callButton = (ImageButton) findViewById(Ids.call_button);
		ImageButton infoButton = (ImageButton) findViewById(Ids.info_button);
		if (show || canSendBlob) {
			composeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		} else {
			// For favorites in this flavor, both buttons are hidden and the call and info buttons
			// get their flavor icons.
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")
					&& isFavorite) {
				backButton.setVisibility(View.GONE);
				composeButton.setVisibility(View.GONE);
				callButton.setImageResource(Drawables.skycall_call);
				infoButton.setImageResource(Drawables.skycall_info);
			} else {
				composeButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies a media message's blob into media/audio, media/video or media/image under external
	 * storage, as brand (spaces to underscores) plus current millis plus extension, e.g. brand "A
	 * B" at 1000 gives "A_B1000.wav". Returns the directory path, or null for other types or when
	 * there is no local path.
	 */
	static String copyBlobToMediaDir(Conversation message) {
		String mediaPath = null;

		final String prefix;
		final File mediaDir;
		String extension = null;

		String blobPath = message.getLocalPath();

		String brand = TeliodroidApp.getBrandName().replace(" ", "_");

		if (message.getType() == MessageType.AudioMessage) {

			mediaDir = new File(Environment.getExternalStorageDirectory(),
					"media/audio");
			prefix = brand + System.currentTimeMillis();
			extension = ".wav";

		} else if (message.getType() == MessageType.VideoMessage) {
			mediaDir = new File(Environment.getExternalStorageDirectory(),
					"media/video");
			prefix = brand + System.currentTimeMillis();
			extension = ".mp4";

		} else if (message.getType() == MessageType.ImageMessage) {
			mediaDir = new File(Environment.getExternalStorageDirectory(),
					"media/image");

			prefix = brand + System.currentTimeMillis();
			extension = ".png";

		} else {
			// Text, call and other types have no media folder, so null is returned.
			return mediaPath;
		}

		if (blobPath != null && blobPath.length() != 0) {

			if (!mediaDir.exists()) {
				mediaDir.mkdirs();
			}

			final File src = new File(message.getLocalPath());

			final File dst = new File(mediaDir, prefix + extension);

			try {
				FileInputStream fis = new FileInputStream(src);
				FileOutputStream fos = new FileOutputStream(dst);

				// Copies in 1 KB chunks until read returns -1 at end of file.
				byte[] buffer = new byte[1024];
				int n;

				while ((n = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, n);
				}

				fis.close();
				fos.close();
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				Log.e(logTag, "Error saving file; " + fnfe.getMessage());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.e(logTag, "Error saving file; " + ioe.getMessage());
			}
			// The directory path is returned, not the full path of the new file.
			mediaPath = mediaDir.getPath();
		} else {
			Log.e(logTag, "No path found, unable to save blob");
		}
		return mediaPath;
	}

	/**
	 * Loads the call log entries for the given number. Each entry is a
	 * Conversation object with the cached name, if any, as its body.
	 */
	private List loadCallHistory(final String rawNumber) {
		// Queries the whole call log newest first and keeps rows whose number equals the stripped
		// rawNumber. Each match becomes a Call-type Conversation with its outgoing and missed
		// flags, timestamp and cached name. An empty log or null number gives an empty immutable
		// list.
		final Cursor cur = getContentResolver().query(Calls.CONTENT_URI, null,
				null, null, "date DESC");

		// Tied to this activity until it is read through below.
		startManagingCursor(cur);

		// Column indices are looked up once and reused for every row.
		final int numberCol = cur.getColumnIndex(Calls.NUMBER);
		final int nameCol = cur.getColumnIndex(Calls.CACHED_NAME);
		final int dateCol = cur.getColumnIndex(Calls.DATE);
		final int typeCol = cur.getColumnIndex(Calls.TYPE);

		final List items;

		if (cur.getCount() > 0 && rawNumber != null) {
			// Same stripping as deleteCallLog, so both methods match the same rows.
			final String number = rawNumber.replaceAll(" ", "").replaceAll("-",
					"").replaceAll("\\(", "").replaceAll("\\)", "");

			items = new LinkedList();

			while (cur.moveToNext()) {
				final String callNumber = cur.getString(numberCol);
				final String callName = cur.getString(nameCol);
				final long timestamp = cur.getLong(dateCol);
				final int type = cur.getInt(typeCol);

				// Compare ignoring case
				if (callNumber.equalsIgnoreCase(number)) {
					// The constructor flag marks the entry as outgoing, true only for
					// OUTGOING_TYPE rows.
					final Conversation conversation = new Conversation(
							CallLog.Calls.OUTGOING_TYPE == type);

					conversation.setMissed(CallLog.Calls.MISSED_TYPE == type);
					conversation.setCreated(new DateTime(timestamp));
					conversation.setType(MessageType.Call);
					conversation.setDescription(callName);
					items.add(conversation);
				}
			}

		} else
			items = Collections.emptyList();

		// Read through: closed here, so each reload leaves no cursor open until destroy.
		stopManagingCursor(cur);
		cur.close();
		return items;
	}

	/**
	 * Reloads the messages and call log entries for the current number.
	 */
	final void refreshConversation() {
		// Builds the list from stored messages (when messaging is enabled) plus call entries,
		// sorts it by Conversation's natural order, scrolls, marks the peer's messages read, and
		// ends any progress dialog.
		List items;
		if (TeliodroidApp.isMessagingEnabled()) {
			items = messageStore.getByPeer(phoneNumber);
		} else {
			items = new LinkedList();
		}
		final List calls = loadCallHistory(phoneNumber);

		// With no stored messages the list is only calls and the send buttons go to their
		// no-message state; otherwise calls are appended to the store's list.
		if (items == null || items.size() <= 0) {
			items = calls;
			updateSendButtons(false);
		} else {
			items.addAll(calls);
			updateSendButtons(true);
		}
		if (items != null)
			Collections.sort(items);

		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// Scrolls to the top in one flavor and to the end in the others.
		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
			setSelection(0);
		} else {
			setSelection(items.size());
		}
		// A failure to mark messages read is logged and does not stop the refresh.
		try {
			messageStore.markRead(phoneNumber);
		} catch (Exception e) {
			Log.w(logTag, "Unable to update messages, " + e.getMessage());
		}
		dismissProgressDialog();
	}

	/**
	 * Prepares the compose area: wires the attach toggle, the send and attach buttons and the text
	 * watcher, and resets the field height. Runs each time compose starts and on restore, and
	 * needs inputText and maxHeight set first.
	 */
	private void setupViews() {

		final Resources resources = getResources();

		final ImageButton attachButton = (ImageButton) findViewById(Ids.attach_button);

		attachButton.setOnClickListener(new AttachToggleClickListener(this));

		// Baseline of one line, from which adjustInputHeight measures growth.
		textHeight = inputText.getLineHeight();

		inputText.setScrollbarFadingEnabled(true);
		inputText.setHeight(maxHeight);
		getListView().requestLayout();

		// Attachment buttons and the send button
		final View.OnClickListener attachClickListener = new ContactSendClickListener(
				this, resources);
		((ImageButton) findViewById(Ids.attach_video_button))
				.setOnClickListener(attachClickListener);
		((ImageButton) findViewById(Ids.sendButton))
				.setOnClickListener(attachClickListener);
		((ImageButton) findViewById(Ids.attach_audio_button))
				.setOnClickListener(attachClickListener);
		((ImageButton) findViewById(Ids.attach_image_button))
				.setOnClickListener(attachClickListener);

		// Listen for text changes
		inputText.addTextChangedListener(new ContactTextWatcher(this));
	}

	/**
	 * <p>
	 * Opens up a playable or viewable representation of <code>message</code>.
	 * </p>
	 */
	final void openMessage(Conversation message) {
		// A message without a local path is only logged; otherwise the path is written back to the
		// store before opening.
		String blobPath;
		if (message.getLocalPath() == null) {
			Log.w(logTag, "No content");
		} else {
			messageStore.updatePath(message, message.getLocalPath());
			blobPath = message.getLocalPath();

			switch (message.getType()) {
			case AudioMessage:
			case VideoMessage:

				if (blobPath != null) {
					final Intent videoIntent = new Intent(Intent.ACTION_VIEW);

					// Audio and video go to any viewer for the file URI and the message's MIME
					// type.
					videoIntent.setDataAndType(Uri.fromFile(new File(blobPath)),
							message.getMime());

					startActivity(videoIntent);
				}
				break;

			case ImageMessage:
				// Images open in ImageBlobActivity, which reads the "path" extra.
				final Intent intent = new Intent(this, ImageBlobActivity.class);
				if (blobPath != null) {
					intent.putExtra("path", blobPath);
					startActivity(intent);
				}
				break;
			default:
				Log.w(logTag, "unsupported conversation type="
						+ message.getType());
				break;
			}
		}
	}

	/**
	 * Shows the thumbnail of the message that will be sent shortly.
	 */
	private void showPendingThumbnail() {
		// Shows the pending thumbnail left of the text, growing the field to the thumbnail's
		// height plus 40 when it is shorter; e.g. a 72 px thumbnail in a 50 px field gives 112 px.
		// The field never shrinks here.
		if (pendingMessage != null && pendingMessage.getThumbnail() != null) {
			final Bitmap bmp = pendingMessage.getThumbnail();
			final Drawable thumb = new BitmapDrawable(getResources(), bmp);
			final int currentHeight = inputText.getHeight();
			if ((thumb.getIntrinsicHeight() + 40) > currentHeight) {
				inputText.setHeight(thumb.getIntrinsicHeight() + 40);
			}
			inputText.setCompoundDrawablesWithIntrinsicBounds(thumb, null, null,
					null);
		}
	}

	/**
	 * @return the newly generated filename
	 */
	static String newBlobPath() {
		// A random UUID file name inside blobDir; no file is created.
		return new File(blobDir.toString(), UUID.randomUUID().toString())
				.toString();
	}

	/**
	 * Stops the loading behind the cancelled progress dialog: tasks still waiting for the worker
	 * thread are dropped and the dialog reference is cleared. A task already running completes.
	 */
	final void cancelLoading() {
		// Drops every task still queued on the worker, including any queued sends, loads or
		// clears.
		workerHandler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
	}

	/**
	 * Hides the progress dialog, if any.
	 */
	final void dismissProgressDialog() {
		// Safe to call repeatedly; after the first call the reference is null and nothing happens.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Grows the input field with its text while there is room below the title.
	 */
	public final void adjustInputHeight(final EditText editText) {
		// Example: textHeight 40, two lines of 40 give newHeight 80 and delta 40; if the input
		// layout's top minus 40 stays at or below the title's bottom, the field grows by 40 and
		// textHeight becomes 80, otherwise the scroll bar is turned on and the height kept. A
		// negative delta always passes the check, so the field can shrink.
		final int titleBottom = findViewById(Ids.contact_title).getBottom();
		final int lineCount = editText.getLineCount();
		final int lineHeight = editText.getLineHeight();
		final int newHeight = lineCount * lineHeight;
		final int delta = newHeight - textHeight;

		if (delta != 0) {
			if (inputLayout.getTop() - delta >= titleBottom) {
				if (editText.isVerticalScrollBarEnabled()) {
					editText.setVerticalScrollBarEnabled(false);
				}
				editText.setHeight(editText.getHeight() + delta);
				textHeight = newHeight;

				getListView().requestLayout();
			} else {
				if (!editText.isVerticalScrollBarEnabled())
					editText.setVerticalScrollBarEnabled(true);
			}
		}
	}

	/**
	 * Turns an attachment result into pendingMessage with type, MIME, path and thumbnail, then
	 * shows the thumbnail and posts ContactEditTask; failures show a toast and VIEW_CONTACT
	 * results may finish the activity.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		int msgId;
		Bitmap bitmap;

		MessageType type = MessageType.None;

		final Resources resources = getResources();

		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();

			wakeLock = null;
		}

		// A failed result shows the type name followed by the failure text, except for
		// VIEW_CONTACT, which returns without a toast.
		if (resultCode != RESULT_OK) {

			switch (requestCode) {
			case VIDEO_ATTACH:
				msgId = Strings.video_message;
				break;
			case AUDIO_ATTACH:
				msgId = Strings.audio_message;
				break;
			case PHOTO_ATTACH:
			case IMAGE_ATTACH:
				msgId = Strings.image_message;
				break;
			case VIEW_CONTACT:
				// A result code of 2456 finishes this activity and switches the tab host to
				// "infotab".
				if (resultCode == 2456) {
					finish();
					TeliodroidApp.getInstance().getTabHost()
							.setCurrentTabByTag("infotab");
				}
				return;
			default:
				msgId = Strings.attachment;
				break;
			}

			Toast.makeText(this, resources.getString(msgId) + resources.getString(Strings.failed),
					Toast.LENGTH_LONG).show();

		} else if (requestCode > 0 && data == null) {
			return;
		} else {

			// New outgoing message addressed from the active account to the peer, carrying the
			// saved text as description.
			pendingMessage = new Conversation(true);
			pendingMessage.setAccount(ownNumber);
			pendingMessage.setNumber(phoneNumber);
			pendingMessage.setDescription(savedMessage);

			String mime = null;

			// Picked or recorded media pass their file path in the "path" extra.
			String blob = data.getStringExtra("path");

			switch (requestCode) {

			case VIDEO_ATTACH:
				bitmap = null;
				type = MessageType.VideoMessage;
				mime = new String("video/mp4");
				break;

			case AUDIO_ATTACH:
				type = MessageType.AudioMessage;
				mime = new String("audio/amr");
				// Audio has no image of its own, so the shared placeholder is its thumbnail.
				bitmap = placeholderBitmap;
				break;

			case IMAGE_ATTACH:
				type = MessageType.ImageMessage;
				mime = new String("image/png");
				bitmap = null;
				break;

			case PHOTO_ATTACH:
				// The camera's "data" bitmap is written to a fresh blob file and then scaled to a
				// 96x72 thumbnail. The PNG quality argument has no effect because PNG is lossless.
				// The type stays None, so type and path are set here and not in the block
				// below.
				bitmap = null;
				pendingMessage.setType(MessageType.ImageMessage);

				try {
					final Bundle extras = data.getExtras();

					bitmap = (Bitmap) extras.get("data");

					blob = newBlobPath();
					final FileOutputStream ostream = new FileOutputStream(
							blob);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
					ostream.close();

					// The scaled copy has a fixed 4:3 size whatever the photo's shape; filtering
					// is off.
					bitmap = Bitmap.createScaledBitmap(bitmap, 96, 72, false);

					mime = new String("image/png");

					pendingMessage.setPath(blob);

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				break;

			default:
				mime = null;
				bitmap = null;
				break;
			}

			// Picked attachments come with a path and an optional thumbnail
			if (type != MessageType.None) {
				// A thumbnail from the result is used only when none was chosen above, so audio
				// keeps its placeholder.
				if (bitmap == null)
					bitmap = (Bitmap) data.getParcelableExtra("thumbnail");

				pendingMessage.setType(type);
				pendingMessage.setPath(blob);

			}

			// Null for request codes not matched above.
			pendingMessage.setMime(mime);

			// Falls back to the default contact photo so the input field has a thumbnail to show.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						ContactAccessor.DEFAULT_PHOTO);
			}

			// decodeResource can return null, in which case no thumbnail is set.
			if (bitmap != null) {
				pendingMessage.setThumbnail(bitmap);
			}


			showPendingThumbnail();

			// Posted rather than run at once, so it runs after the current message on the UI
			// thread.
			mainHandler.post(new ContactEditTask(this));
		}
	}

	@Override
	public void onClick(View button) {

		// Dispatches by view id; the title also uses this listener but matches none of the
		// branches.
		if (button != null) {
			if (button.getId() == Ids.call_button) {

				// Starts a voice call to the peer via the outgoing SIP call action.
				Intent i = new Intent(this, CallActivity.class);
				i.putExtra("number", phoneNumber);
				i.putExtra("name", contactName);
				// Numbers without "@" in other flavors get a phone-context: network country for
				// unknown contacts (name equals number), SIM country for known ones.
				if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")
						&& !phoneNumber.contains("@")) {
					if (phoneNumber.equalsIgnoreCase(contactName)) {
						i.putExtra("context", ";phone-context="
								+ app.getNetworkCountry());
					} else {
						i.putExtra("context", ";phone-context="
								+ app.getSimCountry());
					}// end if/else
				}// end if
				i.putExtra("video", false);
				i.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
				startActivity(i);

			} else if (button.getId() == Ids.compose_button) {
				// Compose needs network access; it drops any old pending attachment before the
				// views are prepared.
				if (app.canUseNetwork()) {
					setMode(ComposeMode.EDITING);
					pendingMessage = null;

					setupViews();
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									Strings.network_unavailable),
							Toast.LENGTH_SHORT).show();
				}
			} else if (button.getId() == Ids.back_button) {
				finish();
				TeliodroidApp.getInstance().getTabHost().setCurrentTabByTag(
						"infotab");
			} else if (button.getId() == Ids.info_button) {
				// An unknown contact opens the system insert-or-edit screen with the number filled
				// in; a known one opens the details screen for a result.
				if (contactName.equals(phoneNumber)) {
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ContactDetailsActivity.class);
					// The array is created as Parcelable[] so the later cast succeeds; the stored
					// Bundles are Parcelable.
					Object[] tempArray = new Parcelable[contactNumbers.size()];
					contactNumbers.toArray(tempArray);

					intent.putExtra("numbers", (Parcelable[]) tempArray);
					intent.putExtra("number", phoneNumber);
					intent.putExtra("name", contactName);

					startActivityForResult(intent, VIEW_CONTACT);
				}// end if/else
			}// end if/else
		}// end if
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts in VIEWING, matching the locked orientation set at the end of onCreate.
		mode = ComposeMode.VIEWING;

		if (placeholderBitmap == null) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(),
					Drawables.audio_thumbnail);
		}

		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Layouts.conversation);

		// The thread must run before its looper is read; getLooper waits until it is ready.
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());

		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
			adapter = new ConversationListAdapter(this);
		} else {
			adapter = new BaseConversationAdapter(this);
		}
		setListAdapter(adapter);

		final Intent intent = getIntent();
		app = TeliodroidApp.getInstance();
		ownNumber = app.getActiveNumber();
		// Two entry forms: a "numbers" array with a "name" extra, or one "number" resolved through
		// ContactResolver.
		final Parcelable[] parcels = intent.getParcelableArrayExtra("numbers");

		if (parcels != null) {
			contactName = intent.getStringExtra("name");

			// The first number becomes the peer unless a later one is blob-capable; the last such
			// number wins. Example: [A, B(canBlob), C(canBlob)] gives C with canSendBlob true.
			for (int i = 0, n = parcels.length; i < n; i++) {
				final Bundle thisNumber = ((Bundle) parcels[i]);

				if (phoneNumber == null)
					phoneNumber = thisNumber.getString("number");

				contactNumbers.add(thisNumber);

				if (thisNumber.getBoolean("canBlob")) {
					phoneNumber = thisNumber.getString("number");
					canSendBlob = true;
				}
			}// end for
		} else {
			final String number = intent.getStringExtra("number");
			final Contact contact = ContactResolver.findContactByNumber(number);

			// A known contact supplies name and capabilities; otherwise the number doubles as the
			// name.
			if (contact != null) {
				canSendBlob = contact.hasBlobCapableNumber();
				isFavorite = contact.hasFreeCallNumber();
				contactName = contact.getDisplayName();
			} else {
				contactName = number;
			}// end if/else

			phoneNumber = number;
		}// end if/else

		// With messaging off, blob sending is turned off whatever the contact supports.
		if (!TeliodroidApp.isMessagingEnabled())
			canSendBlob = false;

		final TextView title = (TextView) findViewById(Ids.contact_title);

		title.setText(contactName);

		final Drawable drawable = getResources().getDrawable(
				Drawables.contact_icon);

		// The blob background takes precedence over the free-call one.
		if (canSendBlob) {
			title.setBackgroundResource(Drawables.title_blob_background);
		}// end if
		else if (isFavorite) {
			title.setBackgroundResource(Drawables.title_free_background);
		}// end if

		title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);

		title.setOnClickListener(this);
		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP") && isFavorite) {
			title.setPadding(8, 0, 130, 0);
		}// end if
		ImageButton composeButton = (ImageButton) findViewById(Ids.compose_button);

		composeButton.setOnClickListener(this);

		final ImageButton backButton = (ImageButton) findViewById(Ids.back_button);
		backButton.setOnClickListener(this);

		final ImageButton viewButton = (ImageButton) findViewById(Ids.info_button);

		// Name equal to number marks an unknown contact, so the info button shows the add-contact
		// icon.
		if (contactName.equals(phoneNumber)) {
			viewButton.setImageResource(Drawables.add_contact);
		}
		viewButton.setOnClickListener(this);

		final ImageButton callButton = (ImageButton) findViewById(Ids.call_button);

		callButton.setOnClickListener(this);
		callButton.setOnLongClickListener(this);

		messageStore = TeliodroidApp.getConversationStore();

		if (!blobDir.exists())
			blobDir.mkdirs();

		getListView().setOnItemLongClickListener(this);
		inputLayout = (LinearLayout) findViewById(Ids.input_layout);
		inputText = (EditText) findViewById(Ids.input_text);
		// Field height for one line plus padding, later applied by setupViews.
		maxHeight = inputText.getLineHeight() + inputText.getCompoundPaddingTop() + inputText.getCompoundPaddingBottom();

		// VIEWING keeps the screen orientation fixed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.conversation_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker thread started in onCreate ends once the tasks already posted to it have run.
		workerHandler.post(new Runnable() {
			public void run() {
				// This runs on the worker thread, so myLooper is the worker's looper.
				Looper.myLooper().quit();
			}
		});
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View view,
			final int position, final long id) {

		// Builds a menu for the pressed item with save, cancel, delete and refresh buttons shown
		// according to its type; call entries and other types return false so the press is not
		// consumed.
		Dialog blobMenu = new Dialog(this);
		String blobLabel = null;
		boolean done = false;

		final Resources resources = getResources();
		final Object item = parent.getItemAtPosition(position);

		if (item instanceof Conversation) {
			final Conversation message = (Conversation) item;

			blobMenu.setContentView(Layouts.blob_menu);

			switch (message.getType()) {
			case AudioMessage:
				blobLabel = resources.getString(Strings.save_media);
				blobMenu.setTitle(resources.getString(Strings.audio_message));
				break;

			case VideoMessage:
				blobLabel = resources.getString(Strings.save_media);
				blobMenu.setTitle(resources.getString(Strings.video_message));
				break;

			case ImageMessage:
				blobLabel = resources.getString(Strings.save_image);
				blobMenu.setTitle(resources.getString(Strings.image_message));
				break;

			case TextMessage:
				blobMenu.setTitle(resources.getString(Strings.text_message));
				break;

			default:
				return false;
			}// end switch

			// One listener handles all four buttons and gets the item, position and dialog.
			final BlobMenuClickListener listener = new BlobMenuClickListener(
					this, parent, position, id, message, resources, blobMenu);
			final Button m_btnSave = (Button) blobMenu.findViewById(Ids.save_button);
			m_btnSave.setOnClickListener(listener);

			// Text messages have no save label, so their save button is hidden.
			if (blobLabel != null) {
				m_btnSave.setText(blobLabel);
			} else {
				m_btnSave.setVisibility(View.GONE);
			}// end if/else

			((Button) blobMenu.findViewById(Ids.cancel_button))
					.setOnClickListener(listener);

			final Button m_btnDelete = (Button) blobMenu
					.findViewById(Ids.delete_button);

			// Delete is offered only for media messages.
			if (message.getType() != MessageType.TextMessage) {
				m_btnDelete.setOnClickListener(listener);
			} else {
				m_btnDelete.setVisibility(View.GONE);
			}// end if/else

			Button btnRefresh = (Button) blobMenu
					.findViewById(Ids.refresh_button);

			// Refresh appears only for messages whose location is the "unknown_location" marker.
			if (message.getLocation() != null
					&& message.getLocation().equals(
							"unknown_location")) {
				btnRefresh.setVisibility(View.VISIBLE);
				btnRefresh.setOnClickListener(listener);
			} else {
				btnRefresh.setVisibility(View.GONE);
			}// end if/else

			blobMenu.show();
			done = true;
		}

		return done;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back steps out of the compose modes: EDITING to VIEWING, ATTACHING to EDITING; in
		// VIEWING it reaches the default branch and the platform handling.
		boolean flag = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (mode) {
			case EDITING:
				setMode(ComposeMode.VIEWING);
				return flag;

			case ATTACHING:
				setMode(ComposeMode.EDITING);
				return flag;

			case VIEWING:
			default:
				break;
			}
			// fall through
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onListItemClick(ListView l, View clickedView, int position,
			long id) {
		// Media items without a local file are downloaded on the worker thread behind a progress
		// dialog; items with a file open at once, and text and call items do nothing.
		super.onListItemClick(l, clickedView, position, id);

		final Object item = l.getItemAtPosition(position);
		final Resources resources = getResources();

		if (item instanceof Conversation) {
			final Conversation message = (Conversation) item;

			if (message.getType() != MessageType.TextMessage
					&& message.getType() != MessageType.Call) {
				if (message.getLocalPath() == null) {
					showProgressDialog(resources
							.getString(Strings.downloading));

					workerHandler
							.post(new MessageDownloadTask(this, message));
				} else {
					openMessage(message);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View button) {
		// Same call setup as onClick but with video true; returning true consumes the long press.
		boolean flag = false;

		if (button != null) {
			if (button.getId() == Ids.call_button) {

				Intent i = new Intent(this, CallActivity.class);
				i.putExtra("number", phoneNumber);
				i.putExtra("name", contactName);
				if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")
						&& !phoneNumber.contains("@")) {
					if (phoneNumber.equalsIgnoreCase(contactName)) {
						i.putExtra("context", ";phone-context="
								+ app.getNetworkCountry());
					} else {
						i.putExtra("context", ";phone-context="
								+ app.getSimCountry());
					}// end if/else
				}// end if
				i.putExtra("video", true);
				i.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
				startActivity(i);

				flag = true;
			}// end if
		}// end if

		return flag;
	}// end onLongClick()

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each menu action shows a progress dialog and posts its task to the worker; every item
		// returns true, even unknown ids.
		Resources resources = getResources();

		if (item.getItemId() == Ids.menu_load) {
			showProgressDialog(resources.getString(Strings.loading));
			// Without network the dialog is dismissed right away and nothing is posted.
			if (!app.canUseNetwork()) {
				Toast.makeText(this, resources.getString(Strings.no_connection), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			} else {
				workerHandler.post(new ContactLoadTask(this));
			}// end if/else

		} else if (item.getItemId() == Ids.menu_clear_messages) {
			showProgressDialog(resources.getString(Strings.please_wait));
			workerHandler.post(new ClearMessagesTask(this));

		} else if (item.getItemId() == Ids.menu_clear_calls) {
			showProgressDialog(resources.getString(Strings.please_wait));
			workerHandler.post(new ClearCallsTask(this));

		} else if (item.getItemId() == Ids.menu_clear_all) {
			showProgressDialog(resources.getString(Strings.please_wait));
			workerHandler.post(new ClearAllTask(this));

		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with registration in onResume, so the receiver is registered only while the
		// activity is in front.
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Restores the state when the activity is recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the compose state: mode by enum name, saved text and the retained pending
		// message, which is null when there was no configuration change. inputText is looked up
		// before setupViews, which reads its line height.
		super.onRestoreInstanceState(savedInstanceState);

		final String modeText = savedInstanceState.getString("mode");
		if (modeText != null)
			mode = ComposeMode.valueOf(modeText);

		savedMessage = savedInstanceState.getString("message");
		pendingMessage = (Conversation) getLastNonConfigurationInstance();

		inputText = (EditText) findViewById(Ids.input_text);
		inputText.setText(savedMessage);

		setupViews();
		setMode(mode);
		showPendingThumbnail();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume; the broadcast is sent before this activity's
		// receiver is registered.
		refreshConversation();
		sendBroadcast(new Intent("no.dorvinix.REFRESH_VIEW"));

		registerReceiver(refreshReceiver, new IntentFilter(
				"no.dorvinix.REFRESH_VIEW"));

		// Check if the call activity was running
		if (app.isInCall()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ComponentName cn = new ComponentName(this, CallActivity.class);
			intent.setComponent(cn);
			startActivity(intent);
		}// end if
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the pending attachment, thumbnail included, across a configuration change.
		return pendingMessage;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Saves the typed text and mode name read back in onRestoreInstanceState; the progress
		// dialog is dismissed because it is not restored.
		outState.putString("message", inputText.getText().toString());
		outState.putString("mode", mode.name());

		dismissProgressDialog();

		super.onSaveInstanceState(outState);
	}// end onSaveInstanceState()
}
