/*
 * Adapter over a list of GiftCatVO held by reference. Rows reuse convertView and show the category
 * name and an image set by PictureService.downSetPic, so changes made by the caller appear after
 * notifyDataSetChanged.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.model.GiftCatVO;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

/**
 * 礼物分类列表：每行为分类图片和分类名。
 */
public class GiftListAdapter extends BaseAdapter {

	private Context context;
	private List<GiftCatVO> list;

	public GiftListAdapter(Context context, List<GiftCatVO> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so callers must pass a list, even an empty one.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; both child views are looked up again on
		// every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gift_item, null);
		}
		GiftCatVO gc = list.get(position);
		TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
		RecyclingImageView iv_gift = (RecyclingImageView) convertView.findViewById(R.id.iv_gift);
		tv_gift_name.setText(gc.getCname());
		// 本地没有图片时从网络下载到picPath
		PictureService.downSetPic(gc.getPicNet(), gc.getPicPath(), iv_gift, 0, null, null, context);
		return convertView;
	}
}
