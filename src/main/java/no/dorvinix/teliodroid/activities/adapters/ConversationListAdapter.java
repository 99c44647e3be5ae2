/*
 * Adapter for a call list. It keeps its own item list, which shadows the one in
 * BaseConversationAdapter and is reversed on setItems. Each row is drawn as a call entry with a
 * time, a status text and an icon. getCount, getItem and getView all read this class's list, so
 * the base class's list stays empty and its row drawing is not used.
 */
package no.dorvinix.teliodroid.activities.adapters;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.util.Conversation;

public final class ConversationListAdapter extends BaseConversationAdapter {
    private static final String TAG2 = BaseConversationAdapter.class.getName();
    private List items;
    private final LayoutInflater inflater;
    private final Context context;

    public ConversationListAdapter(Context context_) {
    	super(context_);
    	items = new ArrayList();
        inflater = LayoutInflater.from(context_);
    	context = context_;
    }

	public final void setItems(List inItems) {
		// Reverses the caller's list in place, so the list passed in changes order as well. For
		// example [a, b, c] becomes [c, b, a], and position 0 shows c.
		Collections.reverse(inItems);
		items = inItems;
	}

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

	public final View getView(int position, View convertView, ViewGroup parent) {
		Conversation item = (Conversation) items.get(position);
		LinearLayout layout;
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			layout = (LinearLayout) inflater.inflate(Layouts.conversation_list_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		TextView textView = (TextView) layout.findViewById(Ids.conversation_list_time);
		String text;
		DateTime itemTimer = item.getCreated();
		DateTime refTimer = new DateTime();
		// Same day of year and same year as now gives the Today string, a comma and "HH:mm".
		if (refTimer.dayOfYear().get() == itemTimer.dayOfYear().get() && refTimer.year().get() == itemTimer.year().get()) {
			DateTimeFormatter dateFormat = DateTimeFormat.forPattern("HH:mm");
			text = this.context.getResources().getString(Strings.today) + ", "
					+ itemTimer.toString(dateFormat);
		} else if (refTimer.minusWeeks(1).isBefore(itemTimer)) {
			DateTimeFormatter dateFormat = DateTimeFormat.forPattern(" HH:mm");
			String weekDay = itemTimer.dayOfWeek().getAsText(Locale.ENGLISH);
			if (weekDay.length() < 3) {
				weekDay = itemTimer.toString(DateTimeFormat.forPattern("EEEE").withLocale(Locale.ENGLISH));
			}
			if (weekDay.length() < 3) {
				weekDay = itemTimer.toString(DateTimeFormat.forPattern("EEEE"));
			}
			if (weekDay.length() < 3) {
				weekDay = itemTimer.dayOfWeek().getAsText();
			}
			text = weekDay + ", " + itemTimer.toString(dateFormat);
		} else {
			// Older entries show the full date and time.
			DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
			text = itemTimer.toString(dateFormat);
		}
		textView.setText(text);
		TextView conversationPartner = (TextView) layout
				.findViewById(Ids.conversation_list_status);
		ImageView statusIcon = (ImageView) layout
				.findViewById(Ids.conversation_list_icon);
		// Missed comes first, so a missed outgoing call shows as pending. Direction only decides
		// between the outgoing and incoming label and icon.
		if (item.isMissed()) {
			conversationPartner.setText(context
					.getResources().getString(Strings.call_pending));
			statusIcon.setImageResource(Drawables.ic_call_pending);
		} else if (item.isOutgoing()) {
			conversationPartner.setText(context
					.getResources().getString(Strings.call_outgoing));
			statusIcon.setImageResource(Drawables.ic_call_outgoing);
		} else {
			conversationPartner.setText(context
					.getResources().getString(Strings.call_incoming));
			statusIcon.setImageResource(Drawables.ic_call_incoming);
		}
		return layout;
	}

    /**
     * Only forwards to the base class. Nothing here is derived from the items, so nothing needs
     * rebuilding.
     */
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
