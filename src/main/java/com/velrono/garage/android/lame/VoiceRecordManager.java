/*
 * Lazily created singleton around one mono 16-bit microphone AudioRecord. Callers call init, then
 * startVoice, then read repeatedly, then stopVoice. destroyVoice releases the recorder and clears
 * the singleton, so the next getInstance builds a fresh manager. startVoice and read use
 * audioRecord directly, so they need a successful init first.
 */
package com.velrono.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class VoiceRecordManager {

	/**
	 * Starts at 0, so the first init with any nonzero rate builds a recorder. Example: a second
	 * init(16000) returns true without touching the recorder.
	 */
	int sampleRateInHz;
	AudioRecord audioRecord;
	int minBufferSize;
	boolean mIsPlayingVoice = false;

	private static VoiceRecordManager instance;

	public static VoiceRecordManager getInstance() {
		if (instance == null) {
			synchronized (VoiceRecordManager.class) {
				if (instance == null) {
					instance = new VoiceRecordManager();
				}
			}
		}
		return instance;
	}

	private VoiceRecordManager() {
	}

	/**
	 * Nothing is rebuilt when the rate is unchanged. A new AudioRecord with twice the minimum
	 * buffer is made if none exists, the last one failed to initialize or it has another rate,
	 * which is released first.
	 */
	public boolean init(int sampleRateInHz) {
		if (this.sampleRateInHz != sampleRateInHz) {
			this.sampleRateInHz = sampleRateInHz;
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED || audioRecord.getSampleRate() != sampleRateInHz) {
				minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (minBufferSize < 0) {
					return false;
				}
				if (audioRecord != null) {
					audioRecord.release();
				}
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			}
		}
		return true;
	}

	public void startVoice() {
		audioRecord.startRecording();
	}

	public int read(short[] buffer, int maxDataLen) {
		// The read is capped at the buffer length. Example: maxDataLen 4096 with a 1024-short
		// buffer reads at most 1024. The result is a count of shorts or a negative error code.
		int dataLen = audioRecord.read(buffer, 0, Math.min(maxDataLen, buffer.length));
		return dataLen;
	}

	public void stopVoice() {
		// stop is called only on an initialized recorder.
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.stop();
		}
	}

	public void destroyVoice() {
		// The singleton is cleared only when a recorder exists. Without one, the same manager
		// stays in place.
		if (audioRecord != null) {
			audioRecord.release();
			instance = null;
		}
	}
	
	public void pauseVoice(){
	}
}
