package no.dorvinix.teliodroid.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.util.MessageType;

/** Handles the user pressing a button in the attach popup menu. */
final class ContactAttachClickListener implements View.OnClickListener {

    /** The parent activity. */
    private ContactConversationActivity activity;
    
    /** Type of message being attached. */
    private MessageType type;
    
    /** Referenced dialog, to dismiss. */
    private Dialog dialog;
    
    /**
     * Creates a new message attachment listener.
     * The type is the kind of message being sent, not the clicked button.
     * @param parent Parent activity
     * @param t Message type
     * @param d Displaying dialog window
     */
    ContactAttachClickListener(final ContactConversationActivity parent, final MessageType t, final Dialog d) {
        activity = parent;
        type = t;
        dialog = d;         
    }
    
    @Override
    public final void onClick(final View v) {
        int eventCode = v.getId();
        
        // Gallery opens BlobRecorder in gallery mode; capture records new media, except images,
        // which go to the system camera.
        if (eventCode == Ids.pick_button) {           
            Intent i = new Intent(this.activity, BlobRecorder.class);
            
            // Pick existing media instead of recording
            i.putExtra("media-action", MediaKind.GALLERY.ordinal());
            
            // Set the media type and the matching request code
            int requestCode = 0;
            // The request code: gallery video 1, audio 2, image 4.
            // Any other type sends no media-type and code 0.
            switch (type) {
            case VideoMessage:
                i.putExtra("media-type", MediaKind.VIDEO.ordinal());
                requestCode = ContactConversationActivity.VIDEO_ATTACH;
                break;
            case AudioMessage:
                i.putExtra("media-type", MediaKind.AUDIO.ordinal());
                requestCode = ContactConversationActivity.AUDIO_ATTACH;
                break;
            case ImageMessage:
                i.putExtra("media-type", MediaKind.IMAGE.ordinal());
                requestCode = ContactConversationActivity.IMAGE_ATTACH;
                break;
                default:
                    break;
            }
            
            this.activity.startActivityForResult(i, requestCode);
                
        }
        else if (eventCode == Ids.capture_button) {
            PowerManager powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
            switch (type) {
            case VideoMessage:
            {
                Intent i = new Intent(this.activity, BlobRecorder.class);
                i.putExtra("media-type", MediaKind.VIDEO.ordinal());
                // Video gets a new blob path ending in ".mp4"; audio below uses ".3gp".
                i.putExtra("path", ContactConversationActivity.newBlobPath() + ".mp4");
                int requestCode = ContactConversationActivity.VIDEO_ATTACH;
                
                i.putExtra("displayName", activity.contactName);
                // Acquired before the recorder starts; ACQUIRE_CAUSES_WAKEUP turns the screen on,
                // and ON_AFTER_RELEASE keeps it lit briefly after release.
                activity.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Blob recording wake lock");
                activity.wakeLock.acquire();
                this.activity.startActivityForResult(i, requestCode);
            }
                break;
            case AudioMessage:
            {
                Intent i = new Intent(this.activity, BlobRecorder.class);
                i.putExtra("media-type", MediaKind.AUDIO.ordinal());
                i.putExtra("path", ContactConversationActivity.newBlobPath() + ".3gp");
                int requestCode = ContactConversationActivity.AUDIO_ATTACH;
                
                i.putExtra("displayName", activity.contactName);
                activity.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Blob recording wake lock");
                activity.wakeLock.acquire();
                this.activity.startActivityForResult(i, requestCode);
            }
                break;
            case ImageMessage:
            {
                // Images go to the system camera with no path, display name or wake lock, under
                // request code 3 rather than the gallery's 4.
                Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                int requestCode = ContactConversationActivity.PHOTO_ATTACH;
                this.activity.startActivityForResult(i, requestCode);
            }
                break;
                default:
                break;
            }
            
        }
        // Closes the popup for any button, including ids that match neither branch.
        dialog.dismiss();        
    }
}
