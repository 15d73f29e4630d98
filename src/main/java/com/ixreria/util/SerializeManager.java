/*
 * Writes and reads whole object graphs with ObjectOutputStream and ObjectInputStream, and reports
 * failure by returning false or null after logging. Callers must cast what readObject returns.
 */
package com.ixreria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用Java序列化把对象存为文件或读回
 */
public class SerializeManager {

	private static final String TAG = "=====SerializeManager=====";

	/**
	 * 写入path，已有的文件被覆盖；成功时返回true
	 */
	public static boolean writeObject(Serializable obj, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Missing parent directories are created first. If that fails, the FileOutputStream
			// below throws and the method returns false.
			file.getParentFile().mkdirs();
		}
		// try-with-resources closes the stream on both success and failure.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeObject " + path + " " + e);
			return false;
		}
	}

	/**
	 * 读回path中的对象，文件不存在或读不出时返回null
	 */
	public static Object readObject(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The object comes back as Object, so the caller casts it to the expected type.
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "readObject " + path + " " + e);
			return null;
		}
	}
}
