/*
 * Feeds a grid of received gifts into all_gift_grid_item cells, where each MyGift pairs a GiftVO
 * with its count. getView labels each cell with name and count and asks the image fetcher held by
 * AllReceiveGiftActivity to load the gift picture into the cell's image view.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.model.GiftVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class AllGiftGridAdapter extends BaseAdapter{

	private Context mContext;
	private List< MyGift > list = null;
	int mHeight = 0;
	
	/**
	 * Holds one grid entry; the count is kept as text and printed as given.
	 */
	public class MyGift{
		private GiftVO gift;
		private String giftCount;
		public GiftVO getGift() {
			return gift;
		}
		public void setGift(GiftVO gift) {
			this.gift = gift;
		}
		public String getGiftCount() {
			return giftCount;
		}
		public void setGiftCount(String giftCount) {
			this.giftCount = giftCount;
		}
	}
	
	public AllGiftGridAdapter( Context context, List<MyGift> list ) {
		mContext = context;
		this.list = list;
		
	}
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {	
		return null;
	}

	@Override
	public long getItemId(int position) {	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.all_gift_grid_item, null);
		}
		MyGift myGift = list.get(position);
		
		TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);

		RecyclingImageView iv_gift = (RecyclingImageView) convertView.findViewById(R.id.iv_gift);

		// A gift named A with count "3" is labelled "A × 3".
		String notice = String.format("%s × %s", myGift.getGift().getGname(), myGift.getGiftCount());

		tv_gift_name.setText(notice);
		
		// Reads the static fetcher directly, so AllReceiveGiftActivity must have set it before the
		// grid is drawn. The gift's picNet and picPath values, PNG format and the cell's image
		// view all go to loadImage.
		AllReceiveGiftActivity.mImageFetcher.loadImage(myGift.getGift().getPicNet(), myGift.getGift().getPicPath(), Bitmap.CompressFormat.PNG, iv_gift);
		return convertView;
	}
}
