/*
 * Plays one speex recording on its own thread: the file header sets up the shared decoder and
 * gives the encoded frame size (reserved1), then frames are decoded and written to an AudioTrack
 * until the file ends or playback is switched off. setPlay(true) must come before startPlay,
 * because isPlay starts false and the loop checks it first; if false, it closes quietly without a
 * message. A normal end or playback error sends done, a missing or invalid file sends stop, and
 * setPlay(false) sends nothing.
 */
package com.ixreria.audio;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.audio.coder.Speex;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.io.File;

/**
 * 播放 SpeexRecorder 录的文件：读头取每帧字节数（reserved1），逐帧解码写进 AudioTrack。
 * startPlay 另起线程播放；setPlay(false) 立即停下，不发通知。
 * 放完时向 AudioService.playHandler 发 TYPE_AUDIO_PLAY 状态 1；文件不存在或不是语音文件时发状态 2。
 */
public class SpeexPlayer implements Runnable {

	private static final String TAG = "=====SpeexPlayer=====";

	private final String fileName;
	/** 创建时的播放 Handler，之后再有新的播放也不会串到别的界面 */
	private final Handler handler;
	/**
	 * Volatile so a setPlay from another thread is seen by the playing loop.
	 */
	private volatile boolean isPlay;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
		// The handler is fixed at construction, so messages always go to the screen that started
		// this playback.
		this.handler = AudioService.playHandler;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void startPlay() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		AudioService service = AudioService.getInstance();
		Speex speex = service.getSpeex();
		AudioFileProcess afp = new AudioFileProcess(fileName);
		int frameBytes = 0;
		if (fileName != null && new File(fileName).isFile()) {
			afp.openFile();
			byte[] header = afp.readHeader();
			if (header != null) {
				// The decoder is shared through AudioService, so header setup and reading the
				// frame size happen under its lock.
				synchronized (speex) {
					speex.initSpeexHeader(header, header.length);
					frameBytes = speex.getReserved1();
				}
			}
		}
		// Covers a missing file, an unreadable header and a zero frame size alike.
		if (frameBytes <= 0) {
			Log.e(TAG, "not a voice file[" + fileName + "]");
			afp.closeFile();
			send(HandlerMessage.STATUS_STOP);
			return;
		}

		AudioTrack track = service.initPlayer();
		byte[] frame = new byte[frameBytes];
		short[] pcm = new short[speex.getFrameSize()];
		boolean isEnd = false;
		try {
			track.play();
			while (isPlay) {
				// A true result from readBody ends the loop as end of file.
				if (afp.readBody(frame)) {
					isEnd = true;
					break;
				}
				int n = speex.decode(frame, pcm, frameBytes);
				// A negative decode result is treated like end of file.
				if (n < 0) {
					isEnd = true;
					break;
				}
				track.write(pcm, 0, n);
			}
			if (isEnd) {
				// 流模式下 stop 会把已写入的声音放完
				track.stop();
			} else {
				// Stopped by setPlay(false): pause then flush drops queued audio so sound ends at
				// once.
				track.pause();
				track.flush();
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "play error=" + e.toString());
			// A track error counts as finished, so the done message is still sent.
			isEnd = true;
		} finally {
			// Track and file are released on every path, including errors.
			track.release();
			afp.closeFile();
		}
		if (isEnd) {
			send(HandlerMessage.STATUS_AUDIO_PLAY_DONE);
		}
	}

	private void send(int status) {
		if (handler != null) {
			HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_AUDIO_PLAY);
			hMsg.setMessageStatus(status);
			Message toHandler = handler.obtainMessage();
			toHandler.obj = hMsg;
			handler.sendMessage(toHandler);
		}
	}
}
