/*
 * Builds a settings screen at runtime: three preference rows with checkboxes, separated by divider
 * rows, plus a row with a button when the app reports an unverified number. Each checkbox takes
 * its starting value from the shared PreferenceStore. Through AppSettingsCheckListener it writes
 * changes back via onSettingChanged, using the same row index. A RESULT_OK for request code 4
 * restarts the screen so onCreate rebuilds every row.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.PreferenceStore;

public class AppSettingsActivity extends Activity {

    /**
     * Shared application preferences; assigned in onCreate before any row is added, because
     * addSettingRow reads it.
     */
    PreferenceStore settings;

    // Hmm.. can I get rid of this, and do it some other way?
    int logoTapCount = 0;
    /**
     * Set in onCreate before the first row is added; both row helpers inflate with it.
     */
    private LayoutInflater inflater;

    private void addSeparator(LinearLayout table) {

        View row;

        // Inflating with a null parent drops the layout's own root layout params, so the table
        // gives the separator its default ones when it is added.
        row = inflater.inflate(Layouts.settings_separator, null);
        table.addView(row);
    }

    /**
     * The index ix ties a row to one preference: 1 native dialer integration, 2 error report
     * sending, 3 use of 3G. onSettingChanged uses the same numbering, so both switches must change
     * together; any other index shows an unchecked box whose changes are not stored.
     */
    private void addSettingRow(LinearLayout table, String name, String description, int ix) {

        boolean value;
        View row = inflater.inflate(Layouts.settings_row, null);

        ((TextView)row.findViewById(Ids.setting_name)).setText(name);
        ((TextView)row.findViewById(Ids.setting_description)).setText(description);

        CheckBox box = (CheckBox)row.findViewById(Ids.setting_checkbox);

        switch(ix) {
        case 1:
            value = settings.isNativeDialerIntegration();
            break;

        case 2:
            value = settings.isErrorReportSending();
            break;

        case 3:
            value = settings.isUse3g();
            break;

        default:
            value = false;
            break;
        }
        // The box is checked before the listener is attached, so setting the starting value does
        // not call onSettingChanged.
        box.setChecked(value);
        box.setOnCheckedChangeListener(new AppSettingsCheckListener(this, ix));
        table.addView(row);
    }

    // Stores a toggled setting; called from the row's check listener
    void onSettingChanged(int ix, boolean value) {
        Resources res = getResources();

        // Indices match addSettingRow; index 2 also shows a short toast on every change, whether
        // the box was checked or cleared, before storing the value.
        switch(ix) {
        case 1:
            settings.setNativeDialerIntegration(value);
            break;

        case 2:
            Toast.makeText(this, res.getString(Strings.setting_error_report_toast), Toast.LENGTH_SHORT).show();
            settings.setErrorReportSending(value);
            break;

        case 3:
            settings.setUse3g(value);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        switch(requestCode) {

        // Restarting with the same Intent runs onCreate again, so every row is rebuilt from the
        // current preferences and verification state; finish comes first so the old instance does
        // not stay behind the new one.
        case 4:
            if(result == RESULT_OK)
            {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        LinearLayout table;
        View row;

        super.onCreate(bundle);
        // Must come before setContentView, or the platform rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(Layouts.app_settings);

        settings = TeliodroidApp.getInstance().getPreferences();
        TeliodroidApp app = TeliodroidApp.getInstance();

        Resources res = getResources();
        table = (LinearLayout)findViewById(Ids.settings_table);
        inflater = LayoutInflater.from(this);

        addSettingRow(table,
                res.getString(Strings.setting_dialer_name),
                res.getString(Strings.setting_dialer_description),
                1);
        addSeparator(table);

        addSettingRow(table,
                res.getString(Strings.setting_error_report_name),
                res.getString(Strings.setting_error_report_description),
                2);
        addSeparator(table);

        addSettingRow(table,
                res.getString(Strings.setting_3g_name),
                res.getString(Strings.setting_3g_description),
                3);

        // The web row appears only for an unverified number. It reuses the settings row layout with
        // the checkbox hidden and a button shown, so it stores no preference.
        if(app.isVerified() == false) {
            addSeparator(table);

            String name =  res.getString(Strings.setting_web_name);
            String desc =  res.getString(Strings.setting_web_description);
            String button =  res.getString(Strings.setting_web_button);

            row = inflater.inflate(Layouts.settings_row, null);
            ((TextView)row.findViewById(Ids.setting_name)).setText(name);
            ((TextView)row.findViewById(Ids.setting_description)).setText(desc);

            CheckBox box = (CheckBox)row.findViewById(Ids.setting_checkbox);
            box.setVisibility(View.GONE);

            Button btn = (Button)row.findViewById(Ids.setting_button);
            btn.setVisibility(View.VISIBLE);
            btn.setText(button);

            btn.setOnClickListener(new AppSettingsWebClickListener(this));
            table.addView(row);
        }

        // FILL_PARENT in both directions makes the window take the full size of its parent.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        ImageView logo = (ImageView)findViewById(Ids.logo);
        logo.setOnClickListener(new EasterEggClickListener(this));

    }
}
