/*
 * Reads and writes an audio file made of an 80-byte header followed by a body. For reading, call
 * openFile, then readHeader, then readBody repeatedly until it returns true, then closeFile. For
 * writing, startWriter launches a thread, callers queue chunks with putWriterData and then call
 * setWriting(false). The thread merges all queued chunks, fills the header through the speex
 * header initializer, writes header plus body, and posts a record-complete message to the static
 * handler.
 */
package com.ixreria.audio.writer;

import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioFileProcess {

	private static final String TAG = "=====AudioFileProcess=====";

	/**
	 * Static, so every instance posts its completion to whichever handler was set last.
	 */
	private static Handler handler;

	private List<WriterVO> writerList;
	private WriterThread writerThread;
	private Object writerMutex = new Object();
	private Object readerMutex = new Object();

	private String fileName;
	private volatile boolean isWriting = true;

	/**
	 * Starts empty and grows by copying, so the first merged chunk becomes the whole body.
	 */
	private byte[] body = new byte[0];
	private byte[] header = new byte[80];

	private RandomAccessFile dis = null;

	public AudioFileProcess(String fileName) {
		this.fileName = fileName;
	}

	public static void setHandler(Handler handler) {
		AudioFileProcess.handler = handler;
	}

	public static Handler getHandler() {
		return handler;
	}

	public void openFile() {
		try {
			dis = new RandomAccessFile(new File(fileName), "r");
		} catch (FileNotFoundException e) {
			Log.d(TAG, "open file error=" + e.toString());
		}
	}

	public void closeFile() {
		try {
			if (dis != null) {
				dis.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "close file error=" + e.toString());
		}
	}

	/**
	 * Returns the same shared header array on each call; returns null when the file is not open or
	 * holds fewer than 80 bytes.
	 */
	public byte[] readHeader() {
		if (dis == null) return null;
		try {
			dis.readFully(header, 0, header.length);
			return header;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "read file error=" + e.toString());
		} catch (IOException e) {
			Log.d(TAG, "read file error=" + e.toString());
		}
		return null;
	}

	/**
	 * Returns false after a full read; returns true when the file ends before the buffer fills,
	 * and also after any other logged read error.
	 */
	public boolean readBody(byte[] buffer) {
		boolean isEOF = true;
		try {
			dis.readFully(buffer);
			isEOF = false;
		} catch (EOFException e) {
			isEOF = true;
		} catch (IOException e) {
			Log.d(TAG, "read file error=" + e.toString());
		}
		return isEOF;
	}

	/**
	 * Must run before putWriterData, which adds to the list created here.
	 */
	public void startWriter() {
		writerList = Collections.synchronizedList(new LinkedList<WriterVO>());
		writerThread = new WriterThread();
		writerThread.start();
	}

	public void putWriterData(byte[] body, int size) {
		// Copies only the first size bytes so the caller can reuse its buffer; size 20 from a
		// 160-byte buffer queues 20 bytes.
		byte[] tmp = new byte[size];
		System.arraycopy(body, 0, tmp, 0, size);
		writerList.add(new WriterVO(tmp, size));
	}

	public boolean isWriting() {
		boolean isW;
		synchronized (writerMutex) {
			isW = isWriting;
		}
		return isW;
	}

	public void setWriting(boolean isWriting) {
		synchronized (writerMutex) {
			this.isWriting = isWriting;
			if (isWriting) writerMutex.notify();
		}
	}

	private class WriterThread extends Thread {

		@Override
		public void run() {
			DataOutputStream dos = null;
			try {
				// The loop continues after isWriting turns false until every queued chunk has been
				// merged.
				while (isWriting || writerList.size() > 0) {
					if (writerList.size() > 0) {
						synchronized (writerMutex) {
							WriterVO data = writerList.remove(0);	// 取得数据
							// A 320-byte body plus a 160-byte chunk gives a 480-byte body.
							int curLen = body.length + data.size;	// 从长度上合并数据
							byte[] tmp = new byte[curLen];			// 声明筹备缓冲区
							System.arraycopy(body, 0, tmp, 0, body.length);					// 拷贝原数据
							System.arraycopy(data.body, 0, tmp, body.length, data.size);	// 拷贝收到的数据
							body = tmp;								// 更新合并后的数据
						}
					} else {
						try {
							// Polls every 20 ms while the queue is empty.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							Log.e(TAG, "writer thread sleep error=" + e.toString());
						}
					}
				}

				AudioService.getInstance().getSpeex().speexHeaderInit(header, 8000, 16);
				byte[] data = new byte[header.length + body.length];
				System.arraycopy(header, 0, data, 0, header.length);
				System.arraycopy(body, 0, data, header.length, body.length);

				// Overwrites the file named at construction.
				dos = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(new File(fileName))));
				dos.write(data);
				
			} catch (FileNotFoundException e) {
				Log.e(TAG, "writer thread FileNotFoundException error=" + e.toString());
			} catch (IOException e) {
				Log.e(TAG, "writer thread IOException error=" + e.toString());
			} finally {
				try {
					if (dos != null) dos.close();
					isWriting = false;
				} catch (IOException e) {
					Log.e(TAG, "writer thread close dos error=" + e.toString());
				}
			}
			// The message is posted whether or not the write succeeded, as long as a handler is
			// set.
			if (handler != null) {
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_RECORD);
				Message toHandler = handler.obtainMessage();
				hMsg.setMessageStatus(HandlerMessage.STATUS_RECORD_COMPLETE);
				toHandler.obj = hMsg;
				handler.sendMessage(toHandler);
			}
		}
	}

	private class WriterVO {
		private byte[] body;
		private int size;

		public WriterVO(byte[] body, int size) {
			this.body = body;
			this.size = size;
		}

		public byte[] getBody() {
			return body;
		}

		public int getSize() {
			return size;
		}
	}
}
