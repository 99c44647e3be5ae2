/*
 * Captures 16-bit PCM from the microphone into one byte array and reports each filled read to
 * native code through AndroidAudio. init sizes the array, allocates it and returns it. record
 * opens and starts an AudioRecord on its first successful call, then reads one frame block on each
 * call; reset stops and releases the recorder, so the next record opens a new one. destroy clears
 * ready first, so later record calls return false, then resets and drops the buffer. record, reset
 * and setGain synchronize on the instance.
 */
package no.dorvinix.teliodroid.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import no.dorvinix.jni.AndroidAudio;

public class AudioSource  {

	private AudioRecord 	recorder    = null;
	private int				sampleRate;
	private int				bufferSize;
	private int				frameCount;
	private int				channelConfig;
	private boolean			started 	= false;
	private Thread			thread 		= null;
	private byte[] 			buffer	 	= null;
	private long 			nativeHandle;
	private boolean 		ready 		= false;
	
	public AudioSource() {
		
	}	
	
	public void destroy() {
		ready = false;
		reset();		
		buffer = null;
	}
	
	public byte[] init(long handle, int sampleRate, int channels, int frameCount) {
		
		this.nativeHandle = handle;
		this.frameCount = frameCount;
		
		channelConfig = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// The minimum from getMinBufferSize is scaled by 24 and is also passed as the AudioRecord
		// buffer size; a minimum of 640 bytes gives 15360.
		bufferSize *= 3 * 8;		
			
		buffer = new byte[bufferSize];
		this.sampleRate = sampleRate;
		ready = true;
		
		return buffer;
	}
		
	public boolean isReady() {
		return ready;
	}
	
	public boolean record() {
		int readBytes = 0;
    	synchronized (this) {
    		
    		if (!ready) {
    			return false;
    		}

	    	if (recorder == null) {

	    		// Prepare audio source
	    		// ********************
	    		boolean isInitialized = true;
				AudioRecord localRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				if (localRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
	            	Log.e("AudioSource", "Unable to initialize AudioRecord object");
					isInitialized = false;
					localRecorder.release();
				} else {
					localRecorder.startRecording();				
					recorder = localRecorder;
				}
	            if (!isInitialized) return false;
	    	}

			// Reads frameCount * 2 bytes, two bytes per 16-bit sample, so a frameCount of 160
			// requests 320 bytes. The three negative error codes throw below, while a read of 0
			// skips the native call and makes record return false.
			readBytes = recorder.read(buffer, 0, frameCount * 2);
			if (readBytes == AudioRecord.ERROR_INVALID_OPERATION) {
				Log.e("AudioSource", "getBuffer - AudioRecord.ERROR_INVALID_OPERATION");
				throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
			} else if (readBytes == AudioRecord.ERROR_BAD_VALUE) {
				Log.e("AudioSource", "getBuffer - AudioRecord.ERROR_BAD_VALUE");
				throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
			} else if (readBytes == AudioRecord.ERROR) {
				Log.e("AudioSource", "getBuffer - AudioRecord.ERROR");
				throw new IllegalStateException("read() returned AudioRecord.ERROR");
			}
				
			if (readBytes>0) {
				AndroidAudio.record(readBytes, this.nativeHandle);
			}
    	}				
    	
    	return readBytes > 0;
	}
	
	public void reset() {
        synchronized (this) {
        	if (recorder!=null) {
        		recorder.stop();
        		recorder.release();
        		recorder = null;
        	}
        }	
	}
	
	public void setGain(int gain) {		
		        	
		synchronized (this) {
		
			AndroidAudio.setGain(gain, nativeHandle);
        }
    }	
}
