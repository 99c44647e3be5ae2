package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.widget.*;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SKYCALL's contact details: a free number's row is followed by a paid (pstn) row for it. */
@RunWith(RobolectricTestRunner.class)
public class ListsSkyCallTest {

    /** Contact details as the contacts tab opens them: a mobile (on the service or not) and a home number. */
    static ContactDetailsActivity details(boolean blob, boolean free) {
        Parcelable[] numbers = new Parcelable[2];
        String[][] rows = {{"4790111111", "Mobile"}, {"22334455", "Home"}};
        for (int i = 0; i < 2; i++) {
            Bundle b = new Bundle();
            b.putString("number", rows[i][0]);
            b.putString("type", rows[i][1]);
            b.putBoolean("canBlob", blob && i == 0);
            b.putBoolean("canCallForFree", free && i == 0);
            numbers[i] = b;
        }
        Intent intent = new Intent().putExtra("name", "Ola").putExtra("numbers", numbers);
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void freeNumberIsFollowedByItsPaidRow() {
        ContactDetailsActivity details = details(true, true);
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable);
        String[] numbers = {"4790111111", "4790111111", "22334455"};
        boolean[] pstn = {false, true, true};
        assertEquals(3, table.getChildCount());
        for (int i = 0; i < 3; i++) {
            Button row = (Button) table.getChildAt(i).findViewById(Ids.numberButton);
            assertEquals(numbers[i], row.getText().toString());
            row.performClick();
            Intent call = shadowOf(details).getNextStartedActivity();
            assertEquals(pstn[i], call.getBooleanExtra("pstn", !pstn[i]));
            assertFalse(call.getBooleanExtra("video", true));
            assertTrue(call.getStringExtra("context").startsWith(";phone-context="));
        }
        ((Button) table.getChildAt(1).findViewById(Ids.numberButton)).performLongClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertTrue(video.getBooleanExtra("video", false) && video.getBooleanExtra("pstn", false));
    }
}
