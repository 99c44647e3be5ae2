package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.provider.CallLog;
import android.view.*;
import android.widget.*;

import java.io.OutputStream;
import java.net.URL;
import java.util.*;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.host.*;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.activities.*;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** Issue 8's jobs from the start: call log, contacts, contact details, caller name, voicemail. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    public static final long DAY = 24 * 3600 * 1000L;
    private StandInServer server;
    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowBaresip2JNILib.reset();
        server = new StandInServer().start();
        Harness.startApp(server);
        // Ola is on the service with two numbers.
        signUp("ola1", "4790111111", "Ola+Nordmann");
        signUp("ola2", "4790222222", "Ola+Jobb");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static void signUp(String device, String number, String name) throws Exception {
        Harness.browse("https://signup.example/signup?sn=" + device + "&number=" + number + "&name=" + name);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row the call log's adapter makes: name, number, day, time and the icon's resource. */
    public static String[] row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        Drawable icon = ((ImageView) row.findViewById(Ids.G)).getDrawable();
        return new String[] {text(row, Ids.H), text(row, Ids.I), text(row, Ids.F), text(row, Ids.K),
            icon == null ? null : "" + shadowOf(icon).getCreatedFromResId()};
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Contact) list.getItemAtPosition(i)).getDisplayName());
        }
        return names;
    }

    private StandaloneContactsActivity contacts(int count) {
        StandaloneContactsActivity contacts = Harness.tab("contactlist");
        Harness.waitFor("the contacts", () -> contacts.getListView().getCount() == count);
        return contacts;
    }

    private static void menu(Activity activity, int item) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void callLogTab() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        long now = System.currentTimeMillis();
        app.addCallLogEntry("Ola Nordmann", CallLog.Calls.INCOMING_TYPE, 30, "4790111111", now - 2 * DAY);
        app.addCallLogEntry(null, CallLog.Calls.MISSED_TYPE, 0, "4790222222", now - 60000);
        app.showMissedCallNotification(null, "4790222222");
        app.addCallLogEntry("Per", CallLog.Calls.OUTGOING_TYPE, 5, "22334455", now - 30 * DAY);
        CallLogActivity log = Harness.tab("call_log");
        ListView list = log.getListView();
        Harness.waitFor("the calls", () -> list.getCount() == 3);
        assertNull(shadowOf(notifications).getNotification(1)); // opening the log cleared the missed call
        // Newest first; without a name the number stands in its place.
        assertEquals(List.of("4790222222", "", "" + Drawables.callMissed), List.of(row(list, 0)[0], row(list, 0)[1], row(list, 0)[4]));
        assertEquals(List.of("Ola Nordmann", "4790111111", "" + Drawables.callIncoming), List.of(row(list, 1)[0], row(list, 1)[1], row(list, 1)[4]));
        assertEquals("" + Drawables.callOutgoing, row(list, 2)[4]);

        shadowOf(list).performItemClick(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL", call.getAction());
        assertEquals("4790111111", call.getStringExtra("number"));
        assertFalse(call.getBooleanExtra("video", true));

        // Clear asks first: Cancel keeps the log, Clear empties it.
        menu(log, Ids.clearCallLog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(log, Ids.clearCallLog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor("an empty log", () -> list.getCount() == 0);
        assertEquals(0, app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void contactsTab() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111", "22334455", "4790222222");
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "4790999999");
        StandaloneContactsActivity contacts = contacts(3);
        ListView list = contacts.getListView();
        // A further number on the service splits off as a contact of its own.
        assertEquals(List.of("Ola Nordmann", "Ola Nordmann 2", "Per Hansen"), names(list));
        ImageView type = (ImageView) list.getAdapter().getView(0, null, list).findViewById(Ids.contact_number_type);
        assertEquals(Drawables.ic_blob_capable, shadowOf(type.getDrawable()).getCreatedFromResId());
        type = (ImageView) list.getAdapter().getView(2, null, list).findViewById(Ids.contact_number_type);
        assertNull(type.getDrawable());

        // Logged in to Facebook, the friends on the service join. Facebook can't be reached here: its
        // reply to "me/friends" goes to the app's callback as the SDK would hand it over.
        signUp("anne", "4790333333", "Anne+Venn");
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://initial.provisioning.example/users/4790333333/xids").openConnection();
        c.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("4790333333:anne".getBytes()));
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"serviceName\":\"SERVICE_FACEBOOK\",\"externalId\":\"100042\"}".getBytes());
        }
        assertEquals(201, c.getResponseCode());
        new StandaloneFacebookFriendsCallback(contacts)
            .onResponse("{\"data\":[{\"name\":\"Anne Venn\",\"id\":\"100042\"},{\"name\":\"Bo\",\"id\":\"100043\"}]}");
        Harness.waitFor("the friend", () -> list.getCount() == 4);
        assertEquals("Anne Venn", names(list).get(0));

        EditText search = (EditText) contacts.findViewById(Ids.contactSearch);
        search.setText("9999");
        Harness.waitFor("the search", () -> list.getCount() == 1);
        assertEquals(List.of("Per Hansen"), names(list));
        search.setText("");
        Harness.waitFor("all again", () -> list.getCount() == 4);

        // Without messaging (STANDALONE) a tap opens the contact's numbers.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Ola Nordmann", details.getStringExtra("name"));
        Parcelable[] numbers = details.getParcelableArrayExtra("numbers");
        assertEquals(2, numbers.length);
        Bundle free = (Bundle) numbers[0];
        assertEquals("4790111111", free.getString("number"));
        assertTrue(free.getBoolean("canBlob") && free.getBoolean("canCallForFree"));
        assertFalse(((Bundle) numbers[1]).getBoolean("canCallForFree"));
    }

    @Test
    public void contactDetails() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111", "22334455");
        shadowOf(contacts(1).getListView()).performItemClick(0);
        ContactDetailsActivity details = Harness.follow(ContactDetailsActivity.class);
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable);
        assertEquals(2, table.getChildCount());
        assertEquals("22334455", text(table.getChildAt(1), Ids.numberButton));
        table.getChildAt(0).findViewById(Ids.numberButton).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("4790111111", call.getStringExtra("number"));
        assertEquals("Ola Nordmann", call.getStringExtra("name"));
        assertFalse(call.getBooleanExtra("video", true));
        assertFalse(call.hasExtra("context")); // STANDALONE sends no phone context
        assertTrue(table.getChildAt(1).findViewById(Ids.numberButton).performLongClick());
        call = shadowOf(app).getNextStartedActivity();
        assertEquals("22334455", call.getStringExtra("number"));
        assertTrue(call.getBooleanExtra("video", false));
    }

    /** A call from number rings; waits for the call screen to show expected, then the caller hangs up. */
    private void incoming(String number, String expected) {
        ShadowBaresip2JNILib.ring("sip:" + number + "@" + app.getSipUser(), false);
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor(expected, () -> text(call.getWindow().getDecorView(), Ids.callStatus).equals(expected));
        ShadowBaresip2JNILib.remoteHangup("");
        Harness.waitFor("the call's end", call::isFinishing);
        Host.resume();
    }

    @Test
    public void callerName() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "+47 909 99 999");
        incoming("4790999999", "Incoming call\nPer Hansen"); // from the phone's contacts
        incoming("4790111111", "Incoming call\nOla Nordmann"); // from the number lookup server
        incoming("4790555555", "4790555555"); // known to neither

        // An outgoing call takes the name from the app's contacts (the contacts tab's list).
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111");
        contacts(2);
        app.addCallLogEntry(null, CallLog.Calls.OUTGOING_TYPE, 0, "4790111111", System.currentTimeMillis() + 1000);
        CallLogActivity log = Harness.tab("call_log");
        Harness.waitFor("the calls", () -> log.getListView().getCount() == 4);
        ShadowBaresip2JNILib.setRemoteAnswers(false);
        shadowOf(log.getListView()).performItemClick(0);
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor("the name", () -> text(call.getWindow().getDecorView(), Ids.callStatus).endsWith("\nOla Nordmann"));
    }

    @Test
    public void voicemailTab() throws Exception {
        VoicemailActivity voicemail = Harness.tab("voicemail");
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        Harness.waitFor("the voicemail", () -> list.getCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(List.of("Shaun Thesheep", "05:17"), List.of(text(first, Ids.voicemailNumber), text(first, Ids.voicemailDuration)));
        // The second caller's name comes from the number lookup server.
        assertEquals(List.of("Ola Nordmann", "01:57"), List.of(text(second, Ids.voicemailNumber), text(second, Ids.voicemailDuration)));
        assertFalse(text(second, Ids.voicemailLabel).isEmpty());
        assertNotNull(((ImageView) second.findViewById(Ids.voicemailIcon)).getDrawable());

        // A tap plays the entry in the player over the list; next and previous move along.
        ViewGroup root = (ViewGroup) voicemail.findViewById(Ids.voicemailRoot);
        shadowOf(list).performItemClick(0);
        View player = root.getChildAt(1);
        VideoView video = (VideoView) player.findViewById(Ids.voicemailVideo);
        assertEquals("Shaun Thesheep", text(player, Ids.voicemailNumber));
        assertEquals("http://media.example/media/shaun.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.voicemailPrevButton).performClick();
        assertEquals("Already at first message", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.voicemailNextButton).performClick();
        assertEquals("Ola Nordmann", text(root.getChildAt(1), Ids.voicemailNumber));
        assertEquals("http://media.example/media/mrt.mp4", shadowOf(video).getVideoURIString());
        player.findViewById(R.id.voicemailNextButton).performClick();
        assertEquals("No more messages", ShadowToast.getTextOfLatestToast());

        // Back stops the playback.
        int children = root.getChildCount();
        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(children - 1, root.getChildCount());
        assertFalse(video.isPlaying());

        // Delete mode: the checkboxes show; the checked entries go.
        menu(voicemail, Ids.menuDelete);
        assertEquals(View.VISIBLE, voicemail.findViewById(Ids.deleteBar).getVisibility());
        CheckBox check = (CheckBox) list.getChildAt(0).findViewById(Ids.deleteCheck);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.setChecked(true);
        voicemail.findViewById(R.id.voicemailDeleteButton).performClick();
        Harness.waitFor("one entry", () -> list.getCount() == 1);
        assertEquals(View.GONE, voicemail.findViewById(Ids.deleteBar).getVisibility());

        // With nothing playing or loading, back goes to the dialer.
        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("dialer", app.getTabHost().getCurrentTabTag());
    }
}
