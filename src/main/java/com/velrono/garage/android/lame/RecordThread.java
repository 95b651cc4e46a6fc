/*
 * Records mono 16-bit microphone PCM and encodes it to MP3 into a file through the native
 * SimpleLame encoder, reporting progress and errors to an optional Handler with the MSG_ codes.
 * start runs this object's run on a new thread held in blinker. The read loop lasts only while
 * blinker is that thread, so stopThread ends it by clearing blinker, interrupting the thread and
 * stopping the recorder. setPause parks the loop on this object's monitor after the current
 * buffer. The handler is read on the recording thread, so set it before start.
 */
package com.velrono.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public class RecordThread extends Thread {
	/**
	 * 最大录音时间
	 */
	public static final int MAX_LENGTH = 60000;
	/** 开始录制 */
	public static final int MSG_REC_STARTED = 0;
	/** 录制结束 */
	public static final int MSG_REC_STOPPED = 1;
	/** 获取缓冲大小错误 */
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	/** 创建文件错误 */
	public static final int MSG_ERROR_CREATE_FILE = 3;
	/** 开始录制错误 */
	public static final int MSG_ERROR_REC_START = 4;
	/** 音频读取错误 */
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	/** 音频编码错误 */
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	/** 文件写入错误 */
	public static final int MSG_ERROR_WRITE_FILE = 7;
	/** 文件关闭错误 */
	public static final int MSG_ERROR_CLOSE_FILE = 8;
	/**
	 * Its obj is the file path. It is sent after the file is closed, even when the loop ended on
	 * an error, and before MSG_REC_STOPPED.
	 */
	public static final int MSG_FINISH = 9;
	private AudioRecord mRecorder;
	private String mFilePath;
	private Handler mHandler;
	private int mSampleRate;
	/**
	 * Volatile because the recording thread reads it without the lock.
	 */
	private volatile boolean isPause;
	long startTime;
	/**
	 * Volatile so the read loop sees the null written by stopThread.
	 */
	private volatile Thread blinker;
	/**
	 * Absolute value of the first sample of the latest non-empty read. The short is promoted to
	 * int first, so -32768 gives 32768.
	 */
	private int amplitude;

	static {
		System.loadLibrary("mp3lame");
	}

	/**
	 * A zero or negative rate throws here. The path is not checked until run opens the file.
	 */
	public RecordThread(String filepath, int sampleRate) {
		if (sampleRate <= 0) {
			throw new InvalidParameterException("Invalid sample rate specified.");
		}
		mFilePath = filepath;
		mSampleRate = sampleRate;
	}

	/**
	 * Does not start this Thread object itself. Instead it wraps it as a Runnable in a new Thread,
	 * so Thread.currentThread() inside run is blinker.
	 */
	public void start() {
		/* 关键是用Thread 传入 this */
		blinker = new Thread(this);
		blinker.start();
		startTime = System.currentTimeMillis();
	}

	/** 关闭线程 */
	public void stopThread() {
		/* 把temp的线程立即赋为null */
		Thread moribund = blinker;
		blinker = null;
		if (null != moribund) {
			moribund.interrupt();
		}
		/* 录制状态 */
		// stop() ends a blocking read at once; the recording thread releases the recorder.
		synchronized (this) {
			if (null != mRecorder && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mRecorder.stop();
			}
		}
	}

	public void run() {
		// This object was built without a Runnable, so Thread.run does nothing here.
		super.run();
		/* 设置优先级 */
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 单声道
		int minBuffer = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);// 计算最小缓冲区
		// A negative size means the rate or format is not supported. This return and the one on a
		// file error do not send MSG_REC_STOPPED.
		if (minBuffer < 0) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
			}
			return;
		}
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
		// Holds sampleRate × 2 shorts, for example 32000 at 16000 Hz, which is two seconds of mono
		// audio per read.
		short[] buffer = new short[mSampleRate * (16 / 8) * 1 * 1];
		// Example: 32000 shorts give 7200 + 32000 × 2 × 1.25 = 87200 bytes.
		byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(new File(mFilePath));
		} catch (FileNotFoundException e) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
			}
			// Released here because the finally block that normally releases the recorder has not
			// been entered yet.
			mRecorder.release();
			return;
		}
		int numChannels = 1; // 输入通道， MONO(单声道) 为 1， STEREO(立体声) 为 2
		int samplingRate = (mSampleRate); // 音频采样率, 采样率越高, mp3音频就越大
		SimpleLame.init(samplingRate, numChannels, samplingRate, 32); // 音质

		try {
			int read = 0, write = 0;
			if (null != mHandler) {
				mHandler.sendEmptyMessage(MSG_REC_STARTED);
			}
			try {
				/* 开始录音 */
				mRecorder.startRecording();
			} catch (IllegalStateException e) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
				}
				try {
					output.close();
				} catch (IOException ignored) {
				}
				// The finally block still closes the encoder and releases the recorder, but
				// MSG_REC_STOPPED is skipped.
				return;
			}
			/* 只有再次为null的时候才停止 */
			while (blinker == Thread.currentThread()) {
				// Blocks until the buffer fills or stopThread stops the recorder. A negative value
				// is an error code.
				read = mRecorder.read(buffer, 0, buffer.length);
				if (read < 0) {
					if (null != mHandler) {
						mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
					}
					break;
				}
				if(read!=0){
					amplitude = Math.abs(buffer[0]);
					// The same mono buffer is passed as both the left and right input.
					write = SimpleLame.encode(buffer, buffer, read, mp3buffer);
					if (write < 0) {
						if (null != mHandler) {
							mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
						}
						break;
					} else if (0 != write) {
						try {
							output.write(mp3buffer, 0, write);
						} catch (IOException e) {
							if (null != mHandler) {
								mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
							}
							break;
						}
					}
				}
				if(isPause){
					synchronized (RecordThread.this) {
						try {
							// isPause is checked again under the lock, so a resume that lands
							// between the two checks does not leave the thread waiting. An
							// interrupt from stopThread wakes it and the loop then sees blinker
							// cleared.
							if (isPause) RecordThread.this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 写出编码器中剩余的数据
			write = SimpleLame.flush(mp3buffer);
			if (write < 0) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
				}
			}
			if (write > 0) {
				try {
					output.write(mp3buffer, 0, write);
				} catch (IOException e) {
					if (null != mHandler) {
						mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
					}
				}
			}
			try {
				output.close();
			} catch (IOException e) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
				}
			}
			if (null != mHandler) {
				//录音结束后  发消息 传文件地址
				Message msg = mHandler.obtainMessage(MSG_FINISH, mFilePath);
				mHandler.sendMessage(msg);
			}
		} finally {
			SimpleLame.close();
			synchronized (this) {
				if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					mRecorder.stop();
				}
				mRecorder.release();
			}
		}

		if (null != mHandler) {
			mHandler.sendEmptyMessage(MSG_REC_STOPPED);
		}
	}

	public int getAmplitude() {
		return amplitude;
	}

	public void setHandle(Handler mHandle) {
		this.mHandler = mHandle;
	}


	/**
	 * A pause takes effect only after the current read finishes. Resuming wakes the loop through
	 * the same monitor it waits on.
	 */
	public void setPause(boolean isPause) {
		this.isPause = isPause;
		if(!this.isPause){
			synchronized (this) {
				notify();
			}
		}
	}
	
	/**
	 * Does nothing if the path is missing or is a directory.
	 */
	public void deleteFile(){
		File file = new File(mFilePath);
		if(file.exists()&&file.isFile()){
			file.delete();
		}
	}
	
	
}
