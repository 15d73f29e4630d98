/*
 * Fetches HTTP resources through HttpURLConnection, either as text or into a local file.
 * downLoadText reads the response line by line into one string. downLoadFile opens the response
 * stream and hands it to writeFile, which copies the bytes to a path, and downLoadFile closes the
 * stream afterwards. Failures are logged and become an empty or partial string, a null File, or a
 * negative status code rather than exceptions.
 */
package com.cybelix.services;

import com.ixreria.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private static final String TAG = "=====HttpDownloader=====";
	
	/**
	 * 返回String
	 * @param downloadUrl
	 * @return
	 */
	public static String downLoadText(String downloadUrl){
		// Lines are appended without separators, so a body of "a\nb" comes back as "ab"; on any
		// exception the text read so far is returned, possibly empty but never null.
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try{
			URL url = new URL(downloadUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}finally{
			try{
				if(br!=null){
					br.close();
					br=null;
				}
			}catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
		return sb.toString();
	}
	
	/**
	 * 下载文件 成功返回0
	 * -1 写入路径错误 -2 文件未找到 -3 url或文件路径为空
	 * @param netUrl
	 * @param localUrl
	 * @return
	 */
	public static int downLoadFile(String netUrl,String localUrl){
		// Null and empty strings both give -3 before any connection is opened.
		if(netUrl==null||localUrl==null||netUrl.equals("")||localUrl.equals("")){
			return -3;
		}
		Log.d(TAG, "netUrl=[%s] localUrl=[%s]",netUrl,localUrl);
		InputStream is = null;
		try{
			URL url = new URL(netUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
			// writeFile catches its own errors and returns null, so a local write or copy failure
			// gives -1, while an IOException from the URL or connection gives -2.
			if(writeFile(localUrl, is)==null){
				return -1;
			}
		}catch(IOException  e){
			Log.e(TAG, e.toString());
			return -2;
		}finally{
			// Runs on every exit after validation, including the early return of -1, so the stream
			// is closed in each case.
			try{
				if(is!=null){
					is.close();
					is=null;
				}
			}catch (IOException e) {
				Log.e(TAG, e.toString());
				
			}
		}
		return 0;
	}
	
	/**
	 * Copies the stream to filePath in 1024-byte chunks, truncating any existing file, and returns
	 * that File, or null on failure; it closes its own output but leaves closing is to the caller.
	 */
	public static File writeFile(String filePath,InputStream is){
		File file = new File(filePath);
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			while (-1!=(len=is.read(buf))) {
				fos.write(buf,0,len);
			}
			fos.flush();
		}catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
			// A failure partway through may leave a partly written file on disk even though null
			// is returned.
			file = null;
		}catch (IOException e) {
			Log.e(TAG, e.toString());
			file = null;
		}finally{
			try{
				if(fos!=null){
					fos.close();
					fos=null;
				}
			}catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
		return file;
	}
}
