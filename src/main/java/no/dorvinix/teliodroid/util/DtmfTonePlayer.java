package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class DtmfTonePlayer
{
  private static final String TAG = DtmfTonePlayer.class.getName();
  private ToneGenerator toneGenerator;
  /**
   * Read at construction, and it may be null, which the send checks allow for.
   */
  private final TeliodroidApp app = TeliodroidApp.getInstance();
  private final boolean dtmfEnabled;

  public DtmfTonePlayer(boolean dtmfEnabled, boolean earpiece)
  {
    int volume;
    // ToneGenerator volume is on a 0 to 100 scale: 40 when earpiece is set, 80 otherwise.
    if (earpiece)
    {
      volume = 40;
    }
    else
    {
      volume = 80;
    }

    // If creation fails, toneGenerator stays null and tones are skipped, but digits are still
    // sent.
    try
    {
      toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, volume);
    }
    catch (Exception e)
    {
      Log.e(TAG, "Unable to start ToneGenerator, " + e.getMessage());
    }

    this.dtmfEnabled = dtmfEnabled;
  }

  private void playTone(int tone)
  {
    AudioManager am = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
    // Only RINGER_MODE_NORMAL plays, so silent and vibrate modes play no local tone.
    if ((AudioManager.RINGER_MODE_NORMAL == am.getRingerMode()) && (toneGenerator != null))
      toneGenerator.startTone(tone);
  }

  public final char sendDigit(int digit)
  {
    // The digit is a character code: 48-57 give '0'-'9' and TONE_DTMF_0-9, 42 gives '*' with
    // TONE_DTMF_S, 35 gives '#' with TONE_DTMF_P. Any other code plays nothing and still sends
    // char 0.
    char c = 0;
    switch (digit)
    {
    case 48:
      c = '0';
      playTone(ToneGenerator.TONE_DTMF_0);
      break;
    case 49:
      c = '1';
      playTone(ToneGenerator.TONE_DTMF_1);
      break;
    case 50:
      c = '2';
      playTone(ToneGenerator.TONE_DTMF_2);
      break;
    case 51:
      c = '3';
      playTone(ToneGenerator.TONE_DTMF_3);
      break;
    case 52:
      c = '4';
      playTone(ToneGenerator.TONE_DTMF_4);
      break;
    case 53:
      c = '5';
      playTone(ToneGenerator.TONE_DTMF_5);
      break;
    case 54:
      c = '6';
      playTone(ToneGenerator.TONE_DTMF_6);
      break;
    case 55:
      c = '7';
      playTone(ToneGenerator.TONE_DTMF_7);
      break;
    case 56:
      c = '8';
      playTone(ToneGenerator.TONE_DTMF_8);
      break;
    case 57:
      c = '9';
      playTone(ToneGenerator.TONE_DTMF_9);
      break;
    case 42:
      c = '*';
      playTone(ToneGenerator.TONE_DTMF_S);
      break;
    case 35:
      c = '#';
      playTone(ToneGenerator.TONE_DTMF_P);
    }

    // Local tones play whatever dtmfEnabled says; sending also needs a non-null app and baresip
    // instance.
    if ((dtmfEnabled) && (app != null) && (app.getBaresip() != null))
      app.getBaresip().sendDtmfDigit(c);

    return c;
  }

  public final void stop()
  {
    if ((dtmfEnabled) && (app != null) && (app.getBaresip() != null))
    {
      app.getBaresip().sendDtmfDigit('\uffff');
    }

    if (toneGenerator != null)
      toneGenerator.stopTone();
  }
}
