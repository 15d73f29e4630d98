/*
 * Turns face tokens in text into inline images. Each match of the caller's pattern is looked up in
 * FaceXml. A known face's drawable is decoded, scaled to a FACE_SIZE square, cached by resource id
 * in a shared map, and attached as an ImageSpan over the matched range. A second helper hands each
 * GifSpan in a span string the TextView that shows it.
 */
package com.ralrilia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.util.widget.GifSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情文字(如[微笑])换成表情图片
 */
public class ExpressionUtil {

	/** 表情图片的边长(像素)，与输入框中插入的表情一致 */
	public static final int FACE_SIZE = 35;

	/** drawable id -> 缩放好的表情图片 */
	private static final Map<Integer, Bitmap> faceBitmaps = new HashMap<Integer, Bitmap>();

	/**
	 * 返回content的SpannableString，其中匹配zhengze且是表情的部分显示为表情图片
	 */
	public static SpannableString getExpressionString(Context context, String content, String zhengze) {
		SpannableString ss = new SpannableString(content == null ? "" : content);
		// The instance is requested with the context before any getImgId lookup, and its return
		// value is not used.
		FaceXml.getInstance(context);
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(ss);
		while (matcher.find()) {
			int resId = FaceXml.getImgId(matcher.group());
			// A resource id of 0 means the match is not a known face, so that text is left as
			// typed.
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap;
			// The cache is static and shared by every caller, so the lookup and the insert run
			// under one lock and two callers cannot both fill the same entry.
			synchronized (faceBitmaps) {
				bitmap = faceBitmaps.get(resId);
				if (bitmap == null) {
					bitmap = PictureService.resizePic(BitmapFactory.decodeResource(context.getResources(), resId),
							FACE_SIZE, FACE_SIZE);
					faceBitmaps.put(resId, bitmap);
				}
			}
			// If scaling yields no bitmap, the matched text stays plain text.
			if (bitmap != null) {
				ss.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * 让ss中的GIF动画(如猜拳的图标)在textView上播放
	 */
	public static void setGifSpanParentView(TextView textView, SpannableString ss) {
		if (textView == null || ss == null) {
			return;
		}
		for (GifSpan span : ss.getSpans(0, ss.length(), GifSpan.class)) {
			span.setParentView(textView);
		}
	}
}
