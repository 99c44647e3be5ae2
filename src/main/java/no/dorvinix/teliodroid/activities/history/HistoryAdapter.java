/*
 * Fills the conversation history rows. setItems sorts the given list into reverse natural order.
 * getView turns one conversation into an icon, a shortened name, a one-line description, a
 * relative timestamp and an unread badge. The icon and fallback description come from the
 * conversation type and, for calls, the missed and outgoing flags. setUnreadCounts supplies a map
 * from number to unread count that getView checks for each row.
 */
package no.dorvinix.teliodroid.activities.history;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.DateTime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.util.Conversation;

/**
 * List adapter for the conversation history. Rows are LinearLayouts inflated from Layouts.history_item,
 * reused when the list recycles them.
 */
public class HistoryAdapter extends BaseAdapter {

    private static final String TAG = HistoryAdapter.class.getName();
    /**
     * Starts empty, so the list shows no rows before setItems.
     */
    private List<Conversation> items = new LinkedList<Conversation>();
    /**
     * Keyed by Conversation.getNumber(). While this is null, every badge is hidden.
     */
    private Map<String, Integer> unreadCounts = null;
    private final LayoutInflater inflater;
    private Context context;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Get the items in the adapter.
     * 
     * @return a list of conversations
     */
    public final List<Conversation> getItems() {
        return items;
    }

    /**
     * Set the items in the adapter.
     * 
     * @param items a list of conversations
     */
    public final void setItems(List<Conversation> items) {
        this.items = items;
        // Sorts in place, so the caller's list is reordered too. Conversation must be Comparable,
        // and the greatest element comes first.
        Collections.sort(items, Collections.reverseOrder());
    }
    
    public final void setUnreadCounts(Map <String,Integer>unreadCounts) {
    	this.unreadCounts = unreadCounts;
    }

    // INHERITDOC
    @Override
    public int getCount() {
        return items.size();
    }

    // INHERITDOC
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    // INHERITDOC
    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    // INHERITDOC
    @Override
    public View getView(final int position,
            final View convertView, final ViewGroup parent) {

        final Conversation e = items.get(position);
        LinearLayout result = null;

        if (convertView != null && convertView instanceof LinearLayout) {
            result = (LinearLayout) convertView;
        } else {
            result = (LinearLayout) inflater.inflate(Layouts.history_item, null);
        }

        String description = null;
        if (e.getDescription() != null && e.getDescription().length() > 0) {
            // The regex "\\n" replaces each newline with a space, so the description is one line
            // before its length is checked. Example: 30 characters become the first 24 plus "...",
            // 27 in all. A null or empty description stays null, and the type's default text is
            // shown instead.
            description = e.getDescription().replaceAll("\\n", " ");
            if (description.length() > 25) {
                description = description.substring(0, 24) + "...";
            }
        }
        
        /* In the UI, limit the name length to something short */
        String name = e.getLabel();
        // Same rule as the call log: a label over 18 characters keeps 17 plus "...". getLabel must
        // not return null.
        if(name.length() > 18){
        	name = name.substring(0, 17) + "...";
        }

        int icon = 0;
        String defaultDescription = "";
        // For calls the flags are checked in order. Missed wins over outgoing, and a call that is
        // neither shows as incoming.
        switch (e.getType()) {
        case Call:
            if (e.isMissed()) {
                defaultDescription =
                    context.getResources().getString(Strings.history_missed_call);
                icon = Drawables.history_missed;
            } else if (e.isOutgoing()) {
                defaultDescription =
                    context.getResources().getString(Strings.history_outgoing_call);
                icon = Drawables.history_outgoing;
            } else {
                defaultDescription =
                    context.getResources().getString(Strings.history_incoming_call);
                icon = Drawables.history_incoming;
            }
            break;
        case ImageMessage:
        case AudioMessage:
        case TextMessage:    
        case VideoMessage:

            icon = Drawables.history_message;
            defaultDescription =
                context.getResources().getString(Strings.history_message);
            break;
        default:
            /* This should never happen */
            return null;
        }
        
        ImageView img = (ImageView) result.findViewById(Ids.history_item_icon);
        img.setImageResource(icon);

        TextView nameView = (TextView) result.findViewById(Ids.history_item_name);
        nameView.setText(name);
                
        TextView desc = (TextView) result.findViewById(Ids.history_item_description);
        desc.setText(description == null ? defaultDescription : description);
        
        // Timestamp
        TextView time = (TextView) result.findViewById(Ids.history_item_time);

        DateTime createdTimedate = e.getCreated();
        DateTime today = new DateTime();
        String timeString;
        // "Today" needs both the day of the year and the year to match, so the same day number in
        // another year does not count. Otherwise, a time after exactly one week before now gets a
        // weekday name. Example: three days ago shows a weekday, while eight days ago falls
        // through to the numeric date.
        if ((today.dayOfYear().get() == createdTimedate.dayOfYear().get()) &&
                (today.year().get() == createdTimedate.year().get())) {
            timeString = context.getResources().getString(Strings.history_today);
        } else if (today.minusWeeks(1).isBefore(createdTimedate)) {
            /* Use the weekday name where possible, else the date */
            timeString = createdTimedate.dayOfWeek().getAsText(
                    Locale.ENGLISH);
            // Each fallback runs only while the text so far is under 3 characters. It tries the
            // English pattern, then the default-locale pattern, then the default-locale field
            // text, and finally the numeric date.
            if (timeString.length() < 3) {
                timeString = createdTimedate.toString(DateTimeFormat.forPattern(
                        "EEEE").withLocale(
                                Locale.ENGLISH));
            }
            if (timeString.length() < 3) {
                timeString = createdTimedate.toString(
                        DateTimeFormat.forPattern("EEEE"));
            }
            if (timeString.length() < 3) {
                timeString = createdTimedate.dayOfWeek().getAsText();
            }
            if (timeString.length() < 3) {
                timeString = createdTimedate.toString(
                        DateTimeFormat.forPattern(
                                "yyyy-MM-dd"));
            }
        } else {
            // Older conversations show year, month and day, zero-padded and joined by hyphens.
            timeString = createdTimedate.toString(DateTimeFormat.forPattern(
                    "yyyy-MM-dd"));
        }
        time.setText(timeString);
        // Unread counts
        TextView missedCount = (TextView) result.findViewById(Ids.history_item_unread_count);
        // The lookup is by number, not by label, so conversations with the same number show the
        // same count. GONE, unlike INVISIBLE, removes the hidden badge from the row's layout
        // entirely.
        if (null != unreadCounts && unreadCounts.containsKey(e.getNumber())) {
            missedCount.setText(unreadCounts.get(e.getNumber()).toString());
            missedCount.setVisibility(View.VISIBLE);
        } else {
            missedCount.setText("");
            missedCount.setVisibility(View.GONE);
        }
        return result;
    }
}
