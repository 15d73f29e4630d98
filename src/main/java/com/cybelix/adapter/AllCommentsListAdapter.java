/*
 * Binds each CommentVO to an allcomment_list_item row, showing the sender's nick and round photo,
 * a formatted time, a line naming the recipient, and either expression-rendered text or a voice
 * player. Voice rows share static state on AllCommentsActivity: curAudio marks which content is
 * playing, and isPlaying gates new playback. AudioService plays or stops the clip and is given the
 * activity's handler. getView re-sets most fields on each call because rows are recycled through
 * convertView.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.activitys.users.AllCommentsActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.CommentVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.AudioService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class AllCommentsListAdapter extends BaseAdapter {
	private List<CommentVO> list;
	private Context context;
	private LayoutInflater inflater;
	public AllCommentsListAdapter(List<CommentVO> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public AllCommentsListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		final CommentVO comment = list.get(position);
		// Reuse a recycled row when the list offers one; the fields below are overwritten so data
		// from its previous comment does not linger.
		if (convertView == null) {
			v = inflater.inflate(R.layout.allcomment_list_item, null);
		} else {
			v = convertView;
		}
		RecyclingImageView ib_friend_head = (RecyclingImageView) v.findViewById(R.id.ib_friend_head);
		TextView tv_voice_seconds = (TextView)v.findViewById(R.id.tv_voice_seconds);
		TextView tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		TextView tv_create_date = (TextView) v.findViewById(R.id.tv_create_date);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		TextView tv_publish = (TextView) v.findViewById(R.id.tv_publish);
		TextView tv_tosay = (TextView)v.findViewById(R.id.tv_tosay);
		
		UserVO user = new UserVO(true,comment.getSrcName());
		final String content = comment.getCommentContent();
		FrameLayout flVoice = (FrameLayout)v.findViewById(R.id.fl_voice);
		final ImageView ivPlay = (ImageView)v.findViewById(R.id.iv_voice_play);
		final ImageView ivPause = (ImageView)v.findViewById(R.id.iv_voice_pause);
		
		// Type 1 is text and type 2 is voice. Any other type leaves these views' visibility as the
		// recycled row last had it, while name, photo and time are still refreshed.
		switch(comment.getCommentType()) {
		case 1:{
			flVoice.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_voice_seconds.setVisibility(View.GONE);
			// Matches any non-empty bracketed token such as "[abc]". ExpressionUtil receives the
			// text with this pattern and returns the span shown in the row.
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil.getExpressionString(context,
					content, zhengze);
			tv_content.setText(spannableString);
			break;
		}
		case 2:{
			tv_content.setVisibility(View.GONE);
			flVoice.setVisibility(View.VISIBLE);
			// The pause button shows only when this content equals the clip the activity marked as
			// current, so a row scrolled back into view during playback keeps the right button.
			if (AllCommentsActivity.curAudio != null && AllCommentsActivity.curAudio.equals(content)) {
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
			} else {
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
			
			ivPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Nothing starts while any clip is playing; the user must pause first. The
					// content is recorded as current before AudioService starts, so rows rebound
					// during playback see it.
					if (!AllCommentsActivity.isPlaying) {
						AllCommentsActivity.setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content, AllCommentsActivity.activityHandler);
						ivPlay.setVisibility(View.GONE);
						ivPause.setVisibility(View.VISIBLE);
						
					}
				}			
			});
			ivPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops playback and clears the activity's current-clip state, which lets a
					// later play tap on any row start again.
					AudioService.getInstance().stopPlay();
					AllCommentsActivity.clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
			});
			// Duration comes from AudioService for this content; with 12 seconds the label reads
			// 12''.
			int sec = AudioService.getInstance().getSeconds(content);
			tv_voice_seconds.setVisibility(View.VISIBLE);
			tv_voice_seconds.setText(sec+"''");
			break;
		}
		}
		tv_user_name.setText(user.getUserInfo().getNick());
		// Clearing the image when no photo is available keeps a recycled row from showing the
		// previous sender's head.
		Bitmap photo = user.getUserInfo().getRoundCornerPhoto();
		if (photo != null) {
			ib_friend_head.setImageBitmap(photo);
		} else {
			ib_friend_head.setImageDrawable(null);
		}
		// Expects commentTime as at least five slash-separated fields. Index 0 is skipped, and
		// indices 1–4 become month, day, hour and minute, with a one-digit minute padded, so an
		// hour of 9 and a minute of 5 print as 9:05 after the month and day.
		String[] date = comment.getCommentTime().split("/");
		String time = date[1] + "月" + date[2] + "日 " + date[3] + ":" + (date[4].length()==1?"0"+date[4]:date[4]); 
		tv_create_date.setText(time);
		// The recipient's nick is looked up the same way as the sender's and wrapped by
		// Constant.getToSay.
		tv_tosay.setText(Constant.getToSay(new UserVO(true, comment.getDestName()).getUserInfo().getNick()));
		tv_publish.setVisibility(View.GONE);
		return v;
	}

	@SuppressWarnings("unused")
	private void startUserSpace(String name){
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.userspace.name",name);
		context.startActivity(intent);
	}
}
