package no.dorvinix.teliodroid.dialogs;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {

  private MenuDialog owner;

  ResetClickListener(MenuDialog paramMenuDialog) {
    owner = paramMenuDialog;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    owner.stats.reset();
    owner.refreshDetails();
    owner.adapter.notifyDataSetChanged();
  }
}
