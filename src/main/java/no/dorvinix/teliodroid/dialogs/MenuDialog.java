/*
 * Builds the main menu dialog as a fixed list of rows showing the active account number, app
 * version, sent and received usage values and the last reset time. The rows are HashMaps held by
 * MenuAdapter. The three rows that change are also kept in fields, so refreshDetails can rewrite
 * their detail strings in place before each show or after a reset. Tapping the section-header row
 * opens a confirmation whose buttons are ResetClickListener and CancelClickListener, which reach
 * back into stats and adapter through package-private fields.
 */
package no.dorvinix.teliodroid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
    /**
     * Package-private so ResetClickListener can call notifyDataSetChanged after the rows change.
     */
    MenuAdapter adapter;
    private ArrayList rows;
    private HashMap sentTimeRow;
    private HashMap recvTimeRow;
    private HashMap lastSyncRow;
    /**
     * Taken from the static PreferenceStore.dataUsage; package-private so ResetClickListener can
     * reset it.
     */
    DataUsage stats;

    public MenuDialog(Context context, TeliodroidApp app) {
        super(context, Styles.dialogTheme);
        this.context = context;
        setContentView(Layouts.menuDialog);
        // Must be set before the rows are built, because the sync row calls formatLastSync, which
        // reads stats.
        this.stats = PreferenceStore.dataUsage;
        ListView listView = (ListView) findViewById(Ids.menuList);
        Resources resources = this.context.getResources();
        String accountLabel = resources.getString(Strings.accountLabel);
        String activeNumber = app.getActiveNumber();
        String versionLabel = resources.getString(Strings.versionLabel);
        String appVersion = app.getAppVersion();
        String sectionHeader = resources.getString(Strings.sectionHeader);
        // Row order is fixed: account, separator, version, separator, sent, received, separator,
        // section header, separator, footer; onItemClick looks rows up by position in this same
        // list.
        this.rows = new ArrayList();
        HashMap accountRow = new HashMap();
        accountRow.put("title", accountLabel);
        accountRow.put("detail", activeNumber);
        this.rows.add(accountRow);
        HashMap accountSeparator = new HashMap();
        accountSeparator.put("title", "-");
        accountSeparator.put("detail", "-");
        this.rows.add(accountSeparator);
        HashMap versionRow = new HashMap();
        versionRow.put("title", versionLabel);
        versionRow.put("detail", appVersion);
        this.rows.add(versionRow);
        HashMap versionSeparator = new HashMap();
        versionSeparator.put("title", "-");
        versionSeparator.put("detail", "");
        this.rows.add(versionSeparator);
        HashMap sentRow = new HashMap();
        String sentLabel = resources.getString(Strings.sentLabel);
        sentRow.put("title", sentLabel);
        // Replaced by refreshDetails before the dialog first appears, since show calls it.
        sentRow.put("detail", "00:00");
        this.rows.add(sentRow);
        this.sentTimeRow = sentRow;
        HashMap recvRow = new HashMap();
        String recvLabel = resources.getString(Strings.recvLabel);
        recvRow.put("title", recvLabel);
        recvRow.put("detail", "00:00");
        this.rows.add(recvRow);
        this.recvTimeRow = recvRow;
        HashMap trafficSeparator = new HashMap();
        trafficSeparator.put("title", "-");
        trafficSeparator.put("detail", "");
        this.rows.add(trafficSeparator);
        HashMap syncRow = new HashMap();
        // The title is the section-header string, which makes MenuAdapter draw this row as a
        // header and makes it the only enabled, clickable row.
        syncRow.put("title", sectionHeader);
        syncRow.put("detail", formatLastSync());
        this.rows.add(syncRow);
        this.lastSyncRow = syncRow;
        HashMap syncSeparator = new HashMap();
        syncSeparator.put("title", "-");
        syncSeparator.put("detail", "-");
        this.rows.add(syncSeparator);
        HashMap footerRow = new HashMap();
        footerRow.put("title", "");
        String footerText = resources.getString(Strings.footerText);
        footerRow.put("detail", footerText);
        this.rows.add(footerRow);
        setTitle(TeliodroidApp.getBrandName());
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.adapter = new MenuAdapter(context, this.rows);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
    }

    private String formatLastSync() {
        Resources resources = this.context.getResources();
        // A new Formatter is created on each call, since a Formatter accumulates output and
        // toString returns all of it.
        Formatter formatter = new Formatter();
        String format = resources.getString(Strings.lastSyncFormat);
        long resetTime = this.stats.getResetTime();
        // A reset time of 0 means no reset has been recorded, so the format is filled with the
        // never-synced string instead of a date.
        if (resetTime == 0L) {
            String never = resources.getString(Strings.neverSynced);
            formatter.format(format, never);
            return formatter.toString();
        }
        // SimpleDateFormat with no pattern uses the default pattern and locale.
        String date = new SimpleDateFormat().format(new Date(resetTime));
        formatter.format(format, date);
        return formatter.toString();
    }

    /**
     * Changes the maps in place but does not notify the adapter, so a visible list only redraws
     * after notifyDataSetChanged, as ResetClickListener does.
     */
    final void refreshDetails() {
        // Both counters are byte counts, passed through DurationFormatter before display.
        String sent = DurationFormatter.formatDuration(this.stats.getOutgoingBytes());
        this.sentTimeRow.put("detail", sent);
        String received = DurationFormatter.formatDuration(this.stats.getIncomingBytes());
        this.recvTimeRow.put("detail", received);
        this.lastSyncRow.put("detail", formatLastSync());
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Resources resources = this.context.getResources();
        String sectionHeader = resources.getString(Strings.sectionHeader);
        String title = (String) ((HashMap) this.rows.get(position)).get("title");
        // Only a tap on the section-header row asks for confirmation; taps elsewhere do nothing.
        if (title.equals(sectionHeader)) {
            String resetMessage = resources.getString(Strings.resetMessage);
            String yes = resources.getString(Strings.confirmYes);
            String no = resources.getString(Strings.confirmNo);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // setCancelable(false) keeps the back key from dismissing it, so the user must pick
            // one of the two buttons.
            builder.setMessage(resetMessage).setCancelable(false).setPositiveButton(
                    yes, new ResetClickListener(this)).setNegativeButton(no,
                    new CancelClickListener(this));
            builder.create().show();
        }
    }

    public void show() {
        // Details are refreshed first so the rows show current counters when the dialog appears.
        refreshDetails();
        super.show();
    }
}
