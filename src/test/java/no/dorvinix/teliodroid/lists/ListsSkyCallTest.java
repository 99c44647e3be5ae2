package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.widget.TableLayout;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.ContactDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** SKYCALL's contact details: a free number's row is followed by a paid (pstn) row for it. */
@RunWith(RobolectricTestRunner.class)
public class ListsSkyCallTest {

    /** Contact details as the app opens them: a mobile (on the service, free, or not) and a home number. */
    static ContactDetailsActivity details(boolean blob, boolean free) {
        Bundle mobile = new Bundle(), home = new Bundle();
        mobile.putString("number", "4790111111");
        mobile.putString("type", "Mobile");
        mobile.putBoolean("canBlob", blob);
        mobile.putBoolean("canCallForFree", free);
        home.putString("number", "22334455");
        home.putString("type", "Home");
        Intent intent = new Intent().putExtra("name", "Ola").putExtra("numbers", new Parcelable[] {mobile, home});
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void freeNumberIsFollowedByItsPaidRow() {
        ContactDetailsActivity details = details(true, true);
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable);
        assertEquals(3, table.getChildCount());
        String[] calls = {"4790111111 false", "4790111111 true", "22334455 true"}; // number, pstn
        for (int i = 0; i < 3; i++) {
            table.getChildAt(i).findViewById(Ids.numberButton).performClick();
            Intent call = shadowOf(details).getNextStartedActivity();
            assertEquals(calls[i], call.getStringExtra("number") + " " + call.getBooleanExtra("pstn", false));
        }
    }
}
