/*
 * Holds a lazily created singleton that owns one shared Speex codec, starts and stops Speex
 * recording and playback of files, and converts between audio files and byte arrays. The
 * constructor initializes the codec once, destoryService closes it, and getSeconds feeds it a file
 * header to estimate a duration. Recording and playback each keep one current recorder or player,
 * replaced on every start and dropped on stop. The AudioTrack and AudioRecord factories fix 8000
 * Hz mono 16-bit PCM.
 */
package com.cybelix.services;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.cybelix.activitys.base.BaseHandler;
import com.ixreria.audio.SpeexPlayer;
import com.ixreria.audio.SpeexRecorder;
import com.ixreria.audio.coder.Speex;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioService {
	private static final String TAG = "=====AudioService=====";
	private SpeexPlayer speexPlayer;
	private SpeexRecorder speexRecorder;
	/**
	 * Static and overwritten by each startPlay, so only the handler passed to the most recent
	 * playback is held here.
	 */
	public static BaseHandler playHandler;
	private static Speex speex;
	private static AudioService instance;
	
	public static final int SPEEX_HEADER_TYPE_DEFAULT = 1;
	
	public static final int frequency = 8000;
	public static final int inChannel = AudioFormat.CHANNEL_IN_MONO;
	public static final int outChannel = AudioFormat.CHANNEL_OUT_MONO;
	public static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	
	public AudioTrack initPlayer() {
		int minBufSize = android.media.AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		AudioTrack dst = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufSize, AudioTrack.MODE_STREAM);

		dst.setStereoVolume(1.0f, 1.0f);

		return dst;
	}
	
	public AudioRecord initRecorder() {
		int minBufSize = android.media.AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
				8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				minBufSize);
		return record;
	}
	
	private AudioService() {
		speex = new Speex();
		speex.init();
	}

	public static AudioService getInstance() {
		if (instance == null) {
			instance = new AudioService();
		}
		return instance;
	}

	public void startRecord(String fileUrl) {
		speexRecorder = new SpeexRecorder(fileUrl);
		Thread th = new Thread(speexRecorder);
		th.start();
		// The recorder thread is started before the recording flag is set to true; stopRecord
		// clears the same flag on this recorder.
		speexRecorder.setRecording(true);
	}

	public void stopRecord() {
		if (speexRecorder != null) {
			speexRecorder.setRecording(false);
		}
		speexRecorder = null;
	}

	public void startPlay(String fileUrl, BaseHandler handler) {
		playHandler = handler;
		speexPlayer = new SpeexPlayer(fileUrl);
		speexPlayer.setPlay(true);
		speexPlayer.startPlay();
	}

	public void stopPlay() {
		if (speexPlayer != null) {
			speexPlayer.setPlay(false);
		}
		speexPlayer = null;
	}

	public void destoryService() {
		if (speex != null) {
			speex.close();
		}
	}

	public Speex getSpeex() {
		return speex;
	}
	
	public static void bytes2audioFile(byte[] bytes, String uri) {
		DataOutputStream os = null;
		try {
			File file = new File(uri);
			// An existing file is deleted and recreated, so the write replaces any previous
			// content; failures are only logged and never reach the caller.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			os = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			os.write(bytes);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "bytes2audioFile = " + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "bytes2audioFile = " + e.toString());
		} finally {
			if (os != null) {
				try{
					os.close();
				} catch(IOException e) {
					Log.e(TAG, "bytes2picFile close file = " + e.toString());
				}
			}
		}
	}
	
	public static byte[] audioUri2bytes(String uri) {
		byte[] bytes = null;
		// A null or empty uri, a missing file or an IO error all give null; a readable file gives
		// an array sized from its length at the moment of the call.
		if(uri != null && !uri.equals("")) {
			try {
				File file = new File(uri);
				if(!file.exists()) {
					Log.e(TAG, "audio not exist[" + file + "]");
				} else {
					int size = (int) file.length();
					bytes = new byte[size];
					DataInputStream dis = new DataInputStream(new BufferedInputStream(
						     new FileInputStream(file)));
					int count = 0;
					// read may return fewer bytes than asked, so the loop resumes at count; if the
					// stream ends early, the rest of the array stays zero-filled.
					while (count < size) {
						int read  = dis.read(bytes, count, size - count);
						if(read == -1) {
							break;
						} else {
							count += read;
						}
					}
					dis.close();
				}
			} catch(FileNotFoundException e) {
				Log.e(TAG, e.toString());
				bytes = null;
			} catch(IOException e) {
				Log.e(TAG, e.toString());
				bytes = null;
			}
		}
		return bytes;
	}
	
	/**
	 * Estimates a Speex file's length in whole seconds, clamped to 1..60 for a readable file, and
	 * returns 0 when the file is missing, its header is null or the reserved frame size is 0.
	 */
	public int getSeconds(String uri) {
		int seconds = 0;
		byte[] bytes = AudioService.audioUri2bytes(uri);
        if (bytes != null) {
        	int byteLen;
        	AudioFileProcess afp = new AudioFileProcess(uri);
    		afp.openFile();
    		byte[] header_bytes = afp.readHeader();
    		if(header_bytes == null) {
    			afp.closeFile();
    			return seconds;
    		} else {
    			// The header is handed to the shared codec before its frame sizes are read below,
    			// so this order must be kept.
    			speex.initSpeexHeader(header_bytes, header_bytes.length);
    			byteLen = bytes.length - header_bytes.length;
    		}
        	
        	int rate = AudioService.frequency;
        	int outputFrameSize = speex.getReserved1();
    		// A zero here would divide by zero in the next step, so the method returns 0 instead.
    		if(outputFrameSize == 0) {
    			afp.closeFile();
    			return seconds;
    		}
    		// how many frames can speex general
    		int framesEachTime = speex.getFrameSize() / outputFrameSize;
    		// Example: 1000 bytes after the header, a frame size of 160 and a reserved size of 20
    		// give 8 frames each time, so byteLen becomes 8000 and the result is 1 second; the
    		// division is integer, so 150 over 20 gives 7.
    		byteLen = byteLen * framesEachTime;
        	// This is float division, so 12,000 / 8,000 yields 1.5,
        	// and ceil gives 2.
        	float t = (float) byteLen / rate;
        	afp.closeFile();
        	
        	seconds = (int)Math.ceil(t);
        	// A readable file that rounds to 0 is reported as 1 second, and anything longer than
        	// 60 is capped at 60.
        	if(seconds == 0) {
            	seconds = 1;
            }
        	if(seconds > 60) {
        		seconds = 60;
        	}
        }
        return seconds;
	}
}
