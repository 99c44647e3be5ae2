package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.host.Host;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.StandaloneContactsActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactLoader;
import no.dorvinix.teliodroid.util.ContactNumber;
import no.dorvinix.teliodroid.util.ContactResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the contacts: how numbers are written and found, the merge of phone rows, the search. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    private static String firstNumber(Contact c) {
        return ((ContactNumber) c.getNumbers().get(0)).getNumber();
    }

    @Test
    public void numbersAreNormalisedAndFound() {
        // STANDALONE writes "+" as "00" and drops the dialling punctuation; the 3-argument form keeps it.
        assertEquals("004722334455", firstNumber(new Contact("Kari", "+47 (22) 33-44 55")));
        assertEquals("+47 22", firstNumber(new Contact("Kari", "+47 22", "Mobile")));
        assertEquals("4790111111", ContactResolver.extractNumber("sip:4790111111@initial.provisioning.example"));
        assertEquals("4790111111", ContactResolver.extractNumber("4790111111"));
        assertNull(ContactResolver.extractNumber(""));

        // A number is found ignoring spaces, in the phone's contacts before the Facebook friends.
        Contact phone = new Contact("Kari", "479 01 11 111", "Mobile");
        Contact friend = new Contact("Kari F", "4790111111");
        app.setPendingList(new ArrayList<>(Arrays.asList(phone)));
        app.setRecentList(new ArrayList<>(Arrays.asList(friend, new Contact("Per", "4790444444"))));
        assertSame(phone, ContactResolver.findContactByNumber("4790 111111"));
        assertEquals("Per", ContactResolver.findContactByNumber("4790444444").getDisplayName());
        assertNull(ContactResolver.findContactByNumber("479-0444444"));
    }

    @Test
    public void phoneRowsMergeIntoOneContactWithLabels() {
        Host.registerProviders(); // no server: nothing is on the service, so nothing splits off
        ContentResolver resolver = app.getContentResolver();
        long kari = ContactsProvider.addContact(resolver, "Kari", null, "4790111111");
        int[] types = {Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_OTHER, Phone.TYPE_PAGER};
        String[] numbers = {"22334455", "4790111111", "55", "66"};
        for (int i = 0; i < types.length; i++) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, kari);
            phone.put(Phone.NUMBER, numbers[i]);
            phone.put(Phone.TYPE, types[i]);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        ContactsProvider.addContact(resolver, "Per", null, "4790222222");
        new ContactLoader(app).syncContacts();
        List<Contact> contacts = app.getPendingList();
        assertEquals(2, contacts.size());
        Contact merged = contacts.get(0);
        assertEquals("Kari", merged.getDisplayName());
        // One entry per number (the repeated number once), labelled by its type.
        List<String> labels = new ArrayList<>();
        for (Object n : merged.getNumbers()) {
            labels.add(((ContactNumber) n).getNumber() + " " + ((ContactNumber) n).getLabel());
        }
        assertEquals(List.of("4790111111 Mobile", "22334455 Home", "55 Other", "66 Other"), labels);
        assertEquals("Per", contacts.get(1).getDisplayName());
    }

    @Test
    public void searchFiltersByNameOrNumberSortedByName() {
        Harness.network(false, false); // nothing loads: the list holds what the app has
        app.setPendingList(new ArrayList<>(Arrays.asList(new Contact("Ola", "22334455"),
            new Contact("Kari Nordmann", "+47 900 11 111"))));
        app.setRecentList(new ArrayList<>(Arrays.asList(new Contact("anna", "4790333333"))));
        StandaloneContactsActivity contacts = Robolectric.buildActivity(StandaloneContactsActivity.class).setup().get();
        EditText search = (EditText) contacts.findViewById(Ids.contactSearch);
        String[][] cases = {{"A", "anna", "Kari Nordmann", "Ola"}, {"nORD", "Kari Nordmann"},
            {"0047", "Kari Nordmann"}, {"3333", "anna"}, {"zz"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            Harness.waitFor("list", () -> true);
            ListAdapter list = contacts.getListAdapter();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                names.add(((Contact) list.getItem(i)).getDisplayName());
            }
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), names);
        }
    }
}
