package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.Harness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.*;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.host.Host;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.MediaShadows;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * The recent tab, conversations and messages in GOJI (the flavour with messaging), from the start:
 * this device is ME (Harness.NUMBER); PEER is another account on the operator stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingGojiTest extends StandIns {

    /**
     * ME is the device's own number, taken from the harness; PEER is the account every incoming
     * message comes from and every reply goes to.
     */
    static final String ME = Harness.NUMBER, PEER = "4790000002";

    /**
     * The app's shared conversation store, read directly so tests can check rows and unread counts
     * without going through the UI.
     */
    private ConversationStore store;
    private NotificationManager notifications;
    private Tabs tabs;

    @Before
    public void setUp() throws Exception {
        store = TeliodroidApp.getConversationStore();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sn value "peer" is the same string asPeer later sends as PEER's password, so the
        // peer can authenticate against the blob endpoint.
        Harness.browse("https://signup.example/signup?sn=peer&number=" + PEER + "&name=Ola");
        // The returned Tabs instance is kept so the notification test can check that tapping a
        // notification brings back this same activity.
        tabs = Harness.startApp(server);
    }

    /** The peer's own use of the blob endpoint. */
    static String asPeer(String method, String path, String type, byte[] body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://devices.config.example" + path).openConnection();
        c.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((PEER + ":peer").getBytes()));
        // A body is written only when one is given; the GET calls pass null, so they send neither
        // Content-Type nor output.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
        }
        // For codes of 400 or more the error stream is read, so a failed request returns its body
        // instead of throwing. ISO-8859-1 maps each byte to one char, so binary bodies such as a
        // PNG thumbnail survive and can be checked with startsWith.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
                StandardCharsets.ISO_8859_1);
    }

    /** The peer's view of message i (full list). */
    static JSONObject peerSees(int i) throws Exception {
        // The list also holds the peer's own sent messages. After the peer's first message, the
        // device's reply is therefore at index 1.
        return new JSONArray(asPeer("GET", "/blobs", null, null)).getJSONObject(i);
    }

    /** How many messages a full fetch (sync time reset) of this device finds on the server. */
    int onServer() {
        // Resetting the sync time makes fetchBlobs ask for everything rather than only the changes
        // since the last fetch. The reset is written to the app's preferences, not kept local to
        // this helper.
        app.getPreferences().setSyncTime(0);
        return BlobClient.fetchBlobs(app).getAddedMessages().size();
    }

    static void peerSends(String type, String description, byte[] body) throws Exception {
        // The description travels in the query string, so it is URL-encoded; the recipient is
        // always this device.
        asPeer("POST", "/blobs?recipient=" + ME + "&description=" + URLEncoder.encode(description, "UTF-8"), type, body);
    }

    static void peerSends(String text) throws Exception {
        // For a text message the description and the body are the same text, sent as UTF-8.
        peerSends("text/plain;charset=UTF-8", text, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sipMessage() throws Exception {
        // Simulates an incoming SIP MESSAGE from the peer's address through the stubbed native
        // library. Waiting for the resulting events lets callers assert on the store on the very
        // next line.
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        ShadowBaresip2JNILib.awaitEvents();
    }

    static byte[] png() {
        // A real 32×24 red PNG, so uploads, thumbnails and downloads can be compared byte for
        // byte.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static RecentActivity recent(int rows) {
        // Reloads are asynchronous, so this polls until the adapter holds exactly the expected
        // number of rows, not merely at least that many.
        RecentActivity recent = Harness.tab("recent");
        waitFor(rows + " recent rows", () -> recent.getListView().getAdapter().getCount() == rows);
        return recent;
    }

    /** The peer's message arrives; its row on the recent tab opens the conversation. */
    ContactConversationActivity conversationAfter(String message) throws Exception {
        // Relies on the recent tab ending with exactly one row, so callers must not have added
        // call log entries for other numbers.
        peerSends(message);
        sipMessage();
        shadowOf(recent(1).getListView()).performItemClick(0);
        return Harness.follow(ContactConversationActivity.class);
    }

    static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row each call, so text and shown read the
        // adapter's current data rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static int shown(ListView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }

    static void compose(ContactConversationActivity activity, String text) {
        // Callers either pressed compose_button themselves or went through attach, which presses
        // it; this waits for the input to appear before typing.
        waitFor("editing", () -> activity.findViewById(Ids.input_layout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(Ids.input_text)).setText(text);
        activity.findViewById(Ids.sendButton).performClick();
    }

    /** Compose, then the attach bar, then the source dialog of the kind's button. */
    static Dialog attach(ContactConversationActivity activity, int kindButton) {
        // Idling the main looper for 100 ms runs whatever the attach button scheduled in that time
        // before the kind button is clicked. The dialog returned is the source chooser, with its
        // pick and capture buttons.
        activity.findViewById(Ids.compose_button).performClick();
        activity.findViewById(Ids.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(kindButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void back(ContactConversationActivity conversation, String number) {
        // Checks that the conversation was opened for the expected number. Host.resume then brings
        // the previous activity back to the front.
        assertEquals(number, conversation.phoneNumber);
        conversation.finish();
        Host.resume();
    }

    static Dialog longPress(ListView list, int position) {
        // Calls the listener directly with a null view and the position as the id, which is enough
        // for the recent and conversation lists.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recentTabShowsOneRowPerPeerWithBadgeOpensRefreshesClearsAndReloads() throws Exception {
        long now = System.currentTimeMillis();
        // The outgoing call to PEER is 2 h old and the missed call from another number 1 h old.
        // The message makes PEER's row the newest, and its call folds into that same row.
        app.addCallLogEntry(null, CallLog.Calls.OUTGOING_TYPE, 0, PEER, now - 7200000);
        app.addCallLogEntry(null, CallLog.Calls.MISSED_TYPE, 0, "4790000005", now - 3600000);
        peerSends("Hei");
        RecentActivity recent = recent(2);
        ListView list = recent.getListView();
        waitFor("synced message", () -> "Hei".equals(text(list, 0, Ids.history_item_description)));
        assertEquals(PEER, text(list, 0, Ids.history_item_name));
        assertEquals("1", text(list, 0, Ids.history_item_unread_count));
        assertEquals("Missed call", text(list, 1, Ids.history_item_description));

        // Opening the conversation must leave no managed cursors behind, and finishing it must
        // stop its worker thread.
        shadowOf(list).performItemClick(0);
        ContactConversationActivity opened = Harness.follow(ContactConversationActivity.class);
        assertTrue(shadowOf(opened).getManagedCursors().isEmpty());
        back(opened, PEER);
        waitFor("its worker thread ended", () -> !opened.workerHandler.getLooper().getThread().isAlive());
        // On a row with no message, the confirm button opens a conversation for that row's number,
        // and Add New starts an insert-or-edit intent carrying the number.
        longPress(list, 1).findViewById(Ids.confirmButton).performClick();
        back(Harness.follow(ContactConversationActivity.class), "4790000005");
        longPress(list, 1).findViewById(Ids.addNewButton).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("4790000005", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        peerSends("Igjen");
        sipMessage();
        // The badge alone may still be the one from before the reload.
        waitFor("REFRESH_VIEW reload", () -> "1".equals(text(list, 0, Ids.history_item_unread_count))
                && "Igjen".equals(text(list, 0, Ids.history_item_description)));
        assertEquals("Igjen", text(list, 0, Ids.history_item_description));

        // Notification 3 appears once Refresh starts a sync and must be removed when the sync
        // ends.
        shadowOf(recent).clickMenuItem(Ids.menuRefresh);
        assertNotNull(shadowOf(notifications).getNotification(3));
        waitFor("sync notification gone", () -> shadowOf(notifications).getNotification(3) == null);
        // With messages cleared, PEER's row falls back to its outgoing call. That call, 2 h old,
        // now sorts below the 1 h old missed call, so it moves to position 1.
        shadowOf(recent).clickMenuItem(Ids.menuClearBlobs);
        waitFor("messages cleared", () -> "Outgoing call".equals(text(list, 1, Ids.history_item_description)));
        assertEquals(0, onServer());
        // Clear All empties the list; the wait also checks that each reload closed its call log
        // cursor.
        shadowOf(recent).clickMenuItem(Ids.menuClearAll);
        waitFor("all cleared", () -> list.getAdapter().getCount() == 0);
        // Each reload closed its call log cursor once read.
        waitFor("cursors closed", () -> shadowOf(recent).getManagedCursors().isEmpty());
    }

    @Test
    public void conversationShowsMessagesAndCallsInOrderMarksThemReadAndOffersCallInfoAndMenu() throws Exception {
        peerSends("Ring meg");
        sipMessage();
        assertEquals(1, store.getUnviewedCounts().get(PEER));
        // The incoming call is stamped a minute in the future, so it sorts after the message in
        // the conversation.
        app.addCallLogEntry(null, CallLog.Calls.INCOMING_TYPE, 0, PEER, System.currentTimeMillis() + 60000);
        // The contacts tab's picker: the picked contact opens as a conversation (extras numbers, name).
        long ola = ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, PEER);
        // Switching to the contacts tab starts a picker. Delivering the picked contact's URI to
        // Tabs opens its conversation, titled with the contact's name.
        Harness.tab("contacts");
        Intent picker = shadowOf(app).getNextStartedActivity();
        shadowOf((Activity) tabs).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ola)));
        ContactConversationActivity activity = Harness.follow(ContactConversationActivity.class);
        ListView list = activity.getListView();
        assertEquals("Ola Nordmann", ((TextView) activity.findViewById(Ids.contact_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.compose_button).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ring meg", text(list, 0, Ids.message_text));
        assertEquals("Incoming call", text(list, 1, Ids.message_text));
        // Opening the conversation marks the message read, so no peer has unviewed messages left.
        assertTrue(store.getUnviewedCounts().isEmpty());

        // The call button starts the app's SIP call action with the number; the info button passes
        // the contact's name.
        activity.findViewById(Ids.call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL", call.getAction());
        assertEquals(PEER, call.getStringExtra("number"));
        activity.findViewById(Ids.info_button).performClick();
        assertEquals("Ola Nordmann", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));

        // Clearing calls leaves the message; clearing messages empties the list and also removes
        // the message from the server.
        shadowOf(activity).clickMenuItem(Ids.menu_clear_calls);
        waitFor("calls cleared", () -> list.getAdapter().getCount() == 1);
        assertEquals("Ring meg", text(list, 0, Ids.message_text));
        shadowOf(activity).clickMenuItem(Ids.menu_clear_messages);
        waitFor("messages cleared", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, onServer());
    }

    @Test
    public void textMessageIsSentStoredShownAndMarkedDeliveredOnceFetched() throws Exception {
        ContactConversationActivity activity = conversationAfter("Hei Kari");
        ListView list = activity.getListView();
        activity.findViewById(Ids.compose_button).performClick();
        EditText input = activity.findViewById(Ids.input_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once compose is open, the input is taller than one line of text.
        assertTrue(input.getHeight() > input.getLineHeight());
        compose(activity, "Hei Ola");
        waitFor("sent message", () -> list.getAdapter().getCount() == 2);
        assertEquals("Hei Ola", text(list, 1, Ids.message_text));

        // The recipient fetches it; the sender's next fetch (menu Refresh) reports it received.
        assertEquals(View.GONE, shown(list, 1, Ids.message_received_tick));
        assertEquals(ME, peerSees(1).getString("username"));
        shadowOf(activity).clickMenuItem(Ids.menu_load);
        waitFor("delivered tick", () -> shown(list, 1, Ids.message_received_tick) == View.VISIBLE);
        // The fetch that reports delivery must not add the sent message a second time.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sipMessageOrPushFetchesStoresNotifiesAndReloads() throws Exception {
        peerSends("Hei Kari");
        sipMessage();
        // Notification 2 carries the new-message ticker. Launching its saved intent returns the
        // same Tabs on the recent tab and removes the notification.
        Notification n = shadowOf(notifications).getNotification(2);
        assertEquals("New message from " + PEER, n.tickerText.toString());
        app.startActivity(shadowOf(n.contentIntent).getSavedIntent());
        assertSame(tabs, Harness.follow(Tabs.class));
        assertEquals("recent", tabs.getTabHost().getCurrentTabTag());
        assertNull(shadowOf(notifications).getNotification(2));
        shadowOf(recent(1).getListView()).performItemClick(0);
        ListView list = Harness.follow(ContactConversationActivity.class).getListView();
        assertEquals("Hei Kari", text(list, 0, Ids.message_text));

        // Google's push service broadcasts a RECEIVE (C2DMReceiver); the open conversation reloads.
        peerSends("Er du der");
        // The push broadcast names the sender and the type "message"; the open conversation
        // reloads and the notification is posted again.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", PEER).putExtra("type", "message"));
        waitFor("pushed message", () -> list.getAdapter().getCount() == 2);
        assertEquals("Er du der", text(list, 1, Ids.message_text));
        assertEquals("New message from " + PEER, shadowOf(notifications).getNotification(2).tickerText.toString());
    }

    @Test
    public void photoIsAttachedAndSentWithCaptionAndAReceivedImageIsDownloadedAndShown() throws Exception {
        ContactConversationActivity activity = conversationAfter("Bilde?");
        ListView list = activity.getListView();
        // From the gallery, an item whose provider gives no file path (no _data column) fails.
        long ola = ContactsProvider.addContact(app.getContentResolver(), "Ola", png(), PEER);
        attach(activity, Ids.attach_image_button).findViewById(Ids.pick_button).performClick();
        BlobRecorder picker = Harness.follow(BlobRecorder.class);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertNull(Host.start(gallery));
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ola), "photo")));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        Host.resume();
        // The camera path instead returns a 320×240 bitmap in the "data" extra, which is sent as
        // PNG with the composed text as its caption.
        attach(activity, Ids.attach_image_button).findViewById(Ids.capture_button).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNull(Host.start(camera)); // the camera app takes the picture
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        Host.resume();
        compose(activity, "Solnedgang");
        waitFor("sent photo", () -> list.getAdapter().getCount() == 2);
        assertEquals("Solnedgang", text(list, 1, Ids.message_media_description));
        JSONObject sent = peerSees(1);
        assertEquals("image/png", sent.getString("contentType"));
        // The thumbnail the server made for the upload must itself be a PNG, checked by its
        // leading signature bytes.
        assertTrue(asPeer("GET", "/blobs/" + sent.getString("location") + "/thumbnail", null, null).startsWith("\u0089PNG"));

        byte[] image = png();
        peerSends("image/png", "Takk", image);
        sipMessage();
        waitFor("received image", () -> list.getAdapter().getCount() == 3);
        // Tapping the received image opens ImageBlobActivity with a file path whose bytes equal
        // what the peer sent, and the image is actually drawn.
        shadowOf(list).performItemClick(2);
        ImageBlobActivity shown = Harness.follow(ImageBlobActivity.class);
        assertArrayEquals(image, Files.readAllBytes(new File(shown.getIntent().getStringExtra("path")).toPath()));
        ViewGroup content = shown.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
    }

    @Test
    @Config(shadows = MediaShadows.ShadowDeviceMediaRecorder.class)
    public void audioRecordingIsConfirmedNormalisedIntoTheBlobPathAndSent() throws Exception {
        ContactConversationActivity activity = conversationAfter("Syng for meg");
        attach(activity, Ids.attach_audio_button).findViewById(Ids.capture_button).performClick();
        BlobRecorder recorder = Harness.follow(BlobRecorder.class);
        Intent request = recorder.getIntent();
        // Stopped at once, nothing recorded: the user retakes.
        recorder.findViewById(Ids.record_button).performClick();
        recorder.findViewById(Ids.record_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.confirm_retry_button).performClick();
        recorder.findViewById(Ids.record_button).performClick();
        android.media.MediaRecorder mic = recorder.recorder;
        // Seven bytes starting with an AMR header stand for what the microphone recorded;
        // contentLength is checked against this length.
        byte[] amr = {'#', '!', 'A', 'M', 'R', '\n', 0x7c};
        Files.write(new File(recorder.outputPath).toPath(), amr); // what the host's MediaRecorder records
        // The user leaves mid-recording (the recorder is released) and comes back to confirm it.
        assertNull(Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        Host.resume();
        ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok_button).performClick();
        // Confirming moves the recording to the path the caller requested, returns that path with
        // RESULT_OK and deletes the recorder's own output file.
        waitFor("normalised", recorder::isFinishing);
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(request.getStringExtra("path"), result.getStringExtra("path"));
        assertArrayEquals(amr, Files.readAllBytes(new File(request.getStringExtra("path")).toPath()));
        assertFalse(new File(recorder.outputPath).exists());

        Host.resume();
        // The recorder's result is handed to the conversation by hand, then sent with a caption as
        // audio/amr.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        compose(activity, "Hoer her");
        waitFor("sent recording", () -> activity.getListView().getAdapter().getCount() == 2);
        JSONObject sent = peerSees(1);
        assertEquals("audio/amr", sent.getString("contentType"));
        assertEquals(amr.length, sent.getInt("contentLength"));
    }

    @Test
    public void longPressSavesDeletesLocallyAndOnTheServerAndResendsWhatCouldNotBeSent() throws Exception {
        byte[] image = png();
        peerSends("image/png", "Bilde", image);
        peerSends("Se her");
        sipMessage();
        shadowOf(recent(1).getListView()).performItemClick(0);
        ContactConversationActivity activity = Harness.follow(ContactConversationActivity.class);
        ListView list = activity.getListView();
        // The image is viewed first, then the list comes back. For a received message the
        // long-press menu offers Save and hides Resend.
        shadowOf(list).performItemClick(0);
        Harness.follow(ImageBlobActivity.class).finish();
        Host.resume();
        Dialog menu = longPress(list, 0);
        assertEquals("Save image", ((Button) menu.findViewById(Ids.save_button)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(Ids.refresh_button).getVisibility());
        menu.findViewById(Ids.save_button).performClick();
        // Save writes into media/image under external storage and toasts that path.
        File saved = new File(Environment.getExternalStorageDirectory(), "media/image");
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(image, Files.readAllBytes(saved.listFiles()[0].toPath()));
        // Delete removes the message locally and on the server, leaving only the text, so a full
        // fetch finds one message.
        longPress(list, 0).findViewById(Ids.delete_button).performClick();
        assertEquals("Se her", text(list, 0, Ids.message_text));
        assertEquals(1, onServer());

        // With the server out of reach a reply stays unsent (warning); once it is back, Resend.
        server.stop();
        activity.findViewById(Ids.compose_button).performClick();
        compose(activity, "Fint");
        waitFor("unsent reply", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, shown(list, 1, Ids.message_text_warning));
        server = new StandInServer().start();
        Harness.browse("https://signup.example/signup?sn=peer&number=" + PEER);
        Harness.browse("https://signup.example/signup?sn=" + app.getPreferences().getOrCreateId(true) + "&number=" + ME);
        // For an unsent message the menu hides Delete and shows Resend. Once resent, the warning
        // goes and the new server holds the reply as its only message.
        menu = longPress(list, 1);
        assertEquals(View.GONE, menu.findViewById(Ids.delete_button).getVisibility());
        menu.findViewById(Ids.refresh_button).performClick();
        waitFor("resent", () -> shown(list, 1, Ids.message_text_warning) == View.GONE);
        assertEquals("Fint", peerSees(0).getString("description"));
    }

    @Test
    public void fetchesAreDiffsSinceTheLastOneStoreNoDuplicatesAndCountUnreadPerPeer() throws Exception {
        peerSends("En");
        peerSends("To");
        Thread.sleep(1100);
        sipMessage();
        // Both messages arrive in one fetch and each counts as unread for PEER.
        assertEquals(2, store.getByPeer(PEER).size());
        assertEquals(2, store.getUnviewedCounts().get(PEER));
        peerSends("Tre");
        // A direct fetch returns only the message posted since the last one.
        BlobSyncResult diff = BlobClient.fetchBlobs(app);
        assertEquals(1, diff.getAddedMessages().size());
        assertEquals("Tre", ((Conversation) diff.getAddedMessages().get(0)).getDescription());

        // A full fetch (sync time reset) brings every message again; the store keeps one row each.
        app.getPreferences().setSyncTime(0);
        sipMessage();
        assertEquals(3, store.getByPeer(PEER).size());
        assertEquals(3, store.getUnviewedCounts().get(PEER));
        shadowOf(recent(1).getListView()).performItemClick(0);
        Harness.follow(ContactConversationActivity.class);
        assertTrue(store.getUnviewedCounts().isEmpty());
    }
}
