package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TableLayout;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.CallActivity;
import no.dorvinix.teliodroid.activities.ContactDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SKYCALL's contact details: a free number gets a paid (PSTN) row for the same number after it. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsSkyCallTest {

    static Bundle number(String number, String type, boolean free, boolean blob) {
        Bundle b = new Bundle();
        b.putString("number", number);
        b.putString("type", type);
        b.putBoolean("canCallForFree", free);
        b.putBoolean("canBlob", blob);
        return b;
    }

    static Button row(ContactDetailsActivity details, int index) {
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable);
        return (Button) table.getChildAt(index).findViewById(Ids.numberButton);
    }

    @Test
    public void freeNumberIsFollowedByItsPaidRow() {
        Intent intent = new Intent().putExtra("name", "Kari Nordmann").putExtra("numbers", new Parcelable[] {
            number("4790111111", "Mobile", true, true), number("22334455", "Home", false, false)});
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();

        assertEquals(3, ((TableLayout) details.findViewById(Ids.numbersTable)).getChildCount());
        assertEquals("4790111111", row(details, 0).getText().toString());
        assertEquals("4790111111", row(details, 1).getText().toString());
        assertEquals("22334455", row(details, 2).getText().toString());
        // The free row calls over the service, the others over the phone network (pstn).
        boolean[] pstn = {false, true, true};
        for (int i = 0; i < 3; i++) {
            row(details, i).performClick();
            Intent call = shadowOf(details).getNextStartedActivity();
            assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
            assertEquals(pstn[i], call.getBooleanExtra("pstn", !pstn[i]));
            assertFalse(call.getBooleanExtra("video", true));
            assertTrue(call.getStringExtra("context").startsWith(";phone-context="));
        }
        row(details, 1).performLongClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertTrue(video.getBooleanExtra("video", false));
        assertTrue(video.getBooleanExtra("pstn", false));
    }
}
