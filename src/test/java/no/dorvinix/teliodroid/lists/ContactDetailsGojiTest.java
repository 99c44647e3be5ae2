package no.dorvinix.teliodroid.lists;

import static no.dorvinix.teliodroid.lists.ContactDetailsSkyCallTest.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.ContactDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GOJI's contact details: a contact with no number on the service gets the invite button (result 2456). */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsGojiTest {

    private ContactDetailsActivity open(boolean blob) {
        Intent intent = new Intent().putExtra("name", "Ola").putExtra("numbers",
            new Parcelable[] {number("4790222222", "Mobile", false, blob)});
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void inviteButtonOnlyForContactsOffTheService() {
        assertEquals(View.GONE, open(true).findViewById(Ids.contactActionButton).getVisibility());

        ContactDetailsActivity details = open(false);
        View invite = details.findViewById(Ids.contactActionButton);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        assertEquals(2456, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }
}
