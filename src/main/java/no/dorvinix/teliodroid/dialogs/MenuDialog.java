package no.dorvinix.teliodroid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.Styles;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.DataUsage;
import no.dorvinix.teliodroid.util.DurationFormatter;
import no.dorvinix.teliodroid.util.PreferenceStore;

public class MenuDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String tag = MenuDialog.class.getName();
    private Context context;
    MenuAdapter adapter;
    private ArrayList rows;
    private HashMap sentTimeRow;
    private HashMap recvTimeRow;
    private HashMap lastSyncRow;
    DataUsage stats;

    public MenuDialog(Context paramContext, TeliodroidApp paramTeliodroidApp) {
        super(paramContext, Styles.dialogTheme);
        this.context = paramContext;
        setContentView(Layouts.menuDialog);
        this.stats = PreferenceStore.dataUsage;
        ListView localListView = (ListView) findViewById(Ids.menuList);
        Resources localResources = this.context.getResources();
        String str1 = localResources.getString(Strings.accountLabel);
        String str2 = paramTeliodroidApp.getActiveNumber();
        String str3 = localResources.getString(Strings.versionLabel);
        String str4 = paramTeliodroidApp.getAppVersion();
        String str5 = localResources.getString(Strings.sectionHeader);
        this.rows = new ArrayList();
        HashMap localHashMap1 = new HashMap();
        localHashMap1.put("title", str1);
        localHashMap1.put("detail", str2);
        this.rows.add(localHashMap1);
        HashMap localHashMap2 = new HashMap();
        localHashMap2.put("title", "-");
        localHashMap2.put("detail", "-");
        this.rows.add(localHashMap2);
        HashMap localHashMap3 = new HashMap();
        localHashMap3.put("title", str3);
        localHashMap3.put("detail", str4);
        this.rows.add(localHashMap3);
        HashMap localHashMap4 = new HashMap();
        localHashMap4.put("title", "-");
        localHashMap4.put("detail", "");
        this.rows.add(localHashMap4);
        HashMap localHashMap5 = new HashMap();
        String str6 = localResources.getString(Strings.sentLabel);
        localHashMap5.put("title", str6);
        localHashMap5.put("detail", "00:00");
        this.rows.add(localHashMap5);
        this.sentTimeRow = localHashMap5;
        HashMap localHashMap6 = new HashMap();
        String str7 = localResources.getString(Strings.recvLabel);
        localHashMap6.put("title", str7);
        localHashMap6.put("detail", "00:00");
        this.rows.add(localHashMap6);
        this.recvTimeRow = localHashMap6;
        HashMap localHashMap7 = new HashMap();
        localHashMap7.put("title", "-");
        localHashMap7.put("detail", "");
        this.rows.add(localHashMap7);
        HashMap localHashMap8 = new HashMap();
        localHashMap8.put("title", str5);
        localHashMap8.put("detail", formatLastSync());
        this.rows.add(localHashMap8);
        this.lastSyncRow = localHashMap8;
        HashMap localHashMap9 = new HashMap();
        localHashMap9.put("title", "-");
        localHashMap9.put("detail", "-");
        this.rows.add(localHashMap9);
        HashMap localHashMap10 = new HashMap();
        localHashMap10.put("title", "");
        String str8 = localResources.getString(Strings.footerText);
        localHashMap10.put("detail", str8);
        this.rows.add(localHashMap10);
        setTitle(TeliodroidApp.getBrandName());
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        getWindow().setLayout(-1, -1);
        this.adapter = new MenuAdapter(paramContext, this.rows);
        localListView.setAdapter(this.adapter);
        localListView.setOnItemClickListener(this);
    }

    private String formatLastSync() {
        Resources localResources = this.context.getResources();
        Formatter localFormatter = new Formatter();
        String str1 = localResources.getString(Strings.lastSyncFormat);
        long l = this.stats.getResetTime();
        if (l == 0L) {
            String str2 = localResources.getString(Strings.neverSynced);
            localFormatter.format(str1, str2);
            return localFormatter.toString();
        }
        String str3 = new SimpleDateFormat().format(new Date(l));
        localFormatter.format(str1, str3);
        return localFormatter.toString();
    }

    final void refreshDetails() {
        String str1 = DurationFormatter.formatDuration(this.stats.getOutgoingBytes());
        this.sentTimeRow.put("detail", str1);
        String str2 = DurationFormatter.formatDuration(this.stats.getIncomingBytes());
        this.recvTimeRow.put("detail", str2);
        this.lastSyncRow.put("detail", formatLastSync());
    }

    public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        String str1 = "onItemClick: " + paramInt;
        Resources localResources = this.context.getResources();
        String str2 = localResources.getString(Strings.sectionHeader);
        String str3 = (String) ((HashMap) this.rows.get(paramInt)).get("title");
        if (str3.equals(str2)) {
            String str4 = localResources.getString(Strings.resetMessage);
            String str5 = localResources.getString(Strings.confirmYes);
            String str6 = localResources.getString(Strings.confirmNo);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
            localBuilder.setMessage(str4).setCancelable(false).setPositiveButton(
                    str5, new ResetClickListener(this)).setNegativeButton(str6,
                    new CancelClickListener(this));
            localBuilder.create().show();
        }
    }

    public void show() {
        refreshDetails();
        super.show();
    }
}
