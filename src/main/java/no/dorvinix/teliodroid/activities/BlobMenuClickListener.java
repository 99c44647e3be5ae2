/*
 * Handles the buttons of a dialog opened for one message in a contact conversation: view its blob,
 * delete it, save its blob to the media directory, or send it again. The constructor keeps the
 * list row (view, position, id) and the message, so each click acts on that message. Every path,
 * including the no-network return and an unknown id, dismisses the dialog.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Formatter;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.util.Conversation;

import org.joda.time.DateTime;

final class BlobMenuClickListener implements View.OnClickListener {

  private ContactConversationActivity activity;
  private AdapterView listView;
  private int position;
  private long itemId;
  private Conversation message;
  private Resources resources;
  private Dialog dialog;
  
  BlobMenuClickListener(ContactConversationActivity activity, AdapterView listView, int position, long itemId, Conversation message, Resources resources, Dialog dialog) {
    this.activity = activity;
    this.listView = listView;
    this.position = position;
    this.itemId = itemId;
    this.message = message;
    this.resources = resources;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    if (view.getId() == Ids.viewBlobButton) {
      // Hands the stored row to the activity's list click handler, as if the row itself were
      // tapped; listView must be a ListView or the cast throws.
      activity.onListItemClick((ListView) listView, view, position, itemId);
    } else if (view.getId() == Ids.delete_button) {
      activity.deleteMessage(message);
      activity.refreshConversation();
    } else if (view.getId() == Ids.save_button) {
      String text;
      // A null result picks the blobUnavailable text; otherwise the returned path is put into the
      // blobLocation format string for the toast.
      String mediaSrc = ContactConversationActivity.copyBlobToMediaDir(message);
      if (mediaSrc != null) {
        Formatter formatter = new Formatter();
        formatter.format(resources.getString(Strings.blobLocation), mediaSrc);
        text = formatter.toString();
      } else {
        text = resources.getString(Strings.blobUnavailable);
      }
      Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    } else if (view.getId() == Ids.refresh_button) {
      if (!activity.app.canUseNetwork()) {
        String text = resources.getString(Strings.noNetwork);
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        return;
      }
      activity.showProgressDialog(resources.getString(Strings.sending));
      // The message gets a fresh creation time before it is sent again, and sendMessage gets true
      // here where the send button passes false.
      message.setCreated(new DateTime());
      activity.sendMessage(message, message.getThumbnail(), true);
      activity.setMode(ComposeMode.VIEWING);
    }
    dialog.dismiss();
  }
}
