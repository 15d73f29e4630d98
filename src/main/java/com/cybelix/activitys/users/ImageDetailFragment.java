/*
 * One page of an image viewer. newInstance stores the image string in the arguments, and onCreate
 * reads it back. onCreateView inflates the view, and onActivityCreated loads the image through the
 * host's ImageFetcher. The host-dependent work runs only when the host is a
 * PicShowBenifitActivity; in any other host the page stays blank and clicks do nothing.
 * onDestroyView clears the drawable.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisavo.R;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.bitmapfun.util.RecyclingImageView;

/**
 * 图片浏览中的一页：显示一张图片（本地路径或网址），经所在 PicShowBenifitActivity 的 ImageFetcher 载入。
 * 点图片显示/隐藏标题栏。
 */
public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	private String imageUrl;
	private RecyclingImageView imageView;

	/**
	 * Passing the value through the arguments lets the platform restore it when it recreates the
	 * fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (RecyclingImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof PicShowBenifitActivity) {
			final PicShowBenifitActivity activity = (PicShowBenifitActivity) getActivity();
			ImageFetcher fetcher = activity.getImageFetcher();
			if (fetcher != null && imageUrl != null) {
				boolean net = imageUrl.startsWith("http://") || imageUrl.startsWith("https://");
				fetcher.loadImage(net ? imageUrl : null, net ? null : imageUrl, null, imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setTextBar();
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imageView != null) {
			// Drops the drawable together with the view, so this page's image view no longer
			// references the bitmap.
			imageView.setImageDrawable(null);
		}
	}
}
