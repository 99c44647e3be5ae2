/*
 * Routes clicks in a conversation's compose area: the send button sends the typed text, and the
 * three attach buttons open an attach dialog for image, audio or video. A send reuses the
 * activity's pendingMessage when one exists; otherwise it builds a new text message from ownNumber
 * to phoneNumber. Either way the text and the current time are set, a progress dialog is shown,
 * sendMessage runs and the mode moves to VIEWING.
 */
package no.dorvinix.teliodroid.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.MessageType;

import org.joda.time.DateTime;

final class ContactSendClickListener implements View.OnClickListener {
  
  private ContactConversationActivity conversationActivity;
  private Resources resources;
  
  ContactSendClickListener(ContactConversationActivity conversationActivity, Resources resources) {
    this.conversationActivity = conversationActivity;
    this.resources = resources;
  }
  
  @Override
  public final void onClick(View v) {
    int id = v.getId();
    if (id == Ids.sendButton) {
      // Rotation is locked to NOSENSOR before anything else, so it does not follow the sensor
      // during the send; the no-network return undoes this.
      conversationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
      if (!conversationActivity.app.canUseNetwork()) {
        String text = resources.getString(Strings.noNetwork);
        Toast.makeText(conversationActivity, text, Toast.LENGTH_SHORT).show();
        // Still editing: rotation follows the sensor again, as in EDITING mode.
        conversationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        return;
      }
      Conversation sendMessage = conversationActivity.pendingMessage;
      // The typed text is stored in savedMessage and then becomes the description of whichever
      // message is sent.
      conversationActivity.savedMessage = conversationActivity.inputText.getText().toString();
      conversationActivity.showProgressDialog(resources.getString(Strings.sending));
      // A pending message keeps its type, account, number and other fields; only its description
      // and creation time are overwritten.
      if (sendMessage != null) {
        sendMessage.setDescription(conversationActivity.savedMessage);
        sendMessage.setCreated(new DateTime());
      } else {
        sendMessage = new Conversation(true);
        sendMessage.setAccount(conversationActivity.ownNumber);
        sendMessage.setNumber(conversationActivity.phoneNumber);
        sendMessage.setType(MessageType.TextMessage);
        sendMessage.setDescription(conversationActivity.savedMessage);
        sendMessage.setCreated(new DateTime());
      }
      // false here, where a resend from the message menu passes true.
      conversationActivity.sendMessage(sendMessage, sendMessage.getThumbnail(), false);
      conversationActivity.setMode(ComposeMode.VIEWING);
    } else if (id == Ids.attach_image_button) {
      conversationActivity.showAttachDialog(MessageType.ImageMessage);
    } else if (id == Ids.attach_audio_button) {
      conversationActivity.showAttachDialog(MessageType.AudioMessage);
    } else if (id == Ids.attach_video_button) {
      conversationActivity.showAttachDialog(MessageType.VideoMessage);
    }
  }
}
