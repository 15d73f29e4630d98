/*
 * Fills a list of UserVO rows with age, signature, nickname, a sex icon and a head image scaled to
 * 120 by 120. The list comes either from the two-argument constructor or from setList, and one of
 * them must supply it before the list view asks for a count.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.model.UserVO;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FriendTab1Adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<UserVO> list;
	
	public FriendTab1Adapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public FriendTab1Adapter(List<UserVO> list, Context context) {
		this.list = list;
		this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Only swaps the list reference; the caller must notify the adapter of the change so the view
	 * redraws.
	 */
	public void setList(List<UserVO> pl){
		this.list = pl;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = (null == convertView) ? inflater.inflate(R.layout.attention_item, null) : convertView;
		RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);
		TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		ImageView sex = (ImageView) v.findViewById(R.id.iv_sex_img);
		TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
		TextView tv_age = (TextView) v.findViewById(R.id.tv_age);

		UserVO person = list.get(position);
		tv_age.setText(""+person.getUserInfo().getAge());
		tv_signature.setText(person.getUserInfo().getSign());
		username.setText(person.getUserInfo().getNick());
		
		// Sex value 1 shows the boy icon; any other value, including unset, shows the girl icon.
		if(person.getUserInfo().getSex() == 1){
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		}else{
			sex.setImageResource(R.drawable.tab_icon_girl_2x);
		}

		Bitmap p = person.getUserInfo().getPhoto();		
		// Head is scaled to 120x120. If it comes back null, the head image is cleared so a
		// recycled row does not keep the previous user's image.
		p = PictureService.resizePic(p, 120, 120);
		if(p != null){
			head.setImageBitmap(p);
		}else{
			head.setImageDrawable(null);
		}

		return v;
	}
}
