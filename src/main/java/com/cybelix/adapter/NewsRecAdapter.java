/*
 * Adapts a list of NewsRecVO entries to news_rec_item rows, each showing a head image, the entry's
 * content text and a close icon. Tapping the close icon does not change the list here. Instead it
 * posts a TYPE_REC_DELETE message carrying the row position to the static handler of
 * FriendCircleActivity, which must be set before any tap.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.users.FriendCircleActivity;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class NewsRecAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<NewsRecVO> list;
	
	/**
	 * Holds the caller's list by reference; changes to it appear once the list view refreshes.
	 */
	public NewsRecAdapter(Context context,List<NewsRecVO> list) {
		this.context = context;
		this.list = list;
		inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Inflates a fresh row only when no recycled one is offered; the head, text and listener
		// are all reset on each bind.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.news_rec_item, null);
		}
		final NewsRecVO vo = list.get(position);
		RecyclingImageView ivHead = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
		TextView tvRec = (TextView) convertView.findViewById(R.id.tvRec);
		ImageView ivX = (ImageView) convertView.findViewById(R.id.iv_X);
		// A UserVO is built from the entry's name only to reach its user info for the round-corner
		// photo.
		UserVO user = new UserVO(true, vo.getName());



		// Clearing the image when no photo exists keeps a recycled row from showing the previous
		// entry's head.
		if(user.getUserInfo().getRoundCornerPhoto()!=null){
			ivHead.setImageBitmap(user.getUserInfo().getRoundCornerPhoto());
		}else{
			ivHead.setImageDrawable(null);
		}
		
		
		tvRec.setText(vo.getContent());
		// A new listener replaces the old one on every bind, so the captured position always
		// matches the row being shown.
		ivX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message toHandler = FriendCircleActivity.activityHandler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REC_DELETE);
				hMsg.setMessageStatus(HandlerMessage.STATUS_REC_DELETE_OK);
				// The payload is the row index, not the entry, so the receiver gets a position
				// into the list as it stood when the row was bound.
				hMsg.setObj(position);
				toHandler.obj = hMsg;
				FriendCircleActivity.activityHandler.sendMessage(toHandler);

			}
		});
		
		return convertView;
	}

}
