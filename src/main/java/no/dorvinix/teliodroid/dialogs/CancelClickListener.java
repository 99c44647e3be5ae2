/*
 * Handles the negative button of the reset confirmation built in MenuDialog by cancelling that
 * confirmation, leaving the usage counters unchanged.
 */
package no.dorvinix.teliodroid.dialogs;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private MenuDialog owner;

    CancelClickListener(MenuDialog dialog) {
        owner = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
