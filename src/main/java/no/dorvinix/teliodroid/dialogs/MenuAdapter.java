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

    public MenuAdapter(Context paramContext, List paramList) {
        super(paramContext, paramList, Layouts.menuItem, new String[]{"title", "detail"},
                new int[]{Ids.itemTitle, Ids.itemDetail});
        this.inflater = LayoutInflater.from(paramContext);
        this.items = paramList;
        this.context = paramContext;
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    // 0: separator row, 1: header row, 2: regular item
    public final int getItemViewType(int paramInt) {
        Resources localResources = this.context.getResources();
        String str1 = (String) ((HashMap) this.items.get(paramInt)).get("title");
        String str2 = localResources.getString(Strings.sectionHeader);
        return str1.equals("-") ? 0 : str1.equals(str2) ? 1 : 2;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        Resources localResources = this.context.getResources();
        String str1 = (String) ((HashMap) this.items.get(paramInt)).get("title");
        String str2 = (String) ((HashMap) this.items.get(paramInt)).get("detail");
        String str3 = localResources.getString(Strings.sectionHeader);
        View localView;
        if (str1.equals("-")) {
            localView = this.inflater.inflate(Layouts.separatorItem, null);
        } else if (str1.equals(str3)) {
            localView = this.inflater.inflate(Layouts.menuHeader, null);
            LinearLayout localLinearLayout = (LinearLayout) localView.findViewById(Ids.headerContainer);
            View localItemView = this.inflater.inflate(Layouts.menuItem, null);
            localLinearLayout.addView(localItemView, 0);
            ((TextView) localItemView.findViewById(Ids.itemTitle)).setText(str1);
            ((TextView) localItemView.findViewById(Ids.itemDetail)).setText(str2);
        } else {
            localView = super.getView(paramInt, paramView, paramViewGroup);
        }
        return localView;
    }

    public final int getViewTypeCount() {
        return 3;
    }

    public final boolean isEnabled(int paramInt) {
        String str = this.context.getResources().getString(Strings.sectionHeader);
        return ((String) ((HashMap) this.items.get(paramInt)).get("title")).equals(str);
    }
}
