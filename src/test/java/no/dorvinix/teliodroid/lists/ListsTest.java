/*
 * Tests the lists of the app: call log, contacts tab, contact details, caller names on calls and
 * voicemail. Before each test the app is started against the server from StandIns and two devices
 * are signed up: 4790111111 as "Ola Nordmann" and 4790222222 as "Ola Jobb". Later assertions rely
 * on these numbers and names. The static helpers read views by id (text, status, row, names) and
 * are reused by other list tests such as ListsGojiTest. The private helpers open a tab and wait
 * for its list to fill, or fire an options-menu item. Because the lists fill after a tab opens,
 * each check waits through Harness.waitFor before reading a count.
 */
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

import java.util.*;

import no.dorvinix.stubs.host.*;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.activities.*;
import no.dorvinix.teliodroid.util.Contact;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** Issue 8's jobs from the start: call log, contacts, contact details, caller name, voicemail. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends StandIns {

    @Before
    public void setUp() throws Exception {
        // The app is started first because the signups go through the same server the app talks
        // to.
        Harness.startApp(server);
        signUp("ola1", "4790111111", "Ola+Nordmann");
        signUp("ola2", "4790222222", "Ola+Jobb");
    }

    /**
     * The query string is form-encoded, so '+' in the name stands for a space: "Ola+Nordmann"
     * signs up as "Ola Nordmann".
     */
    static void signUp(String device, String number, String name) throws Exception {
        Harness.browse("https://signup.example/signup?sn=" + device + "&number=" + number + "&name=" + name);
    }

    static String status(CallActivity call) {
        // The call screen's status holds the state and the name on separate lines, for example
        // "Incoming call\nPer Hansen", which callerName waits for.
        return text(call.getWindow().getDecorView(), Ids.callStatus);
    }

    static String text(View view, int id) {
        // If the view has no child with this id, findViewById gives null and getText throws
        // NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A call log row: name, number, day, time and the icon's resource. */
    public static String[] row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so repeated calls such as
        // row(list, 0) three times in one assertion each read current values.
        View row = list.getAdapter().getView(position, null, list);
        Drawable icon = ((ImageView) row.findViewById(Ids.calllog_item_icon)).getDrawable();
        // The order of the array is name, number, detail, secondary detail, and the icon's
        // resource id as a decimal string (null without an icon). That string lets callers compare
        // it by concatenation with a Drawables constant.
        return new String[] {text(row, Ids.calllog_item_name), text(row, Ids.calllog_item_number), text(row, Ids.calllog_item_detail), text(row, Ids.calllog_item_secondary_detail),
            icon == null ? null : "" + shadowOf(icon).getCreatedFromResId()};
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be a Contact; any other item type throws ClassCastException here.
            names.add(((Contact) list.getItemAtPosition(i)).getDisplayName());
        }
        return names;
    }

    private StandaloneContactsActivity contacts(int count) {
        // The list can fill after the tab opens, so the helper waits until it holds exactly count
        // entries before handing the activity back.
        StandaloneContactsActivity contacts = Harness.tab("contactlist");
        Harness.waitFor("the contacts", () -> contacts.getListView().getCount() == count);
        return contacts;
    }

    private static void menu(Activity activity, int item) {
        RoboMenu menu = new RoboMenu(activity);
        // The RoboMenu is empty until the activity's own onCreateOptionsMenu fills it; only then
        // can findItem find the item to select.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void callLogTab() throws Exception {
        // Dates are relative to now: 2 * 86400000 ms is two days and 60000 ms is one minute.
        // Newest first, the rows are the missed call, then Ola's incoming call, then Per's
        // outgoing call.
        long now = System.currentTimeMillis();
        app.addCallLogEntry("Ola Nordmann", CallLog.Calls.INCOMING_TYPE, 30, "4790111111", now - 2 * 86400000L);
        app.addCallLogEntry(null, CallLog.Calls.MISSED_TYPE, 0, "4790222222", now - 60000);
        // The missed-call notification is shown so that step 195 can check that opening the tab
        // clears notification 1.
        app.showMissedCallNotification(null, "4790222222");
        app.addCallLogEntry("Per", CallLog.Calls.OUTGOING_TYPE, 5, "22334455", now - 30 * 86400000L);
        CallLogActivity log = Harness.tab("call_log");
        ListView list = log.getListView();
        Harness.waitFor("the calls", () -> list.getCount() == 3);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)); // cleared on opening
        // Newest first; without a name the number stands in its place.
        assertEquals("4790222222 " + Drawables.callMissed, row(list, 0)[0] + row(list, 0)[1] + " " + row(list, 0)[4]);
        assertEquals("Ola Nordmann4790111111 " + Drawables.callIncoming, row(list, 1)[0] + row(list, 1)[1] + " " + row(list, 1)[4]);

        shadowOf(list).performItemClick(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        // getBooleanExtra defaults to true here, so the assertion proves the "video" extra is
        // present and false.
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL 4790111111 false", call.getAction() + " "
            + call.getStringExtra("number") + " " + call.getBooleanExtra("video", true));

        menu(log, Ids.clearCallLog); // asks first
        // The clear menu item only shows a confirmation; the log empties after the positive button
        // is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor("an empty log", () -> list.getCount() == 0);
    }

    @Test
    public void contactsTab() throws Exception {
        // Two of Ola's three numbers are on the service: "+47 901 11 111" (ola1, the same digits
        // as 4790111111) and 4790222222 (ola2). 22334455 and Per's number are not.
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111", "22334455", "4790222222");
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "47 90 99 99 99");
        // The result is three entries, because Ola's second service number becomes "Ola Nordmann
        // 2".
        StandaloneContactsActivity contacts = contacts(3);
        ListView list = contacts.getListView();
        // A further number on the service splits off as a contact of its own.
        assertEquals(List.of("Ola Nordmann", "Ola Nordmann 2", "Per Hansen"), names(list));
        ImageView type = list.getAdapter().getView(0, null, list).findViewById(Ids.contact_number_type);
        assertEquals(Drawables.ic_blob_capable, shadowOf(type.getDrawable()).getCreatedFromResId()); // on the service

        // Logged in to Facebook, the friends on the service join. Facebook can't be reached here: its
        // reply to "me/friends" goes to the app's callback as the SDK would hand it over.
        signUp("anne", "4790333333", "Anne+Venn");
        // The external id 100042 matches Anne's entry in the friends reply below. "Bo" (id 7) has
        // no number on the service, so the list grows to 4 rather than 5.
        server.setExternalId("4790333333", "SERVICE_FACEBOOK", "100042"); // as Anne's app did
        new StandaloneFacebookFriendsCallback(contacts)
            .onComplete("{\"data\":[{\"name\":\"Anne Venn\",\"id\":\"100042\"},{\"name\":\"Bo\",\"id\":\"7\"}]}");
        Harness.waitFor("the friend", () -> list.getCount() == 4);
        assertEquals("Anne Venn", names(list).get(0));

        // "9999" must match "47 90 99 99 99" despite its spaces, and lowercase "hansen" must match
        // "Per Hansen".
        for (String search : new String[] {"9999", "hansen"}) { // a number stored with spaces, a name
            ((EditText) contacts.findViewById(Ids.contactSearch)).setText(search);
            Harness.waitFor("the search", () -> list.getCount() == 1);
            assertEquals(List.of("Per Hansen"), names(list));
            ((EditText) contacts.findViewById(Ids.contactSearch)).setText("");
            // The search is cleared and the full list of 4 awaited before the next search, so each
            // search starts from all entries.
            Harness.waitFor("all again", () -> list.getCount() == 4);
        }

        // Without messaging (STANDALONE) a tap opens the contact's numbers.
        shadowOf(list).performItemClick(1);
        // With Anne Venn first, position 1 is Ola Nordmann, whose details start with his first
        // number on the service.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName() + " Ola Nordmann", details.getComponent().getClassName() + " " + details.getStringExtra("name"));
        Bundle free = (Bundle) details.getParcelableArrayExtra("numbers")[0];
        assertTrue(free.getBoolean("canBlob") && free.getBoolean("canCallForFree"));
    }

    @Test
    public void contactDetails() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111", "22334455");
        // Only one of the two numbers is on the service, so no second entry splits off and the
        // list has one contact.
        shadowOf(contacts(1).getListView()).performItemClick(0);
        ContactDetailsActivity details = Harness.follow(ContactDetailsActivity.class);
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable); // a row a number
        assertEquals(2, table.getChildCount());
        assertEquals("22334455", text(table.getChildAt(1), Ids.numberButton));
        table.getChildAt(0).findViewById(Ids.numberButton).performClick(); // tap: call
        Intent call = shadowOf(app).getNextStartedActivity();
        // The stored "+47 901 11 111" reaches the call as 4790111111, without the plus or the
        // spaces.
        assertEquals(CallActivity.class.getName() + " 4790111111 Ola Nordmann false", call.getComponent().getClassName() + " " +
            call.getStringExtra("number") + " " + call.getStringExtra("name") + " " + call.getBooleanExtra("video", true));
        assertFalse(call.hasExtra("context")); // STANDALONE sends no phone context
        // performLongClick returns true only if the long click was handled. The default of false
        // in the next check proves the "video" extra is present and true.
        assertTrue(table.getChildAt(1).findViewById(Ids.numberButton).performLongClick()); // long: video
        call = shadowOf(app).getNextStartedActivity();
        assertEquals("22334455 true", call.getStringExtra("number") + " " + call.getBooleanExtra("video", false));
    }

    private void incoming(String number, String expected) {
        // The caller is given as a SIP URI on the app's SIP domain, for example
        // sip:4790999999@<domain>.
        ShadowBaresip2JNILib.ring("sip:" + number + "@" + app.getSipDomain(), false);
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor(expected, () -> status(call).equals(expected));
        ShadowBaresip2JNILib.remoteHangup("");
        // The helper waits for the call screen to finish before returning, so the next incoming
        // call in callerName does not overlap this one.
        Harness.waitFor("the call's end", call::isFinishing);
        Host.resume();
    }

    @Test
    public void callerName() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "+47 909 99 999");
        incoming("4790999999", "Incoming call\nPer Hansen"); // from the phone's contacts
        incoming("4790111111", "Incoming call\nOla Nordmann"); // from the number lookup server

        // An outgoing call takes the name from the app's contacts (the contacts tab's list).
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111");
        contacts(2);
        // This entry is dated one second ahead, so it sorts above the entries of the two incoming
        // calls (three in all) and is row 0, tapped below.
        app.addCallLogEntry(null, CallLog.Calls.OUTGOING_TYPE, 0, "4790111111", System.currentTimeMillis() + 1000);
        CallLogActivity log = Harness.tab("call_log");
        Harness.waitFor("the calls", () -> log.getListView().getCount() == 3);
        ShadowBaresip2JNILib.setRemoteAnswers(false);
        shadowOf(log.getListView()).performItemClick(0);
        CallActivity call = Harness.follow(CallActivity.class);
        // Only the end of the status is checked, because its first line for an outgoing call
        // differs from "Incoming call".
        Harness.waitFor("the name", () -> status(call).endsWith("\nOla Nordmann"));
    }

    @Test
    public void voicemailTab() throws Exception {
        VoicemailActivity voicemail = Harness.tab("voicemail");
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        // Both voicemail entries come from the server; the first caller's name is shown in the
        // number field.
        Harness.waitFor("the voicemail", () -> list.getCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // The duration is shown as minutes and seconds, so 05:17 is 317 seconds.
        assertEquals("Shaun Thesheep 05:17", text(first, Ids.voicemailNumber) + " " + text(first, Ids.voicemailDuration));
        // The second caller's name comes from the number lookup server.
        assertEquals("Ola Nordmann 01:57", text(second, Ids.voicemailNumber) + " " + text(second, Ids.voicemailDuration));
        assertNotNull(((ImageView) second.findViewById(Ids.voicemailIcon)).getDrawable());

        // A tap plays the entry in the player over the list; next and previous move along.
        ViewGroup root = (ViewGroup) voicemail.findViewById(Ids.voicemailRoot);
        shadowOf(list).performItemClick(0);
        // The player is added as the root's second child, over the list; the test finds it by that
        // index.
        View player = root.getChildAt(1);
        VideoView video = (VideoView) player.findViewById(Ids.voicemailVideo);
        assertTrue(video.isPlaying() && shadowOf(video).getVideoURIString().endsWith("/shaun.mp4"));
        player.findViewById(R.id.voicemailNextButton).performClick();
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/mrt.mp4"));
        player.findViewById(R.id.voicemailNextButton).performClick();
        // At the last message, next keeps the video and shows a toast instead.
        assertEquals("No more messages", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.voicemailPrevButton).performClick();
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/shaun.mp4"));

        // A null KeyEvent is passed, so this only works while the activity reads just the key
        // code.
        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back stops the playback
        assertFalse(video.isPlaying());

        // Delete mode: the checkboxes show; the checked entries go.
        menu(voicemail, Ids.menuDelete);
        // Delete mode shows the delete bar; the first entry's checkbox is then checked, so the
        // Shaun entry is the one removed.
        assertEquals(View.VISIBLE, voicemail.findViewById(Ids.deleteBar).getVisibility());
        ((CheckBox) first.findViewById(Ids.deleteCheck)).setChecked(true);
        voicemail.findViewById(R.id.voicemailDeleteButton).performClick();
        Harness.waitFor("one entry", () -> list.getCount() == 1);
        // After deleting, the bar hides again, leaving delete mode.
        assertEquals(View.GONE, voicemail.findViewById(Ids.deleteBar).getVisibility());

        // With nothing playing or loading, back goes to the dialer.
        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The tab host's current tag shows that back left the voicemail tab for "dialer".
        assertEquals("dialer", app.getTabHost().getCurrentTabTag());
    }
}
