/*
 * Asks the launcher to add a home-screen shortcut to this app when any button of its dialog is
 * clicked.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;
import android.content.Intent;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.app.TeliodroidApp;

final class ShortcutCreateListener implements DialogInterface.OnClickListener {

  private MainActivity activity;
  private TeliodroidApp app;
  private String shortcutName;
  
  ShortcutCreateListener(MainActivity activity, TeliodroidApp app, String shortcutName) {
    this.activity = activity;
    this.app = app;
    this.shortcutName = shortcutName;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The inner intent is what the shortcut launches: SplashActivity in this app's package, as a
    // MAIN action with the LAUNCHER category.
    Intent shortcut = new Intent();
    shortcut.setClassName(app.getPackageName(), "no.dorvinix.teliodroid.activities.SplashActivity");
    shortcut.setAction(Intent.ACTION_MAIN);
    shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
    
    // The outer broadcast carries that intent, the given name and the app icon; a launcher
    // listening for INSTALL_SHORTCUT builds the shortcut from these extras.
    Intent intent = new Intent();
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app, Drawables.appIcon));
    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    app.sendBroadcast(intent);
  }
}
