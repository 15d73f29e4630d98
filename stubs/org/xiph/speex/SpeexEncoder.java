// 替身（stand-in）：代替 javasound-speex 0.9.8（Maven Central 上没有），详见类注释。
package org.xiph.speex;

/**
 * 替身：代替 javasound-speex 0.9.8（org.xiph.speex，纯 Java 的 Speex）的 SpeexEncoder。
 * Maven Central 上没有这个包，这里只写 com.ixreria.audio.coder.Speex 调用的成员。
 * 它不做 Speex（CELP）压缩：每帧的 16 位样本按 G.711 μ 律各编成一个字节，
 * 解码见同目录的 SpeexDecoder。换上真包时删掉这两个文件即可。
 */
public class SpeexEncoder {

	/** 每帧每声道的样本数：窄带 160，宽带 320，超宽带 640 */
	private int frameSize;
	private byte[] processed = new byte[0];
	private int processedSize;

	/**
	 * @param mode 0 窄带，1 宽带，2 超宽带
	 * @param quality 替身不用（μ 律没有质量档）
	 */
	public boolean init(int mode, int quality, int sampleRate, int channels) {
		if (mode < 0 || mode > 2 || channels < 1) {
			return false;
		}
		frameSize = 160 << mode;
		return true;
	}

	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * 编码 len 个字节的小端 16 位 PCM。
	 */
	public boolean processData(byte[] data, int offset, int len) {
		int samples = len / 2;
		if (processed.length < samples) {
			processed = new byte[samples];
		}
		for (int i = 0; i < samples; i++) {
			int p = offset + i * 2;
			short s = (short) ((data[p] & 0xff) | (data[p + 1] << 8));
			processed[i] = encode(s);
		}
		processedSize = samples;
		return true;
	}

	public int getProcessedDataByteSize() {
		return processedSize;
	}

	/**
	 * 取出编码结果，返回字节数。
	 */
	public int getProcessedData(byte[] data, int offset) {
		int size = processedSize;
		System.arraycopy(processed, 0, data, offset, size);
		processedSize = 0;
		return size;
	}

	/** μ 律：符号位 + 3 位段号 + 4 位段内值，按位取反存放 */
	private static byte encode(short sample) {
		int s = sample;
		int sign = 0;
		if (s < 0) {
			sign = 0x80;
			s = -s;
		}
		if (s > 32635) {
			s = 32635;
		}
		s += 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
			exp--;
		}
		int mant = (s >> (exp + 3)) & 0x0f;
		return (byte) ~(sign | (exp << 4) | mant);
	}
}
