/*
 * Fills a grid of gift cells with a name, a formatted price, a picture and a sound marker. The
 * picture is handed to PictureService with both the network and local paths and the target view;
 * getItem returns null and getItemId returns 0 for every position.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.model.GiftVO;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

	private Context mContext;
    private List<GiftVO> list = null;
    int mHeight;

    public GiftGridAdapter(Context c, List<GiftVO> list) {
        mContext = c;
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
        
        if(convertView == null){
        	convertView = View.inflate(mContext, R.layout.gift_grid_item, null);
        }
        GiftVO gvo = list.get(position);
        
        TextView tv_gift_name = (TextView)convertView.findViewById(R.id.tv_gift_name);
        TextView tv_gift_price = (TextView)convertView.findViewById(R.id.tv_gift_price);
        RecyclingImageView iv_gift = (RecyclingImageView)convertView.findViewById(R.id.iv_gift);
        ImageView ivAudio = (ImageView)convertView.findViewById(R.id.iv_gift_sound);
        
        // The sound marker is set both ways because cells are recycled; a gift without audio must
        // hide a marker left by the previous gift.
        if(gvo.hasAudio()){
        	ivAudio.setVisibility(View.VISIBLE);
        }else{
        	ivAudio.setVisibility(View.GONE);
        }
        
        tv_gift_name.setText(gvo.getGname());
        // The price string is prefixed with the "price:" label, so a price string of "10" shows as
        // 价格:10.
        tv_gift_price.setText(String.format("价格:%s", gvo.getGpriceStr()));
        PictureService.downSetPic(gvo.getPicNet(),gvo.getPicPath(),iv_gift, 0, null, null, mContext);
        return convertView;
    }    
}
