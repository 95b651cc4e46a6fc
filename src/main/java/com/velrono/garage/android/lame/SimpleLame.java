package com.velrono.garage.android.lame;

/**
 * JNI bridge to LAME (libmp3lame, loaded by RecordThread as "mp3lame"). One encoder at a time:
 * init, then encode/flush, then close.
 */
public class SimpleLame {

	/**
	 * @param inSampleRate  输入采样率
	 * @param outChannel    声道数
	 * @param outSampleRate 输出采样率
	 * @param outBitrate    比特率(kbps)
	 */
	public native static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate);

	/**
	 * @return 写入 mp3buf 的字节数，出错时小于 0
	 */
	public native static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

	/** 写出编码器中剩余的数据 */
	public native static int flush(byte[] mp3buf);

	public native static void close();
}
