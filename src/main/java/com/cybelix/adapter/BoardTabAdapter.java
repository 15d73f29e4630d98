/*
 * Renders leaderboard rows from a list of UserVO, each showing nick, money total, a sex icon, a
 * currency icon and the round-corner photo. The currency icon follows the static
 * LeaderboardActivity.IS_SEND flag, so every row switches together when that flag changes and the
 * list redraws. setList swaps in a new ranking.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class BoardTabAdapter extends BaseAdapter{
	private List<UserVO> list;
	private Context context;
	private LayoutInflater inflater;
	public BoardTabAdapter(List<UserVO> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public BoardTabAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the reference and notifies no observers, so callers refresh the list view
	 * after calling it.
	 */
	public void setList(List<UserVO> list){
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		if (convertView == null) {
			v = inflater.inflate(R.layout.board_tab_item, null);
		} else {
			v = convertView;
		}
		
		RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);
		TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		ImageView sex = (ImageView)v.findViewById(R.id.iv_sex_img);
		TextView tv_total_money = (TextView)v.findViewById(R.id.tv_total_money);
		ImageView iv_gold_meili = (ImageView)v.findViewById(R.id.iv_gold_meili);

		UserVO person = list.get(position);
		username.setText(person.getUserInfo().getNick());
		tv_total_money.setText(person.getTotal_money());
		// IS_SEND true shows the gold icon and false shows the meili icon, read at bind time for
		// every row.
		if (LeaderboardActivity.IS_SEND) {
			iv_gold_meili.setImageResource(R.drawable.gold);
		} else {
			iv_gold_meili.setImageResource(R.drawable.meili);
		}
		// A sex value of 1 picks the boy icon; every other value picks the girl icon.
		if (person.getUserInfo().getSex() == 1) {
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		} else {
			sex.setImageResource(R.drawable.tab_icon_girl_2x);
		}		
		
		
		// 头像
		person.getUserInfo().getPhotoUrl();
		person.getUserInfo().getPhotoUri();
		// setImageBitmap is called even when the photo is null, so a recycled row never keeps the
		// previous user's head.
		head.setImageBitmap(person.getUserInfo().getRoundCornerPhoto());	
		// Clears the user's updated flag once its row has been bound from current data.
		person.setUpdated(false);
		return v;
	}	
}
