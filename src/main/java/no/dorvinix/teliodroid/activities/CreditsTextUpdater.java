/*
 * Sets the title and subtitle text views of the host's activity to the two strings captured at
 * construction, then hides both progress bars, so the values replace the loading indicators.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.dorvinix.teliodroid.Ids;

final class CreditsTextUpdater implements Runnable {
    private CashPointsUpdater host;
    private String title;
    private String subtitle;

    CreditsTextUpdater(final CashPointsUpdater hostParam, final String titleParam, final String subtitleParam) {
        this.host = hostParam;
        this.title = titleParam;
        this.subtitle = subtitleParam;
    }

    /**
     * Each view is looked up by ID on every run rather than cached in a field.
     */
    public final void run()
    {
        TextView titleView =  (TextView) host.activity.findViewById(Ids.titleText);
        titleView.setText(title);

        TextView subtitleView =  (TextView) host.activity.findViewById(Ids.subtitleText);
        subtitleView.setText(subtitle);

        ProgressBar titleProgress =  (ProgressBar) host.activity.findViewById(Ids.titleProgress);
        titleProgress.setVisibility(View.GONE);

        ProgressBar subtitleProgress =  (ProgressBar) host.activity.findViewById(Ids.subtitleProgress);
        subtitleProgress.setVisibility(View.GONE);
    }
}
