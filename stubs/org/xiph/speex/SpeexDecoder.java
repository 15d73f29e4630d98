// 替身（stand-in）：代替 javasound-speex 0.9.8（Maven Central 上没有），详见类注释。
package org.xiph.speex;

import java.io.StreamCorruptedException;

/**
 * 替身：代替 javasound-speex 0.9.8（org.xiph.speex，纯 Java 的 Speex）的 SpeexDecoder。
 * Maven Central 上没有这个包，这里只写 com.ixreria.audio.coder.Speex 调用的成员。
 * 它解的是同目录 SpeexEncoder 写的 G.711 μ 律（一个字节一个样本），不是真的 Speex 码流。
 */
public class SpeexDecoder {

	private byte[] processed = new byte[0];
	private int processedSize;

	/**
	 * @param enhanced 替身不用（μ 律没有感知增强）
	 */
	public boolean init(int mode, int sampleRate, int channels, boolean enhanced) {
		return mode >= 0 && mode <= 2 && channels >= 1;
	}

	/**
	 * 解码 len 个字节，结果为小端 16 位 PCM。
	 */
	public void processData(byte[] data, int offset, int len) throws StreamCorruptedException {
		if (data == null || offset < 0 || len < 0 || offset + len > data.length) {
			throw new StreamCorruptedException("bad frame");
		}
		if (processed.length < len * 2) {
			processed = new byte[len * 2];
		}
		for (int i = 0; i < len; i++) {
			int s = decode(data[offset + i]);
			processed[i * 2] = (byte) s;
			processed[i * 2 + 1] = (byte) (s >> 8);
		}
		processedSize = len * 2;
	}

	public int getProcessedDataByteSize() {
		return processedSize;
	}

	/**
	 * 取出解码结果（小端 PCM），返回字节数。
	 */
	public int getProcessedData(byte[] data, int offset) {
		int size = processedSize;
		System.arraycopy(processed, 0, data, offset, size);
		processedSize = 0;
		return size;
	}

	private static int decode(byte b) {
		int u = ~b & 0xff;
		int exp = (u >> 4) & 0x07;
		int s = ((((u & 0x0f) << 3) + 0x84) << exp) - 0x84;
		return (u & 0x80) != 0 ? -s : s;
	}
}
