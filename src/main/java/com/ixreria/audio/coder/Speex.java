package com.ixreria.audio.coder;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;
import java.util.Arrays;

/**
 * 语音编解码：8000Hz、16 位、单声道的窄带 Speex，编解码交给 org.xiph.speex。
 * 语音文件 = 80 字节的 Speex 头（小端）+ 逐帧的编码数据。头里 reserved1 存每帧编码后的字节数，
 * reserved2 存采样位数；AudioService.getSeconds 和 SpeexPlayer 用 reserved1 切帧、算时长。
 * 编码器、解码器各一个，录音和播放各在自己的线程里调用，所以 encode、decode 都加锁。
 */
public class Speex {

	/** 窄带 */
	private static final int MODE_NB = 0;
	private static final int QUALITY = 4;
	private static final int HEADER_SIZE = 80;
	private static final String HEADER_MAGIC = "Speex   ";
	private static final String HEADER_VERSION = "javasound-speex";

	private SpeexEncoder encoder;
	private SpeexDecoder decoder;
	/** 一帧小端 PCM 的缓冲 */
	private byte[] pcmBytes;
	/** 最近一帧编码后的字节数，写头时存进 reserved1 */
	private int encodedFrameSize;
	/** 最近一次 initSpeexHeader 读到的 reserved1 */
	private int reserved1;

	public void init() {
		encoder = new SpeexEncoder();
		encoder.init(MODE_NB, QUALITY, 8000, 1);
		decoder = new SpeexDecoder();
		decoder.init(MODE_NB, 8000, 1, true);
		pcmBytes = new byte[encoder.getFrameSize() * 2];
	}

	public void close() {
		encoder = null;
		decoder = null;
	}

	/**
	 * 每帧的样本数（窄带为 160，即 20ms）
	 */
	public int getFrameSize() {
		return encoder.getFrameSize();
	}

	/**
	 * 编码一帧：lin 里从 offset 起的 size 个样本，size 应为 getFrameSize()。
	 * 
	 * @return 写进 encoded 的字节数
	 */
	public synchronized int encode(short[] lin, int offset, byte[] encoded, int size) {
		if (pcmBytes.length < size * 2) {
			pcmBytes = new byte[size * 2];
		}
		for (int i = 0; i < size; i++) {
			short s = lin[offset + i];
			pcmBytes[i * 2] = (byte) s;
			pcmBytes[i * 2 + 1] = (byte) (s >> 8);
		}
		encoder.processData(pcmBytes, 0, size * 2);
		encodedFrameSize = encoder.getProcessedData(encoded, 0);
		return encodedFrameSize;
	}

	/**
	 * 解码一帧：encoded 的前 size 个字节。
	 * 
	 * @return 写进 lin 的样本数，数据损坏时为 -1
	 */
	public synchronized int decode(byte[] encoded, short[] lin, int size) {
		try {
			decoder.processData(encoded, 0, size);
		} catch (StreamCorruptedException e) {
			return -1;
		}
		byte[] out = new byte[decoder.getProcessedDataByteSize()];
		int samples = Math.min(decoder.getProcessedData(out, 0) / 2, lin.length);
		for (int i = 0; i < samples; i++) {
			lin[i] = (short) ((out[i * 2] & 0xff) | (out[i * 2 + 1] << 8));
		}
		return samples;
	}

	/**
	 * 按本次录音填写 80 字节的 Speex 头。
	 * 
	 * @param rate 采样率
	 * @param sampleBits 采样位数，存进 reserved2
	 */
	public synchronized void speexHeaderInit(byte[] header, int rate, int sampleBits) {
		int frameSize = getFrameSize();
		Arrays.fill(header, 0, HEADER_SIZE, (byte) 0);
		putString(header, 0, HEADER_MAGIC);
		putString(header, 8, HEADER_VERSION);			// speex_version[20]
		putInt(header, 28, 1);							// speex_version_id
		putInt(header, 32, HEADER_SIZE);				// header_size
		putInt(header, 36, rate);						// rate
		putInt(header, 40, MODE_NB);					// mode
		putInt(header, 44, 4);							// mode_bitstream_version
		putInt(header, 48, 1);							// nb_channels
		putInt(header, 52, encodedFrameSize * 8 * rate / frameSize);	// bitrate
		putInt(header, 56, frameSize);					// frame_size
		putInt(header, 60, 0);							// vbr
		putInt(header, 64, 1);							// frames_per_packet
		putInt(header, 68, 0);							// extra_headers
		putInt(header, 72, encodedFrameSize);			// reserved1：每帧字节数
		putInt(header, 76, sampleBits);					// reserved2：采样位数
	}

	/**
	 * 读入文件头；不是 Speex 头时 reserved1 记为 0。
	 */
	public synchronized void initSpeexHeader(byte[] header, int len) {
		reserved1 = 0;
		if (header == null || len < HEADER_SIZE) {
			return;
		}
		for (int i = 0; i < HEADER_MAGIC.length(); i++) {
			if (header[i] != HEADER_MAGIC.charAt(i)) {
				return;
			}
		}
		reserved1 = getInt(header, 72);
	}

	public synchronized int getReserved1() {
		return reserved1;
	}

	private static void putString(byte[] buf, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			buf[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] buf, int off, int v) {
		buf[off] = (byte) v;
		buf[off + 1] = (byte) (v >> 8);
		buf[off + 2] = (byte) (v >> 16);
		buf[off + 3] = (byte) (v >> 24);
	}

	private static int getInt(byte[] buf, int off) {
		return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16
				| (buf[off + 3] & 0xff) << 24;
	}
}
