package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.lists.ListsTest.DAY;
import static no.dorvinix.teliodroid.lists.ListsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.*;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.*;
import android.widget.*;

import java.text.*;
import java.util.*;

import no.dorvinix.stubs.host.*;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The rules under issue 8's jobs: date labels, number normalising, contact merge and filter, voicemail states. */
@RunWith(RobolectricTestRunner.class)
public class ListsRulesTest {

    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    private String voicemailLabel(Calendar when) {
        return new VoicemailEntry(app, "5", "4790111111", "0x1E", "" + when.getTimeInMillis() / 1000, "1", "u").label;
    }

    @Test
    public void dateLabels() {
        Host.registerProviders();
        long now = System.currentTimeMillis();
        long[] times = {now - 3600000, now - 6 * DAY, now - 8 * DAY};
        app.addCallLogEntry("Bartholomew Nordmann-Hansen", CallLog.Calls.MISSED_TYPE, 0, "22334455", times[0]);
        app.addCallLogEntry("Per", CallLog.Calls.VOICEMAIL_TYPE, 0, "1", times[1]);
        app.addCallLogEntry("Ola", CallLog.Calls.OUTGOING_TYPE, 9, null, times[2]);
        ListView list = Robolectric.buildActivity(CallLogActivity.class).setup().get().getListView();
        Harness.waitFor("the calls", () -> list.getCount() == 3);
        // The call log: the weekday within the last week, else MM/dd/yy; the time HH:mm:ss; long
        // names cut; no icon for other call types; "hidden" for a call without a number.
        assertArrayEquals(new String[] {"Bartholomew Nordm...", "22334455", format("EEEE", times[0]),
            format("HH:mm:ss", times[0]), "" + Drawables.callMissed}, row(list, 0));
        assertArrayEquals(new String[] {"Per", "1", format("EEEE", times[1]), format("HH:mm:ss", times[1]), null}, row(list, 1));
        assertEquals(List.of("hidden", format("MM/dd/yy", times[2])), List.of(row(list, 2)[1], row(list, 2)[2]));

        // Voicemail: "Today", "Yesterday" (within the same month only), else the date.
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

    private static String firstNumber(Contact c) {
        return ((ContactNumber) c.getNumbers().get(0)).getNumber();
    }

    @Test
    public void numberNormalising() {
        Host.registerProviders();
        // STANDALONE writes "+" as "00" and drops the punctuation; the labelled form keeps the number as it is.
        assertEquals("004722334455", firstNumber(new Contact("Kari", "+47 (22) 33-44 55")));
        assertEquals("+47 22", firstNumber(new Contact("Kari", "+47 22", "Mobile")));
        assertEquals("4790111111", ContactResolver.extractNumber("sip:4790111111@initial.provisioning.example"));
        assertNull(ContactResolver.extractNumber(""));
        // Found ignoring spaces only, the phone's contacts before the Facebook friends.
        Contact phone = new Contact("Kari", "479 01 11 111", "Mobile");
        app.setPendingList(new ArrayList<>(List.of(phone)));
        app.setRecentList(new ArrayList<>(List.of(new Contact("Kari F", "4790111111"), new Contact("Per", "4790444444"))));
        assertSame(phone, ContactResolver.findContactByNumber("4790 111111"));
        assertEquals("Per", ContactResolver.findContactByNumber("4790444444").getDisplayName());
        assertNull(ContactResolver.findContactByNumber("479-0444444"));
        // A voicemail caller known nowhere keeps the raw number as its name; durations decode hex.
        VoicemailEntry entry = new VoicemailEntry(app, "5", "+47 901-11", "0x1E", "0", "0", "u");
        assertEquals(List.of("+47 901-11", 30), List.of(entry.number, entry.duration));
    }

    @Test
    public void contactMergeAndFilter() {
        Host.registerProviders(); // no server: no number is on the service, so nothing splits off
        Harness.network(false, false); // the contacts tab loads nothing by itself
        ContentResolver resolver = app.getContentResolver();
        long kari = ContactsProvider.addContact(resolver, "Kari Nordmann", null, "+47 900 11 111");
        int[] types = {Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_PAGER};
        String[] numbers = {"22334455", "+47 900 11 111", "66"};
        for (int i = 0; i < types.length; i++) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, kari);
            phone.put(Phone.NUMBER, numbers[i]);
            phone.put(Phone.TYPE, types[i]);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        ContactsProvider.addContact(resolver, "Ola", null, "22334466");
        new ContactLoader(app).syncContacts();
        List<Contact> contacts = app.getPendingList();
        assertEquals(2, contacts.size());
        // One contact per contact id, one entry per distinct number, labelled by its type.
        List<String> labels = new ArrayList<>();
        for (Object n : contacts.get(0).getNumbers()) {
            labels.add(((ContactNumber) n).getNumber() + " " + ((ContactNumber) n).getLabel());
        }
        assertEquals(List.of("+47 900 11 111 Mobile", "22334455 Home", "66 Other"), labels);

        // The search: name or number, ignoring case, both lists, sorted by name.
        app.setRecentList(new ArrayList<>(List.of(new Contact("anna", "4790333333"))));
        StandaloneContactsActivity tab = Robolectric.buildActivity(StandaloneContactsActivity.class).setup().get();
        EditText search = (EditText) tab.findViewById(Ids.contactSearch);
        String[][] cases = {{"A", "anna", "Kari Nordmann", "Ola"}, {"nORD", "Kari Nordmann"}, {"2233", "Kari Nordmann", "Ola"},
            {"3333", "anna"}, {"zz"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            Harness.waitFor(c[0], () -> true);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < tab.getListView().getCount(); i++) {
                names.add(((Contact) tab.getListView().getItemAtPosition(i)).getDisplayName());
            }
            assertEquals(c[0], List.of(c).subList(1, c.length), names);
        }
    }

    @Test
    public void voicemailStates() {
        Host.registerProviders();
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
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(idle, root.getChildCount());
        voicemail.onItemClick(list, null, 0, 0);
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        Harness.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(" Failed to play file ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(idle, root.getChildCount());

        // Leaving the screen stops the playback; back while fetching stops the fetch.
        voicemail.onItemClick(list, null, 0, 0);
        voicemail.onPause();
        assertFalse(video.isPlaying());
        assertEquals(idle, root.getChildCount());
        voicemail.onResume();
        assertTrue(voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertNull(voicemail.fetcher);
        assertFalse(voicemail.isFinishing());
    }
}
