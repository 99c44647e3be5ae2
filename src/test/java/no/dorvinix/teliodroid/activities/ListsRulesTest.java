package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.lists.ListsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.provider.CallLog;
import android.view.*;
import android.widget.*;

import java.text.*;
import java.util.*;

import no.dorvinix.stubs.host.*;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.activities.adapters.ContactsListAdapter;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.lists.ListsTest;
import no.dorvinix.teliodroid.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The rules under issue 8's jobs: date labels, number normalising, contact merge and filter, voicemail states. */
@RunWith(RobolectricTestRunner.class)
public class ListsRulesTest {

    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.registerProviders();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    private String voicemailLabel(Calendar when) {
        return new VoicemailEntry(app, "5", "4790111111", "9", "" + when.getTimeInMillis() / 1000, "1", "u").label;
    }

    @Test
    public void dateLabels() {
        long now = System.currentTimeMillis(), day = 86400000L, old = now - 8 * day;
        app.addCallLogEntry("Bartholomew Nordmann-Hansen", CallLog.Calls.MISSED_TYPE, 0, "22334455", now - 6 * day);
        app.addCallLogEntry("Per", CallLog.Calls.VOICEMAIL_TYPE, 0, null, old);
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        ListView list = log.getListView();
        Harness.waitFor("the calls", () -> list.getCount() == 2);
        Harness.waitFor("cursor closed", () -> shadowOf(log).getManagedCursors().isEmpty());
        // Within the last week the weekday, else MM/dd/yy; the time HH:mm:ss; long names cut; no
        // icon for other call types; "hidden" for a call without a number.
        assertArrayEquals(new String[] {"Bartholomew Nordm...", "22334455", format("EEEE", now - 6 * day),
            format("HH:mm:ss", now - 6 * day), "" + Drawables.callMissed}, row(list, 0));
        assertArrayEquals(new String[] {"Per", "hidden", format("MM/dd/yy", old), format("HH:mm:ss", old), null}, row(list, 1));

        // Voicemail: "Today", "Yesterday" (in the same month only), else the date.
        DateFormat date = android.text.format.DateFormat.getDateFormat(app);
        DateFormat time = android.text.format.DateFormat.getTimeFormat(app);
        Calendar when = Calendar.getInstance();
        assertEquals("Today " + time.format(when.getTime()), voicemailLabel(when));
        boolean first = when.get(Calendar.DAY_OF_MONTH) == 1;
        when.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals((first ? date.format(when.getTime()) : "Yesterday") + " " + time.format(when.getTime()), voicemailLabel(when));
        when.add(Calendar.DAY_OF_MONTH, -40);
        assertEquals(date.format(when.getTime()) + " " + time.format(when.getTime()), voicemailLabel(when));
    }

    @Test
    public void numberNormalising() {
        // STANDALONE writes "+" as "00" and drops the punctuation; the labelled form keeps the number.
        assertEquals("004722334455", ((ContactNumber) new Contact("K", "+47 (22) 33-44 55").getNumbers().get(0)).getNumber());
        assertEquals("+47 22", ((ContactNumber) new Contact("K", "+47 22", "Mobile").getNumbers().get(0)).getNumber());
        // Found ignoring spaces only, the phone's contacts before the Facebook friends.
        Contact phone = new Contact("Kari", "479 01 11 111", "Mobile");
        app.setKnownContacts(new ArrayList<>(List.of(phone)));
        app.setFacebookFriends(new ArrayList<>(List.of(new Contact("Kari F", "4790111111"))));
        assertSame(phone, ContactResolver.findContactByNumber(ContactResolver.extractNumber("sip:4790 111111@host")));
        assertNull(ContactResolver.findContactByNumber("4790-111111"));
    }

    @Test
    public void contactMergeAndFilter() {
        Harness.network(false, false); // no server, no sync: nothing is on the service, nothing splits off
        ContactsProvider.addContact(app.getContentResolver(), "Kari Nordmann", null, "+47 900 11 111", "+47 900 11 111", "22334451");
        ContactsProvider.addContact(app.getContentResolver(), "Ola", null, "22334466");
        new ContactLoader(app).syncContacts();
        // One contact per contact id, one entry per distinct number, with its label.
        List<String> merged = new ArrayList<>();
        for (Object n : ((Contact) app.getKnownContacts().get(0)).getNumbers()) {
            merged.add(((ContactNumber) n).getNumber() + " " + ((ContactNumber) n).getLabel());
        }
        assertEquals(List.of("+47 900 11 111 Mobile", "22334451 Mobile"), merged);

        // The search: name or number, ignoring case, both lists, sorted by name.
        app.setFacebookFriends(new ArrayList<>(List.of(new Contact("anna", "4790333333"))));
        StandaloneContactsActivity tab = Robolectric.buildActivity(StandaloneContactsActivity.class).setup().get();
        String[][] cases = {{"A", "anna", "Kari Nordmann", "Ola"}, {"nORD", "Kari Nordmann"}, {"22334", "Kari Nordmann", "Ola"}};
        for (String[] c : cases) {
            ((EditText) tab.findViewById(Ids.contactSearch)).setText(c[0]);
            Harness.waitFor(c[0], () -> true);
            assertEquals(List.of(c).subList(1, c.length), ListsTest.names(tab.getListView()));
        }
        // A null entry is a blank row, with no letter in the index.
        ContactsListAdapter adapter = new ContactsListAdapter(app);
        adapter.setItems(Arrays.asList(null, new Contact("anna", "4790333333")));
        adapter.notifyDataSetChanged();
        assertArrayEquals(new Object[] {"A"}, adapter.getSections());
    }

    @Test
    public void voicemailStates() {
        VoicemailActivity voicemail = Robolectric.buildActivity(VoicemailActivity.class).setup().get();
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        ProgressDialog fetching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fetching...", shadowOf(fetching).getMessage());
        Harness.waitFor("the entries", () -> list.getCount() == 2 && voicemail.fetchThread == null);
        assertFalse(fetching.isShowing());

        // Playing: "Loading..." until prepared; the end or an error closes the player.
        ViewGroup root = (ViewGroup) voicemail.findViewById(Ids.voicemailRoot);
        int idle = root.getChildCount();
        voicemail.onItemClick(list, null, 1, 1);
        VideoView video = (VideoView) root.getChildAt(1).findViewById(Ids.voicemailVideo);
        assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(idle, root.getChildCount());
        voicemail.onItemClick(list, null, 0, 0);
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        Harness.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(idle, root.getChildCount());

        voicemail.onResume(); // back while fetching stops the fetch
        assertTrue(voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertNull(voicemail.fetcher);
        assertFalse(voicemail.isFinishing());
    }
}
