/*
 * List adapter that draws Conversation items as chat rows. Each row layout holds a text bubble,
 * used for text messages and calls, and a media bubble, used for image, audio and video messages.
 * getView shows one bubble and hides the other. It sets the side and background by direction,
 * writes a relative timestamp and fills in the content for the type. setItems only swaps the
 * backing list and notifies no one, so notifyDataSetChanged must follow for views to redraw.
 */
package no.dorvinix.teliodroid.activities.adapters;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.MessageType;

public class BaseConversationAdapter extends BaseAdapter {
    private static final String TAG = BaseConversationAdapter.class.getName();
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Backing list of Conversation objects, held by reference. It starts empty, so getCount is 0
     * before setItems.
     */
    private List items;

    public BaseConversationAdapter(Context context_) {
    	items = new ArrayList();
        inflater = LayoutInflater.from(context_);
    	context = context_;
    }

    public void setItems(List inItems) {
    	items = inItems;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Conversation conversation = (Conversation) items.get(position);
        LinearLayout row;
        // A recycled row is reused only if it is a LinearLayout. Otherwise the
        // conversation_message_item layout is inflated with no parent.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            row = (LinearLayout) inflater.inflate(Layouts.conversation_message_item, null);
        } else {
            row = (LinearLayout) convertView;
        }
        ImageView warningIcon;
		LinearLayout bubble;
        // Text messages and calls use the text bubble, everything else the media bubble
        if (conversation.getType() == MessageType.TextMessage ||
      		conversation.getType() == MessageType.Call) {
            LinearLayout mediaBubble = (LinearLayout) row.findViewById(Ids.message_media_bubble);
            mediaBubble.setVisibility(View.GONE);
            bubble = (LinearLayout) row.findViewById(Ids.message_text_bubble);
            bubble.setVisibility(View.VISIBLE);
            warningIcon = (ImageView) row.findViewById(Ids.message_text_warning);
        }
        else {
            LinearLayout textBubble = (LinearLayout) row.findViewById(Ids.message_text_bubble);
            textBubble.setVisibility(View.GONE);
            bubble = (LinearLayout) row.findViewById(Ids.message_media_bubble);
            bubble.setVisibility(View.VISIBLE);
            warningIcon = (ImageView) row.findViewById(Ids.message_media_warning);
        }
        // Only a location equal to "unknown_location" shows the warning. Null or any other value
        // hides it, which also clears a warning left on a recycled row.
        if (conversation != null && conversation.getLocation() != null && conversation.getLocation().equals("unknown_location")) {
            warningIcon.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
        }
        
        // Hidden first so a recycled row never keeps an old tick. It is shown again only for
        // outgoing messages marked as received.
        ImageView receivedTick = (ImageView) row.findViewById(Ids.message_received_tick);
        receivedTick.setVisibility(View.GONE);
        if (conversation.isOutgoing()) {
            bubble.setBackgroundResource(Drawables.bubble_outgoing);
            row.setGravity(Gravity.RIGHT);
            if (conversation.isReceived()) {
                receivedTick.setVisibility(View.VISIBLE);
            }
        } else {
            bubble.setBackgroundResource(Drawables.bubble_incoming);
            row.setGravity(Gravity.LEFT);
        }
        TextView timeView = (TextView) row.findViewById(Ids.message_time);
        String s1;
        // Today means the same day of year and the same year as now, shown as the Today string
        // plus "HH:mm". A time later than exactly one week ago gets the English weekday, such as
        // "Monday 09:30". Anything older gets "yyyy-MM-dd HH:mm".
        DateTime created = conversation.getCreated();
        DateTime now = new DateTime();
    	if (now.dayOfYear().get() == created.dayOfYear().get()
				&& now.year().get() == created.year().get()) {
    		DateTimeFormatter dateFormat = DateTimeFormat.forPattern("HH:mm");
    		s1 = this.context.getResources().getString(Strings.today) + " " + created.toString(dateFormat);
    	} else if (now.minusWeeks(1).isBefore(created)) {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEEE HH:mm");
    		s1 = created.toString(dateFormat.withLocale(Locale.ENGLISH));
    	} else {
    		DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    		s1 = created.toString(dateFormat);
    	}
        timeView.setText(s1);
        // Text messages show their description as the text and hide the status icon.
        if (conversation.getType() == MessageType.TextMessage) {
            TextView textView = (TextView) row.findViewById(Ids.message_text);
            String text = conversation.getDescription();
            textView.setText(text);
            ImageView statusIcon = (ImageView) row
                    .findViewById(Ids.message_text_icon);
            statusIcon.setVisibility(View.GONE);
        } else if (conversation.getType() == MessageType.Call) {
			TextView conversationPartner = (TextView) row
					.findViewById(Ids.message_text);
			ImageView statusIcon = (ImageView) row
					.findViewById(Ids.message_text_icon);
			statusIcon.setVisibility(View.VISIBLE);
			// Missed is checked first, so a missed call shows the pending label and icon whatever
			// its direction. Direction then picks the outgoing or incoming label and icon.
			if (conversation.isMissed()) {
				conversationPartner.setText(context
						.getResources().getString(Strings.call_pending));
				statusIcon.setImageResource(Drawables.ic_call_pending);
			} else if (conversation.isOutgoing()) {
				conversationPartner.setText(context
						.getResources().getString(Strings.call_outgoing));
				statusIcon.setImageResource(Drawables.ic_call_outgoing);
			} else {
				conversationPartner.setText(context
						.getResources().getString(Strings.call_incoming));
				statusIcon.setImageResource(Drawables.ic_call_incoming);
			}
        } else if (conversation.getType() == MessageType.ImageMessage) {
            TextView conversationPartner = (TextView) row
                    .findViewById(Ids.message_media_title);
            String text = context.getResources()	.getString(Strings.image_message);			
            conversationPartner.setText(text);
            TextView desc = (TextView) row.findViewById(Ids.message_media_description);
            String d = conversation.getDescription();
            desc.setText(d);
            
            Bitmap bitmap = conversation.getThumbnail();
            ImageView contactImage = (ImageView) row
                    .findViewById(Ids.message_media_image);
            // With no thumbnail the image is set to null, so a recycled row never shows another
            // message's picture.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap)	.getCurrent();
                contactImage.setImageDrawable(drawable);
            } else {contactImage.setImageDrawable(null);}
        
        } else if (conversation.getType() == MessageType.AudioMessage) {
            TextView conversationPartner = (TextView) row.findViewById(Ids.message_media_title);
            String text = context.getResources().getString(Strings.audio_message);
            conversationPartner.setText(text);
            ImageView audioImage = (ImageView) row.findViewById(Ids.message_media_image);
            audioImage.setImageResource(Drawables.ic_audio_message);
            TextView desc = (TextView) row.findViewById(Ids.message_media_description);
            String d = conversation.getDescription();
            desc.setText(d);
        } else if (conversation.getType() == MessageType.VideoMessage) {
            TextView conversationPartner = (TextView) row.findViewById(Ids.message_media_title);
            String text = context.getResources().getString(Strings.video_message);
            conversationPartner.setText(text);
            TextView desc = (TextView) row.findViewById(Ids.message_media_description);
            String d = conversation.getDescription();
            desc.setText(d);
            
            Bitmap bitmap = conversation.getThumbnail();
            ImageView videoImage = (ImageView) row.findViewById(Ids.message_media_image);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap).getCurrent();
                videoImage.setImageDrawable(drawable);
            } else {videoImage.setImageDrawable(null);}
        }
        return row;
    }

    /**
     * Forwards to BaseAdapter, which tells attached views to redraw from the current items.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
