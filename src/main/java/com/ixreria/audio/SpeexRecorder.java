/*
 * Runs a capture loop on its own worker thread. Each full frame is encoded and handed to a writer,
 * and the loop ends on a stop flag, a read error or a frame cap. The mutex-guarded flags act as a
 * start gate and a stop signal shared with whichever thread calls setRecording. If the recorder
 * cannot be opened, it is released and an error is reported before any writer exists.
 */
package com.ixreria.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.audio.coder.Speex;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

/**
 * 录音：从 AudioRecord 读 8000Hz 16 位单声道 PCM，逐帧用 Speex 编码，交给 AudioFileProcess 写成文件。
 * 在自己的线程里运行（AudioService.startRecord 先启动线程再 setRecording(true)，线程等到这一步才开始），
 * setRecording(false) 或录满 60 秒时结束；文件写完后 AudioFileProcess 通知 TYPE_RECORD 状态 1，
 * 录音设备打不开时这里通知 TYPE_RECORD 状态 2。录音中每 100ms 通知一次 TYPE_AUDIO_POWER（音量）。
 * 通知都发给 AudioFileProcess.getHandler()。
 */
public class SpeexRecorder implements Runnable {

	private static final String TAG = "=====SpeexRecorder=====";
	/** 最长录音秒数 */
	private static final int MAX_SECONDS = 60;
	/** 每隔几帧报一次音量（一帧 20ms） */
	private static final int POWER_FRAMES = 5;

	private final Object mutex = new Object();
	private final String fileName;
	private boolean isRecording;
	/** setRecording 是否调用过，线程在这之前等待 */
	private boolean isSet;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			// Passing false before the thread starts still opens the gate. The thread then opens
			// the recorder, skips the loop at once and closes an empty writer.
			isSet = true;
			mutex.notifyAll();
		}
	}

	private boolean isRecording() {
		synchronized (mutex) {
			return isRecording;
		}
	}

	@Override
	public void run() {
		synchronized (mutex) {
			// The wait is in a loop so that a spurious wakeup cannot pass the gate. If the thread
			// is interrupted here it exits without sending any message.
			while (!isSet) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		AudioService service = AudioService.getInstance();
		AudioRecord record = null;
		try {
			record = service.initRecorder();
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				record.startRecording();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "init recorder error=" + e.toString());
		}
		// Covers both a null recorder left by an exception and a recorder that never reached
		// STATE_INITIALIZED, where startRecording was skipped.
		if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (record != null) {
				record.release();
			}
			send(HandlerMessage.TYPE_RECORD, HandlerMessage.STATUS_RECORD_INIT_ERROR, null);
			return;
		}

		Speex speex = service.getSpeex();
		AudioFileProcess writer = new AudioFileProcess(fileName);
		writer.startWriter();
		int frameSize = speex.getFrameSize();
		short[] pcm = new short[frameSize];
		byte[] encoded = new byte[frameSize * 2];
		// For example, a rate of 8000 with a frameSize of 160 gives 60 * 8000 / 160 = 3000 frames.
		int maxFrames = MAX_SECONDS * AudioService.frequency / frameSize;
		int frames = 0;
		boolean readError = false;
		while (!readError && isRecording() && frames < maxFrames) {
			int got = 0;
			// A single read may return fewer samples than asked for, so reading continues at the
			// next offset until the frame is full.
			while (got < frameSize && isRecording()) {
				int n = record.read(pcm, got, frameSize - got);
				if (n < 0) {
					Log.e(TAG, "read error=" + n);
					readError = true;
					break;
				}
				got += n;
			}
			// 停止时不满一帧的尾巴不要
			if (got < frameSize) {
				break;
			}
			// encoded holds frameSize * 2 bytes, but only the count that encode returns is passed
			// to the writer.
			writer.putWriterData(encoded, speex.encode(pcm, 0, encoded, frameSize));
			frames++;
			// Five frames of 20ms each means a volume report every 100ms.
			if (frames % POWER_FRAMES == 0) {
				send(HandlerMessage.TYPE_AUDIO_POWER, HandlerMessage.STATUS_AUDIO_POWER_CHANGE, power(pcm));
			}
		}
		// stop can throw if the recorder is in the wrong state. Catching it lets release and the
		// writer shutdown still run.
		try {
			record.stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "stop recorder error=" + e.toString());
		}
		record.release();
		writer.setWriting(false);
	}

	/**
	 * 音量：一帧的均方根除以 10，说话时约 100～500
	 */
	private static Integer power(short[] pcm) {
		double sum = 0;
		for (short s : pcm) {
			// s * s is at most 32768 * 32768, which fits in an int, and the sum is kept in a
			// double. A frame of all-1000 samples gives an RMS of 1000 and a power of 100.
			sum += s * s;
		}
		return (int) (Math.sqrt(sum / pcm.length) / 10);
	}

	private static void send(int type, int status, Object obj) {
		// If there is no handler, the message is dropped without any error.
		Handler handler = AudioFileProcess.getHandler();
		if (handler != null) {
			HandlerMessage hMsg = new HandlerMessage(type);
			hMsg.setMessageStatus(status);
			hMsg.setObj(obj);
			Message toHandler = handler.obtainMessage();
			toHandler.obj = hMsg;
			handler.sendMessage(toHandler);
		}
	}
}
