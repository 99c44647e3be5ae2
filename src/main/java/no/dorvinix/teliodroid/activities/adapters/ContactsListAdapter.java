/*
 * Adapter for the contact list that also serves as a SectionIndexer, so the list can jump by first
 * letter. notifyDataSetChanged builds a map from each upper-cased first letter to the first
 * position where it appears, plus a sorted array of those letters. getSections and
 * getPositionForSection read that state, so notifyDataSetChanged must run after setItems before
 * the indexer is queried. Null entries in the list are drawn as blank rows and are left out of the
 * index.
 */
package no.dorvinix.teliodroid.activities.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;

public class ContactsListAdapter extends BaseAdapter implements SectionIndexer  {
	/**
	 * Read once when the class loads: names may have 25 characters in the standalone flavor and 18
	 * in the others.
	 */
	private static final int maxNameLength = TeliodroidApp.getAppFlavor().equals("STANDALONE_APP") ? 25: 18;
    private static final String TAG = ContactsListAdapter.class.getName();
    private final LayoutInflater inflater;
    private final Context context;
    private List items;
    private HashMap sectionIndex;
    private String sections[];

    public ContactsListAdapter(Context context_) {
    	items = new ArrayList();
    	inflater = LayoutInflater.from(context_);
    	context = context_;
    }

    public final void setItems(List list) {
        items = list;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

	/**
	 * Looks up the letter of the section, then the first position stored for it. A section number
	 * outside the array falls back to position 0.
	 */
	public int getPositionForSection(int section) {
		int value = 0;
		try {
			value = (Integer) sectionIndex.get(sections[section]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return value;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 1, whatever its letter.
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A null entry always gets a freshly inflated blank row; convertView is not reused for it.
		if (items.get(position) == null) {
			view = inflater.inflate(Layouts.contacts_list_blank_item, null);
		} else {

			Contact contact = (Contact) items.get(position);
			LinearLayout row;

			if (convertView == null || !(convertView instanceof LinearLayout)) {
				view = row = (LinearLayout) inflater.inflate(
						Layouts.contacts_list_item, null);
			} else {
				view = row = (LinearLayout) convertView;
			}
			String displayName = contact.getDisplayName();
			// With a limit of 18, a 20-character name keeps its first 17 characters plus "...",
			// which makes 20 in all. A name of exactly 18 is left whole.
			if (displayName.length() > maxNameLength) {
				displayName = displayName.substring(0, maxNameLength - 1) + "...";
			}
			((TextView) row.findViewById(Ids.contact_name)).setText(displayName);
			((TextView) row.findViewById(Ids.contact_detail)).setText("");
			
			// Blob-capable numbers take priority over free-call numbers. With neither, the icon is
			// cleared so a recycled row keeps no old icon.
			ImageView numberType = (ImageView) row.findViewById(Ids.contact_number_type);
			if (contact.hasBlobCapableNumber()) {
				numberType.setImageResource(Drawables.ic_blob_capable);
			} else if (contact.hasFreeCallNumber()){
				numberType.setImageResource(Drawables.ic_free_call);
			} else {
				numberType.setImageDrawable(null);
			}

			// The photo is loaded on every getView call. A null result clears the image view.
			Bitmap bitmap = contact.loadPhoto(context);
			ImageView contactImage = (ImageView) row.findViewById(Ids.contact_photo);
			if (bitmap != null) {
				contactImage.setImageDrawable(new BitmapDrawable(bitmap).getCurrent());
			} else {
				contactImage.setImageDrawable(null);
			}
		}
		return view;
	}

	public void notifyDataSetChanged() {
		sectionIndex = new HashMap();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			// A null entry is a blank row (see getView), with no letter to index.
			if (items.get(i) == null)
				continue;
			String name = ((Contact) items.get(i)).getDisplayName();
			// Keys are upper-cased, so "anna" and "Alf" share the key "A". Only the first position
			// with a letter is stored, because later ones fail the containsKey check.
			String ch = name.substring(0, 1);
			ch = ch.toUpperCase();

			if (!sectionIndex.containsKey(ch))
				sectionIndex.put(ch, i);
		}
		Set sectionLetters = sectionIndex.keySet();
		ArrayList sectionList = new ArrayList(sectionLetters);
		// Letters are sorted in natural String order to form the sections array that the list
		// shows.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		super.notifyDataSetChanged();
	}
}
