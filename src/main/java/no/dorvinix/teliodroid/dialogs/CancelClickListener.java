package no.dorvinix.teliodroid.dialogs;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private MenuDialog owner;

    CancelClickListener(MenuDialog paramMenuDialog) {
        owner = paramMenuDialog;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
    }
}
