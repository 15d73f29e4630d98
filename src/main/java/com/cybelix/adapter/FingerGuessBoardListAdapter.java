/*
 * Binds a list of LeaderVO entries to ranking rows. getView inflates a row or reuses a recycled
 * one through the Holder cached in its tag. It then fills the nick, age, title and win/tie/lose
 * counts, picks a sex icon and sets a head picture. The row whose name matches
 * ConnectionService.myInfo().getName() hides its challenge button. Other rows open
 * FingerChooseFistDialogActivity from that button, or UserDetailActivity by tapping the head, each
 * given the row's name.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FingerGuessBoardListAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list is kept by reference; getCount and getView read it live, so the owner's
	 * changes show once notifyDataSetChanged is called.
	 */
	private List<LeaderVO> list;
	public FingerGuessBoardListAdapter(Context context,List<LeaderVO> list)
	{
		this.context=context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The ID is just the position, so it is not stable if the list is reordered or items are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder=null;
		// Only a fresh inflate pays for the findViewById lookups; the Holder stored as the tag
		// lets every recycled row skip them.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.finger_guess_ranking_list_item, null);
			holder=new Holder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_age=(TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_sex=(ImageView) convertView.findViewById(R.id.iv_sex);
			holder.iv_title=(Button) convertView.findViewById(R.id.iv_title);
			holder.ivHead=(RecyclingImageView) convertView.findViewById(R.id.iv_head);
			holder.challenge=(ImageButton) convertView.findViewById(R.id.ib_challenge);
			holder.tv_win=(TextView) convertView.findViewById(R.id.tv_win);
			holder.tv_tie=(TextView) convertView.findViewById(R.id.tv_tie);
			holder.tv_lose=(TextView) convertView.findViewById(R.id.tv_lose);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		final LeaderVO vo=list.get(position);
		holder.tv_name.setText(vo.getNick());
		// Numbers are joined to an empty string because TextView.setText(int) would treat a bare
		// int as a string resource ID.
		holder.tv_age.setText(""+vo.getAge());
		holder.iv_title.setText(vo.getTitle());
		holder.tv_win.setText(""+vo.getWins());
		holder.tv_tie.setText(""+vo.getPeaces());
		holder.tv_lose.setText(""+vo.getLoses());
		// Only sex values 1 and 2 set an icon; any other value makes no call here, so the view
		// keeps its current image.
		switch (vo.getSex()) {
		case 1:
			holder.iv_sex.setImageResource(R.drawable.finger_boy);
			break;
		case 2:
			holder.iv_sex.setImageResource(R.drawable.finger_girl);
			break;
		default:
			break;
		}
		// Both branches set visibility so a recycled row never keeps the previous row's state;
		// vo.getName() must not be null or equals throws.
		if(vo.getName().equals(ConnectionService.myInfo().getName()))
		{
			holder.challenge.setVisibility(View.GONE);
		}else
		{
			holder.challenge.setVisibility(View.VISIBLE);
		}
		// A fresh listener is attached on every bind so that it captures this position's vo rather
		// than the entry a recycled row first showed.
		holder.challenge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,FingerChooseFistDialogActivity.class);
				intent.putExtra("com.peng0.fg.toWho", vo.getName());
				// 告诉系统将要创建的activity要放在新的task里面
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
                  
		//set photo
        final UserVO user = new UserVO(true, vo.getName());
        // A cached round-corner photo is used directly; only when it is null does
        // PictureService.downSetPic load the row's head URL into ivHead.
        Bitmap head = user.getUserInfo().getRoundCornerPhoto();
        if (head != null) {
        	holder.ivHead.setImageBitmap(head);
        } else {
			PictureService.downSetPic(vo.getHead(),
					user.getUserInfo().getPhotoUri(), holder.ivHead, 100,
					null, null, context, 2);
        }
        
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果不是自己，向详情页面跳转
				if(!vo.getName().equals(ConnectionService.myInfo().getName())) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("com.brisavo.name", vo.getName());
					// 告诉系统将要创建的activity要放在新的task里面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	
	private class Holder{
		public  TextView tv_name;
		public TextView tv_age;
		public ImageView iv_sex;
		public Button iv_title;
		public RecyclingImageView ivHead;
		public ImageButton challenge;
		public TextView tv_win;
		public TextView tv_tie;
		public TextView tv_lose;
	}
}
