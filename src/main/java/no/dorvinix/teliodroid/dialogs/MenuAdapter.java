/*
 * Renders the menu rows of MenuDialog, each a HashMap with string "title" and "detail" entries,
 * choosing one of three row layouts from the title. A title of "-" yields a separator row. A title
 * equal to the section-header string yields a header block. Anything else is bound by
 * SimpleAdapter to the title and detail text views.
 */
package no.dorvinix.teliodroid.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;

final class MenuAdapter extends SimpleAdapter {
    private LayoutInflater inflater;
    private List items;
    private Context context;

    public MenuAdapter(Context context, List items) {
        super(context, items, Layouts.menuItem, new String[]{"title", "detail"},
                new int[]{Ids.itemTitle, Ids.itemDetail});
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row instead of treating every row
     * as clickable.
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    // 0: separator row, 1: header row, 2: regular item
    public final int getItemViewType(int position) {
        // A row with no title entry throws NullPointerException at the equals call, here and in
        // getView and isEnabled.
        Resources resources = this.context.getResources();
        String title = (String) ((HashMap) this.items.get(position)).get("title");
        String sectionHeader = resources.getString(Strings.sectionHeader);
        return title.equals("-") ? 0 : title.equals(sectionHeader) ? 1 : 2;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = this.context.getResources();
        String title = (String) ((HashMap) this.items.get(position)).get("title");
        String detail = (String) ((HashMap) this.items.get(position)).get("detail");
        String sectionHeader = resources.getString(Strings.sectionHeader);
        View view;
        if (title.equals("-")) {
            // Separator and header views are inflated fresh on each call and convertView is
            // ignored for them, so only regular rows are recycled by the superclass.
            view = this.inflater.inflate(Layouts.separatorItem, null);
        } else if (title.equals(sectionHeader)) {
            view = this.inflater.inflate(Layouts.menuHeader, null);
            LinearLayout container = (LinearLayout) view.findViewById(Ids.headerContainer);
            // The header layout holds a container into which a regular item row is inserted at
            // index 0, so the header shows the same title and detail views as other rows.
            View itemView = this.inflater.inflate(Layouts.menuItem, null);
            container.addView(itemView, 0);
            ((TextView) itemView.findViewById(Ids.itemTitle)).setText(title);
            ((TextView) itemView.findViewById(Ids.itemDetail)).setText(detail);
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    public final int getViewTypeCount() {
        return 3;
    }

    /**
     * Only the section-header row is enabled, so it is the only row the ListView treats as
     * clickable; separators and plain rows ignore taps.
     */
    public final boolean isEnabled(int position) {
        String sectionHeader = this.context.getResources().getString(Strings.sectionHeader);
        return ((String) ((HashMap) this.items.get(position)).get("title")).equals(sectionHeader);
    }
}
