/*
 * Carries out a confirmed reset from MenuDialog: it clears the usage counters, rebuilds the row
 * details from them, then tells the adapter to redraw.
 */
package no.dorvinix.teliodroid.dialogs;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {

  private MenuDialog owner;

  ResetClickListener(MenuDialog dialog) {
    owner = dialog;
  }

  public final void onClick(DialogInterface dialog, int which) {
    owner.stats.reset();
    owner.refreshDetails();
    owner.adapter.notifyDataSetChanged();
  }
}
