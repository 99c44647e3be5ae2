/*
 * Plays 16-bit PCM from one shared byte array through an AudioTrack on the voice-call stream,
 * calling AndroidAudio.playback for the native handle on each step. init records the format, sizes
 * the array at four times the track's minimum buffer size and returns it. playback creates and
 * starts the track lazily, and reset stops and releases it so the next playback makes a new one.
 */
package no.dorvinix.teliodroid.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import no.dorvinix.jni.AndroidAudio;

public class AudioThread  {

	private static final String TAG = AudioThread.class.getName();
	
	private AudioTrack 		track       = null;
	private int				sampleRate;
	private int				bufferSize;
	private int				frameCount;
	private byte[] 			buffer	 	= null;
	private long 			nativeHandle = 0;
	private boolean 		ready = false;
	private int 			channelConfig;
	
	public AudioThread() {
		
	}

	public void destroy() {
		ready = false;
		reset();		
		buffer = null;		
	}

	public byte[] init(long handle, int sampleRate, int channels, int frameCount) {
		
		this.nativeHandle = handle;
		this.frameCount = frameCount;
		this.sampleRate = sampleRate;		
		this.channelConfig = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;		
		bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

		bufferSize *= 4;

		buffer = new byte[bufferSize];
		
		this.ready = true;
		
		return buffer;
	}
	
	public void setVolume(float value){
        synchronized (this) {
			AndroidAudio.setVolume(value, nativeHandle);
		}
	}
	
	public boolean isReady() {
		return ready;
	}
		
	public boolean playback() {
     	synchronized (this) {			

			if (!ready) {
				return false;
			}

 			// The native call runs on every ready call, but the call that creates the track writes
 			// nothing; only later calls write frameCount * 2 bytes. The method returns true
 			// whenever ready, whatever the write does.
 			AndroidAudio.playback(nativeHandle);

			if (track == null) {

	 			if (ready) {
					track = new AudioTrack (AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
					track.play();
				}
			} else {
				
				track.write(buffer, 0, frameCount*2);													
			}


        }			
		return true;		
	}

	public void reset() {
        synchronized (this) { 
        	if (track!=null) {
        		track.stop();
        		track.release();
        		track = null;
        	}
        }	
	}
	

}
