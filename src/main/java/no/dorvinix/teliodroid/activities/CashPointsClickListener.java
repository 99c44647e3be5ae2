/*
 * Click listener on the cash points screen that opens WebPaymentActivity for a result.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Intent;
import android.view.View;

final class CashPointsClickListener implements View.OnClickListener {
    private SkyCallCashPointsActivity activity;

    CashPointsClickListener(SkyCallCashPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, no.dorvinix.teliodroid.activities.WebPaymentActivity.class);
        // Request code 8 comes back in the activity's onActivityResult, where it tells this result
        // apart from others.
        activity.startActivityForResult(intent, 8);
    }
}
