package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.dorvinix.teliodroid.Ids;

/**
 * Fills the title and subtitle and hides both progress bars; it touches views, so it must run on
 * the UI thread.
 */
final class ContactInfoUpdater implements Runnable {
    private CashPointsUpdater host;
    private String title;
    private String subtitle;

    ContactInfoUpdater(final CashPointsUpdater hostParam, final String titleParam, final String subtitleParam) {
        this.host = hostParam;
        this.title = titleParam;
        this.subtitle = subtitleParam;
    }

    public final void run()
    {
        // Each id must exist in the activity's layout, or findViewById returns null and this
        // throws.
        TextView t1 =  (TextView) host.activity.findViewById(Ids.titleText);
        t1.setText(title);

        TextView t2 =  (TextView) host.activity.findViewById(Ids.subtitleText);
        t2.setText(subtitle);

        ProgressBar p1 =  (ProgressBar) host.activity.findViewById(Ids.titleProgress);
        p1.setVisibility(View.GONE);

        ProgressBar p2 =  (ProgressBar) host.activity.findViewById(Ids.subtitleProgress);
        p2.setVisibility(View.GONE);
    }
}
