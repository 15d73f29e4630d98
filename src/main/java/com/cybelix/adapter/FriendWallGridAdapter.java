/*
 * Fills a grid of user cells, each showing a round head image and a nickname. A null entry in the
 * list renders as a blank cell, so a caller can pad the grid with nulls; getItem returns null and
 * getItemId returns 0 for every position.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.model.UserVO;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FriendWallGridAdapter extends BaseAdapter {
	private Context mContext;
    private List<UserVO> list = null;
    int mHeight;

    public FriendWallGridAdapter(Context c, List<UserVO> list) {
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
        	convertView = View.inflate(mContext, R.layout.friend_wall_grid_item, null);
        }
        // Entries may be null, and the branch below turns a null entry into an empty cell.
        UserVO user = list.get(position);
        
        RecyclingImageView iv_head = (RecyclingImageView) convertView.findViewById(R.id.iv_head);
    	TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
    	RelativeLayout rl_head_img = (RelativeLayout) convertView.findViewById(R.id.rl_head_img);
    	
        // Clears the image, frame background and name left by a recycled cell; marking the cell
        // clickable makes it take the touch itself, so the grid's item click does not fire for
        // blank cells.
        if(user == null){
        	LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item);
            
        	iv_head.setImageBitmap(null);
            rl_head_img.setBackgroundDrawable(null);
            tv_user_name.setText("");
            
            convertView.setClickable(true);
        	            
        }else{

	        tv_user_name.setText(user.getUserInfo().getNick());
	        
	        // Round head at size 120 in its frame; without a picture the frame shows the placeholder.
	        Bitmap head = PictureService.getRoundPicByUri(user.getUserInfo().getPhotoUri(), 120);
	        iv_head.setImageBitmap(head);
	        rl_head_img.setBackgroundResource(head != null ? R.drawable.sm_space_head_bg : R.color.head_placeholder);
	        // Real user cells are not clickable themselves, so taps reach the grid's item click
	        // listener.
	        convertView.setClickable(false);
		}

        return convertView;
    }    
}
