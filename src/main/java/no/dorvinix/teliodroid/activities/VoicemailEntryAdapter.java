/*
 * Backs a list of voicemail entries, each row showing the contact's photo, the number, a label and
 * the formatted duration. Items are cast to VoicemailEntry, ids are list positions, there is a
 * single row type, and every row is enabled.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.util.DurationFormatter;

final class VoicemailEntryAdapter extends BaseAdapter {

  /**
   * A raw list: every element must be a VoicemailEntry, or getView throws ClassCastException.
   */
  private List items;
  private LayoutInflater inflater;
  private Context context;
  
  public VoicemailEntryAdapter(Context context, List items) {
    inflater = LayoutInflater.from(context);
    this.items = items;
    this.context = context;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    // Ids equal positions, so a row's id changes when items are inserted or removed before it.
    return position;
  }
  
  @Override
  public final boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public final boolean isEnabled(int pos) {
    return true;
  }

  @Override
  public final int getItemViewType(int position) {
    return 0;
  }

  @Override
  public final int getViewTypeCount() {
    return 1;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    VoicemailEntry entry = (VoicemailEntry) items.get(position);
    
    // A fresh row is inflated on every call without reusing convertView, and the contact photo is
    // loaded again each time.
    View view = inflater.inflate(Layouts.voicemailItem, null);
    ImageView iconView = (ImageView) view.findViewById(Ids.voicemailIcon);
    TextView numberView = (TextView) view.findViewById(Ids.voicemailNumber);
    TextView labelView = (TextView) view.findViewById(Ids.voicemailLabel);
    TextView durationView = (TextView) view.findViewById(Ids.voicemailDuration);

    iconView.setImageBitmap(entry.contact.loadPhoto(context));
    numberView.setText(entry.number);
    labelView.setText(entry.label);
    durationView.setText(DurationFormatter.formatDuration(entry.duration));
    // The entry keeps a reference to its latest row, and each later getView for the same position
    // replaces that reference.
    entry.view = view;
    return view;
  }
}
