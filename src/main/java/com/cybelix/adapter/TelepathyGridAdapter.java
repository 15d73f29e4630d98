/*
 * Binds users to grid cells owned by a TelepathyActivity, showing one of three panels chosen by
 * each user's telepathy status. The check-info button opens the user's detail screen. The next
 * button posts a TYPE_TELEPATHY HandlerMessage with status 1 to the activity's myHandler, which
 * decides what happens next. getItem and getItemId return constants, so only getCount and getView
 * read the list.
 */
package com.cybelix.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.telepathy.TelepathyActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class TelepathyGridAdapter extends BaseAdapter {
	private List<UserVO> list = null;
	/**
	 * Typed as TelepathyActivity rather than Context because the next button needs its myHandler
	 * field.
	 */
	private TelepathyActivity mContext;
	
	
	public TelepathyGridAdapter(TelepathyActivity mContext, List<UserVO> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size(); 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			 view = View.inflate(mContext, R.layout.telepathy_grid_item, null);
		} else {
			view = convertView;
		}
		
		RecyclingImageView iv_tele_head = (RecyclingImageView) view.findViewById(R.id.iv_tele_head);
		LinearLayout ll_guess_wrong = (LinearLayout) view.findViewById(R.id.ll_guess_wrong);
		FrameLayout ll_guess_right = (FrameLayout) view.findViewById(R.id.ll_guess_right);
		final ImageView tv_check_info = (ImageView) view.findViewById(R.id.tv_check_info);
		Button tv_next = (Button) view.findViewById(R.id.tv_next);
		// Final so the check-info listener opens this cell's user.
		final UserVO user = list.get(position);
		
		tv_check_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.brisavo.name", user.getName());
				mContext.startActivity(intent);
			}
		});

		
		/**
		 * 点击下一位方法
		 */
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// obtainMessage ties the Message to myHandler, and obj carries the HandlerMessage.
				// The message holds no user or position, so every cell's next button sends the
				// same status-1 request.
				Message toHandler = mContext.myHandler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_TELEPATHY);
				hMsg.setMessageStatus(1);
				toHandler.obj = hMsg;
				mContext.myHandler.sendMessage(toHandler);
			}
		});
		
		// Status 1 shows the photo, 2 the wrong-guess panel and 3 the right-guess panel. Any other
		// value leaves the visibilities as a reused view last had them.
		switch (user.getUserInfo().getTelepathyStatus()) {
		case 1:
			iv_tele_head.setVisibility(View.VISIBLE);
			ll_guess_wrong.setVisibility(View.GONE);
			ll_guess_right.setVisibility(View.GONE);
			iv_tele_head.setImageBitmap(user.getUserInfo().getPhoto());
			break;
		case 2:
			iv_tele_head.setVisibility(View.GONE);
			ll_guess_wrong.setVisibility(View.VISIBLE);
			ll_guess_right.setVisibility(View.GONE);
			break;
		case 3:
			iv_tele_head.setVisibility(View.GONE);
			ll_guess_wrong.setVisibility(View.GONE);
			ll_guess_right.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		
		// The photo is set whatever the status, so a hidden head view still holds the current
		// user's photo when a later status change shows it.
		iv_tele_head.setImageBitmap(user.getUserInfo().getPhoto());
		return view;
	}

}
