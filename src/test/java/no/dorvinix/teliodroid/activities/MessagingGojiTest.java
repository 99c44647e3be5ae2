package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;
import no.dorvinix.teliodroid.interceptors.C2DMReceiver;
import no.dorvinix.teliodroid.services.GojiService;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Conversations and messages in GOJI, the flavour with messaging, against the operator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGojiTest {

    static final String ME = "4790000001", PEER = "4790000002", PEER_DEVICE = "peerdevice";

    private StandInServer server;
    private TeliodroidApp app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowBaresip2JNILib.reset();
        Robolectric.setupContentProvider(TempCallLog.class, android.provider.CallLog.AUTHORITY);
        server = new StandInServer().start();
        app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        Harness.network(true, false);
        Harness.browse("https://signup.example/signup?sn=" + PEER_DEVICE + "&number=" + PEER + "&name=Ola+Nordmann");
        String id = app.getPreferences().getOrCreateId(true);
        Harness.browse("https://signup.example/signup?sn=" + id + "&number=" + ME + "&name=Kari+Nordmann");
        Robolectric.buildService(GojiService.class).create().startCommand(0, 1);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The peer's side of the blob endpoint: method on /blobs..., as the peer's device. */
    static String peerGet(String path) throws Exception {
        return asPeer("GET", path, null, null);
    }

    static String asPeer(String method, String path, String type, byte[] body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://devices.config.example" + path).openConnection();
        c.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (PEER + ":" + PEER_DEVICE).getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("ISO-8859-1");
    }

    static ActivityController<ContactConversationActivity> openConversation(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactConversationActivity.class);
        intent.putExtra("number", number);
        return Robolectric.buildActivity(ContactConversationActivity.class, intent).setup();
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int tick(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(Ids.message_received_tick).getVisibility();
    }

    @Test
    public void textMessageIsSentStoredShownAndMarkedDeliveredOnceFetched() throws Exception {
        ContactConversationActivity activity = openConversation(PEER).get();
        activity.findViewById(Ids.compose_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(Ids.input_layout).getVisibility());
        EditText input = activity.findViewById(Ids.input_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(input.getHeight() > input.getLineHeight());
        input.setText("Hei Ola");
        activity.findViewById(Ids.sendButton).performClick();
        ListView list = activity.getListView();
        Harness.waitFor("sent message", () -> list.getAdapter().getCount() == 1);
        assertEquals("Hei Ola", rowText(list, 0, Ids.message_text));
        assertEquals(View.VISIBLE, activity.findViewById(Ids.button_bar).getVisibility());

        // The sender's fetches (menu Refresh): the first one sets the sync time; the one after the
        // recipient's fetch reports the message received, and the row shows the delivered tick.
        assertEquals(View.GONE, tick(list, 0));
        shadowOf(activity).clickMenuItem(Ids.menu_load);
        Harness.waitFor("first fetch", () -> app.getPreferences().getSyncTime() > 0);
        JSONArray inbox = new JSONArray(peerGet("/blobs"));
        assertEquals(1, inbox.length());
        assertEquals("Hei Ola", inbox.getJSONObject(0).getString("description"));
        assertEquals(ME, inbox.getJSONObject(0).getString("username"));
        shadowOf(activity).clickMenuItem(Ids.menu_load);
        Harness.waitFor("delivered tick", () -> tick(list, 0) == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The peer sends a text message to this device. */
    static void peerSends(String text) throws Exception {
        asPeer("POST", "/blobs?recipient=" + ME + "&description=" + text.replace(' ', '+'), "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sipMessageOrPushFetchesStoresNotifiesAndReloads() throws Exception {
        ListView list = openConversation(PEER).get().getListView();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        peerSends("Hei Kari");
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        ShadowBaresip2JNILib.awaitEvents();
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("New message from " + PEER, n.tickerText.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Tabs.class.getName(), open.getComponent().getClassName());
        assertEquals("recent", open.getStringExtra("tab"));
        Harness.waitFor("conversation reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals("Hei Kari", rowText(list, 0, Ids.message_text));

        // Google's push service delivers a RECEIVE to the manifest's receiver for the next one.
        nm.cancelAll();
        peerSends("Er du der");
        new C2DMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("sender", PEER).putExtra("type", "message"));
        Harness.waitFor("pushed message", () -> list.getAdapter().getCount() == 2);
        assertEquals("Er du der", rowText(list, 1, Ids.message_text));
        assertEquals("New message from " + PEER, shadowOf(nm).getNotification(2).tickerText.toString());
    }

    /** A small PNG, as the peer's phone would send it. */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void photoIsAttachedAndSentWithCaptionAndAReceivedImageIsDownloadedAndShown() throws Exception {
        ContactConversationActivity activity = openConversation(PEER).get();
        ListView list = activity.getListView();
        activity.findViewById(Ids.compose_button).performClick();
        activity.findViewById(Ids.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.findViewById(Ids.attach_layout).getVisibility());
        activity.findViewById(Ids.attach_image_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.capture_button).performClick();

        // The camera app takes the picture.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Harness.waitFor("editing", () -> activity.findViewById(Ids.input_layout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(Ids.input_text)).setText("Solnedgang");
        activity.findViewById(Ids.sendButton).performClick();
        Harness.waitFor("sent photo", () -> list.getAdapter().getCount() == 1);
        assertEquals("Solnedgang", rowText(list, 0, Ids.message_media_description));

        JSONObject sent = new JSONArray(peerGet("/blobs")).getJSONObject(0);
        assertEquals("image/png", sent.getString("contentType"));
        assertEquals("Solnedgang", sent.getString("description"));
        assertTrue(peerGet("/blobs/" + sent.getString("location") + "/thumbnail").startsWith("\u0089PNG"));

        // The peer sends an image back; a tap downloads it and ImageBlobActivity shows the file.
        byte[] image = png(Color.RED);
        asPeer("POST", "/blobs?recipient=" + ME + "&description=Takk", "image/png", image);
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        Harness.waitFor("received image", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        Harness.waitFor("download", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBlobActivity.class.getName(), show.getComponent().getClassName());
        assertArrayEquals(image, Files.readAllBytes(new File(show.getStringExtra("path")).toPath()));
        ViewGroup content = Robolectric.buildActivity(ImageBlobActivity.class, show).setup().get()
                .findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
    }

    /** Opens the compose bar, then the attach bar, then the source dialog of the kind's button. */
    static Dialog attachDialog(ContactConversationActivity activity, int kindButton) {
        activity.findViewById(Ids.compose_button).performClick();
        activity.findViewById(Ids.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(kindButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void sendWithText(ContactConversationActivity activity, String text) {
        Harness.waitFor("editing", () -> activity.findViewById(Ids.input_layout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(Ids.input_text)).setText(text);
        activity.findViewById(Ids.sendButton).performClick();
    }

    @Test
    public void audioRecordingIsConfirmedNormalisedIntoTheBlobPathAndSent() throws Exception {
        ContactConversationActivity activity = openConversation(PEER).get();
        attachDialog(activity, Ids.attach_audio_button).findViewById(Ids.capture_button).performClick();
        ShadowActivity.IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BlobRecorder.class.getName(), start.intent.getComponent().getClassName());
        String blobPath = start.intent.getStringExtra("path");

        BlobRecorder recorder = Robolectric.buildActivity(BlobRecorder.class, start.intent).setup().get();
        recorder.findViewById(Ids.record_button).performClick();
        // The host's MediaRecorder writes the recording.
        byte[] amr = {'#', '!', 'A', 'M', 'R', '\n', 0x7c};
        Files.write(new File(recorder.outputPath).toPath(), amr);
        recorder.findViewById(Ids.record_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok_button).performClick();
        Harness.waitFor("normalised", recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(blobPath, result.getStringExtra("path"));
        assertArrayEquals(amr, Files.readAllBytes(new File(blobPath).toPath()));
        assertFalse(new File(recorder.outputPath).exists());

        shadowOf(activity).receiveResult(start.intent, Activity.RESULT_OK, result);
        sendWithText(activity, "Hoer her");
        ListView list = activity.getListView();
        Harness.waitFor("sent recording", () -> list.getAdapter().getCount() == 1);
        JSONObject sent = new JSONArray(peerGet("/blobs")).getJSONObject(0);
        assertEquals("audio/amr", sent.getString("contentType"));
        assertEquals("Hoer her", sent.getString("description"));
        assertEquals(amr.length, sent.getInt("contentLength"));
    }

    static Dialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressSavesOrDeletesLocallyAndOnTheServerAndResendsAnUnsentMessage() throws Exception {
        byte[] image = png(Color.BLUE);
        asPeer("POST", "/blobs?recipient=" + ME + "&description=Bilde", "image/png", image);
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        ShadowBaresip2JNILib.awaitEvents();
        ContactConversationActivity activity = openConversation(PEER).get();
        ListView list = activity.getListView();
        shadowOf(list).performItemClick(0);
        Harness.waitFor("download", () -> shadowOf(activity).getNextStartedActivity() != null);

        Dialog menu = longPress(list, 0);
        assertEquals("Save image", ((Button) menu.findViewById(Ids.save_button)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(Ids.refresh_button).getVisibility());
        menu.findViewById(Ids.save_button).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "media/image");
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(image, Files.readAllBytes(saved.listFiles()[0].toPath()));

        longPress(list, 0).findViewById(Ids.delete_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        app.getPreferences().setSyncTime(0);
        assertEquals(0, BlobClient.fetchBlobs(app).getAddedMessages().size());

        // A text to a number without an account stays unsent (warning) until resent once it has one.
        ContactConversationActivity other = openConversation("4790000003").get();
        ListView otherList = other.getListView();
        other.findViewById(Ids.compose_button).performClick();
        sendWithText(other, "Velkommen");
        Harness.waitFor("unsent message", () -> otherList.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, warning(otherList));
        Harness.browse("https://signup.example/signup?sn=third&number=4790000003&name=Per");
        menu = longPress(otherList, 0);
        assertEquals(View.GONE, menu.findViewById(Ids.delete_button).getVisibility());
        menu.findViewById(Ids.refresh_button).performClick();
        Harness.waitFor("resent", () -> warning(otherList) == View.GONE);
        assertEquals(1, otherList.getAdapter().getCount());
    }

    static int warning(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(Ids.message_text_warning).getVisibility();
    }

    /** A call in the phone's call log. */
    static void logCall(String number, long date, int type) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Test
    public void conversationShowsMessagesAndCallsInTimeOrderMarksThemReadAndOffersCallInfoAndMenu() throws Exception {
        peerSends("Ring meg");
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        ShadowBaresip2JNILib.awaitEvents();
        ConversationStore store = TeliodroidApp.getUnreadCounter();
        assertEquals(1, store.getUnviewedCounts().get(PEER));
        logCall(PEER, System.currentTimeMillis() + 60000, CallLog.Calls.INCOMING_TYPE);

        Bundle landline = new Bundle();
        landline.putString("number", "4722222222");
        Bundle free = new Bundle();
        free.putString("number", PEER);
        free.putBoolean("canBlob", true);
        Intent intent = new Intent(app, ContactConversationActivity.class)
                .putExtra("numbers", new Parcelable[] {landline, free}).putExtra("name", "Ola Nordmann");
        ContactConversationActivity activity = Robolectric.buildActivity(ContactConversationActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        assertEquals("Ola Nordmann", ((TextView) activity.findViewById(Ids.contact_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.compose_button).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ring meg", rowText(list, 0, Ids.message_text));
        assertEquals("Incoming call", rowText(list, 1, Ids.message_text));
        assertTrue(store.getUnviewedCounts().isEmpty());

        activity.findViewById(Ids.call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL", call.getAction());
        assertEquals(PEER, call.getStringExtra("number"));
        assertFalse(call.getBooleanExtra("video", true));
        activity.findViewById(Ids.call_button).performLongClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("video", false));
        activity.findViewById(Ids.info_button).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2, info.getParcelableArrayExtra("numbers").length);

        // Menu: clear the calls, then the messages (here and on the server).
        shadowOf(activity).clickMenuItem(Ids.menu_reload);
        Harness.waitFor("calls cleared", () -> list.getAdapter().getCount() == 1);
        assertEquals("Ring meg", rowText(list, 0, Ids.message_text));
        shadowOf(activity).clickMenuItem(Ids.menu_refresh);
        Harness.waitFor("messages cleared", () -> list.getAdapter().getCount() == 0);
        app.getPreferences().setSyncTime(0);
        assertEquals(0, BlobClient.fetchBlobs(app).getAddedMessages().size());
    }

    @Test
    public void fetchesAreDiffsSinceTheLastOneAndStoreNoDuplicatesAndCountUnreadPerPeer() throws Exception {
        ConversationStore store = TeliodroidApp.getUnreadCounter();
        peerSends("En");
        peerSends("To");
        Thread.sleep(1100);
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        ShadowBaresip2JNILib.awaitEvents();
        assertEquals(2, store.getByPeer(PEER).size());
        assertEquals(2, store.getUnviewedCounts().get(PEER));
        assertTrue(app.getPreferences().getSyncTime() > 0);

        // The next fetch is a diff: only what came after the second of the last one.
        peerSends("Tre");
        BlobSyncResult diff = BlobClient.fetchBlobs(app);
        assertEquals(1, diff.getAddedMessages().size());
        assertEquals("Tre", ((Conversation) diff.getAddedMessages().get(0)).getDescription());

        // A full fetch again (sync time reset) finds every message, and the store keeps one row each.
        app.getPreferences().setSyncTime(0);
        BlobSyncResult all = BlobClient.fetchBlobs(app);
        assertEquals(3, all.getAddedMessages().size());
        for (Object message : all.getAddedMessages()) {
            store.insertConversation((Conversation) message);
        }
        assertEquals(3, store.getByPeer(PEER).size());
        assertEquals(3, store.getUnviewedCounts().get(PEER));
        openConversation(PEER);
        assertTrue(store.getUnviewedCounts().isEmpty());
    }

    static String recentRow(ListView list, int position, int id) {
        return rowText(list, position, id);
    }

    @Test
    public void recentTabShowsOneRowPerPeerWithBadgeOpensClearsAndReloads() throws Exception {
        long now = System.currentTimeMillis();
        logCall(PEER, now - 7200000, CallLog.Calls.OUTGOING_TYPE);
        logCall("4790000005", now - 3600000, CallLog.Calls.MISSED_TYPE);
        peerSends("Hei");
        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
        ListView list = recent.getListView();
        Harness.waitFor("synced rows", () -> list.getAdapter().getCount() == 2);
        assertEquals(PEER, rowText(list, 0, Ids.aP));
        assertEquals("Hei", rowText(list, 0, Ids.aN));
        assertEquals("1", rowText(list, 0, Ids.bg));
        assertEquals("Missed call", rowText(list, 1, Ids.aN));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(recent).getNextStartedActivity();
        assertEquals(ContactConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PEER, open.getStringExtra("number"));
        Dialog dialog = longPress(list, 1);
        dialog.findViewById(Ids.confirmButton).performClick();
        assertEquals("4790000005", shadowOf(recent).getNextStartedActivity().getStringExtra("number"));
        longPress(list, 1).findViewById(Ids.addNewButton).performClick();
        Intent add = shadowOf(recent).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("4790000005", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A new message's REFRESH_VIEW reloads the list.
        peerSends("Igjen");
        ShadowBaresip2JNILib.message("sip:" + PEER + "@devices.config.example");
        Harness.waitFor("reloaded", () -> "2".equals(rowText(list, 0, Ids.bg)));
        assertEquals("Igjen", rowText(list, 0, Ids.aN));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(recent).clickMenuItem(Ids.menuRefresh);
        assertEquals("Updating history\u2026", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(nm).getNotification(3));
        Harness.waitFor("sync notification gone", () -> shadowOf(nm).getNotification(3) == null);

        shadowOf(recent).clickMenuItem(Ids.menuClearBlobs);
        Harness.waitFor("messages cleared", () -> "Outgoing call".equals(rowText(list, 1, Ids.aN)));
        app.getPreferences().setSyncTime(0);
        assertEquals(0, BlobClient.fetchBlobs(app).getAddedMessages().size());
        shadowOf(recent).clickMenuItem(Ids.menuClearAll);
        Harness.waitFor("all cleared", () -> list.getAdapter().getCount() == 0);
    }
}
