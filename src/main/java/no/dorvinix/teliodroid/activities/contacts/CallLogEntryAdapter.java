/*
 * Binds a list of CallLogEntry objects to list rows. setItems swaps in the list, getCount and
 * getItem read it, and getView fills one row per position from Layouts.calllog_item. An entry
 * whose name is "Unknown" shows its number in the name field and leaves the number field blank.
 * Any other name longer than 18 characters is cut short. Every row also gets the entry's detail,
 * secondary detail and photo.
 */
package no.dorvinix.teliodroid.activities.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;

/**
 * The view adapter used by the call log list.
 * 
 * @see android.widget.BaseAdapter
 */
public final class CallLogEntryAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private List<CallLogEntry> items = new ArrayList<CallLogEntry>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Construct an adapter.
     * 
     * @param context
     *        A context pointer
     */
    public CallLogEntryAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Set the items in the adapter.
     * 
     * @param items
     *        A list of call log entries
     */
    public void setItems(final List<CallLogEntry> items) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show through.
        // This method does not call notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {

        // The position doubles as the row id, so an id follows list order rather than a particular
        // entry.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView,
        final ViewGroup parent) {

        CallLogEntry e = items.get(position);
        LinearLayout result = null;

        // Only a LinearLayout is reused; any other recycled view is replaced by a fresh inflate of
        // Layouts.calllog_item.
        if (convertView != null && convertView instanceof LinearLayout) {
            result = (LinearLayout) convertView;
        } else {
            result = (LinearLayout) inflater.inflate(Layouts.calllog_item, null);
        }

        // equals is called on getName(), so every entry must have a non-null name.
        if (e.getName().equals("Unknown")) {
            ((TextView) result.findViewById(Ids.calllog_item_name))
                .setText(e.getNumber());
            ((TextView) result.findViewById(Ids.calllog_item_number))
                .setText("");
        } else {
            
            TextView nameView = (TextView) result.findViewById(Ids.calllog_item_name);
            
            String name = e.getName();
            // Example: a 20-character name becomes its first 17 characters plus "...", 20
            // characters in all. A name of exactly 18 characters is kept whole.
            if(name.length() > 18){
            	name = name.substring(0, 17) + "...";
            }
            
            nameView.setText(name);
            
            ((TextView) result.findViewById(Ids.calllog_item_number))
                .setText(e.getNumber());
        }
        ((TextView) result.findViewById(Ids.calllog_item_detail))
            .setText(e.getDetail());
        ((TextView) result.findViewById(Ids.calllog_item_secondary_detail))
            .setText(e.getSecondaryDetail());

        ((ImageView) result.findViewById(Ids.calllog_item_icon)).setImageDrawable(e.getPhoto());

        return result;
    }
}
