/*
 * Loops a bundled raw sound as ringback on the voice call stream through an AsyncPlayer. The
 * playing flag makes a repeated start a no-op, and stop always clears the flag.
 */
package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class RingbackPlayer
{
  private static final String TAG = RingbackPlayer.class.getName();
  private Context context;
  private AsyncPlayer player;
  private Uri ringtoneUri;
  private boolean playing = false;

  public RingbackPlayer(TeliodroidApp app, Context context, int rawId)
  {
    this.context = context;
    String pkgName = app.getResources().getResourcePackageName(rawId);
    // The resource URI is built from the package name and the numeric resource id.
    ringtoneUri = Uri.parse("android.resource://" + pkgName + "/" + rawId);
    player = new AsyncPlayer("ringback");
  }

  public final void start() {
    if ((player != null) && (!playing)) {
      playing = true;
      // Passing true makes the sound loop until stop is called.
      player.play(context, ringtoneUri, true, AudioManager.STREAM_VOICE_CALL);
    }
  }

  public final void stop() {
    if ((player != null) && (playing)) {
      player.stop();
    }
    playing = false;
  }

  public final boolean isPlaying() {
    return playing;
  }
}
