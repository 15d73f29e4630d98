/*
 * Abstract base for screens that pick a picture. selectPicture offers camera or gallery through
 * PictureService, and onActivityResult routes each request code to one of four abstract callbacks
 * that subclasses implement. currentPic holds the file PictureService returns for a camera shot,
 * and tmpPic is the path a zoom result is read from.
 */
package com.cybelix.activitys.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.cybelix.services.PictureService;

import java.io.File;

public abstract class PictureActivity extends BaseActivity {
	protected File currentPic;
	protected String tmpPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped for every request code, and super is not called for them.
		if (resultCode == RESULT_CANCELED)
			return;
		// 请求获取摄像头
		if (requestCode == PictureService.REQUEST_CAMERA) {
			// Handled before the null-data check, so camera results reach onPhotograph even when
			// the intent is null.
			onPhotograph();
		}
		// The zoom result is exempt because it is read from tmpPic rather than from the intent.
		if (data == null && requestCode != PictureService.REQUEST_ZOOM)
			return;
		// 请求从照片列表获取头像
		if (requestCode == PictureService.REQUEST_GALLERY) {
			onPhotoGallery(data.getData());
		}
		// 读取临时图片
		if (requestCode == PictureService.REQUEST_ZOOM) {
			// tmpPic is not assigned in this class, so a subclass must set it before a zoom
			// request or the result is ignored.
			if (tmpPic == null || tmpPic.equals(""))
				return;
			Bitmap photoBitmap = PictureService.getPicByUri(tmpPic);
			if (photoBitmap == null)
				return;
			onPhotoResoult(photoBitmap);
		}
		if (requestCode == PictureService.REQUEST_FILTER) {
			String path = data.getStringExtra("com.cybelix.filter.save");
			if (path == null || path.equals(""))
				return;
			onPhotoFilter(path);
		}
		// Reached only when no branch above returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void onPhotograph();

	protected abstract void onPhotoGallery(Uri uri);

	protected abstract void onPhotoResoult(Bitmap photoBitmap);

	protected abstract void onPhotoFilter(String path);

	protected void selectPicture(String title) {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle(title);
		aBuilder.setItems(new String[] { "拍照", "从相册中选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the item order: 0 is the camera, 1 is the gallery.
						switch (which) {
						case 0:
							currentPic = PictureService
									.getPhotoFromCamera(PictureActivity.this);
							break;
						case 1:
							PictureService
									.getPhotoFromNative(PictureActivity.this);
							break;
						}
					}
				});
		aBuilder.create().show();
	}
}
