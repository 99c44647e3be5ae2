/*
 * Parses one voicemail record from strings into an entry for display. Numeric fields are decoded,
 * the timestamp becomes a date label, and the caller is looked up as a contact. The constructor
 * sets every field before it returns, and toString gives a compact debug line.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Context;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;

import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;

final class VoicemailEntry {
    private Context context;
    public String number;
    public String label;
    public String url;
    private Date date;
    public Contact contact;
    private int mailbox;
    private boolean seen;
    public int duration;
    private long timestamp;
    public View view;

    VoicemailEntry(Context context, String sMailbox, String sContactUri, String sDuration, String sTimestamp,
                   String sSeen, String sUrl) {

        this.context = context;
        Date now = new Date(System.currentTimeMillis());

        // Integer.decode also reads hex (0x1F) and octal with a leading zero, so "010" gives 8. A
        // string that is not a number throws NumberFormatException.
        mailbox = Integer.decode(sMailbox);
        duration = Integer.decode(sDuration);
        timestamp = Long.decode(sTimestamp);
        // The timestamp is in seconds, so 60 becomes a date 60,000 ms after the epoch.
        date = new Date(timestamp * 1000);

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        boolean dateSet = false;

        // Only a date in the current year and month can be labelled Today or Yesterday. On the
        // 1st, the previous day falls in another month and gets the full date label.
        if (now.getYear() == date.getYear() && now.getMonth() == date.getMonth()) {
            if (now.getDate() == date.getDate()) {
                label = "Today " + timeFormat.format(date);
                dateSet = true;
            } else if (now.getDate() - 1 == date.getDate()) {
                label = "Yesterday " + timeFormat.format(date);
                dateSet = true;
            }
        }

        if (!dateSet) {
            label = dateFormat.format(date) + " " + timeFormat.format(date);
        }

        // Any non-zero value means seen, so "0" gives false.
        seen = (Integer.decode(sSeen) != 0);

        contact = ContactResolver.resolveContact(this.context, sContactUri);
        // When no contact matches, a Contact is built from the raw string, so contact is never
        // null after this.
        if (contact == null)
            contact = new Contact(sContactUri, sContactUri);

        number = contact.getDisplayName();
        url = new String(sUrl);
    }

    @Override
    public final String toString() {
        // For mailbox 5, seen false and duration 30, the line starts "mbox=5(false) anum="
        // followed by the name, then "dur=30", "at=" and "url=".
        StringBuffer b = new StringBuffer();

        b.append("mbox=");
        b.append(mailbox);
        b.append("(");
        b.append(seen);
        b.append(")");
        b.append(" anum=");
        b.append(contact.getDisplayName());
        b.append(" dur=");
        b.append(duration);
        b.append(" at=");
        b.append(timestamp);
        b.append(" url=");
        b.append(url);

        return new String(b);
    }
}
