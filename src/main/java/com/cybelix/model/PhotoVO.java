/*
 * Holds a downloaded avatar bitmap together with its local file path; both are fixed at
 * construction and have no setters.
 */
package com.cybelix.model;

import android.graphics.Bitmap;

/**
 * 下载后的头像及其本地文件路径
 */
public class PhotoVO {

	private Bitmap photo;
	private String photoUri;

	public PhotoVO(Bitmap photo, String photoUri) {
		this.photo = photo;
		this.photoUri = photoUri;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
