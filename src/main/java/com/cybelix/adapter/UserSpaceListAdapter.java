package com.cybelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the news rows of a user space. isPlaying and curAudio are static, so every instance shares
 * one playback state and at most one voice item counts as playing.
 */
public class UserSpaceListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<NewsVO> list;
	private UserVO spaceUser;
	private int column_num=0;
	public static boolean isPlaying=false;
	public static String curAudio=null;
	public UserSpaceListAdapter(Context c){
		this.context=c;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	public UserSpaceListAdapter(List<NewsVO> list,Context c,UserVO spaceUser) {
		super();
		this.list = list;
		this.context=c;
		this.spaceUser=spaceUser;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Resets the shared playback state, so every voice row shows the play icon on its next bind.
	 */
	public static void clearAudioPlayingStatus(){
		curAudio=null;
		isPlaying=false;
	}
	public static void setStartPlayingStatus(String audioUri){
		isPlaying=true;
		curAudio=audioUri;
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
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView = inflater.inflate(R.layout.news_list_item, null);;
		View v=convertView;
		final TextView  tvShow=(TextView) convertView.findViewById(R.id.tv_show);
		tvShow.setVisibility(View.GONE);
		final NewsVO news=list.get(position);
		//set the create time:
		ImageView iv_round=(ImageView) v.findViewById(R.id.iv_round);
		ImageView ivYline=(ImageView) v.findViewById(R.id.iv_yline);
		TextView tv_create_date=(TextView)v.findViewById(R.id.tv_create_date);
		// newsTime needs at least five slash-separated fields. Field 0 is skipped and fields 1 to
		// 4 are shown. A one-digit last field is padded, so 7 shows as 07.
		String[] date=news.getNewsTime().split("/");
		String time= date[1]+"月"+date[2]+"日 "+date[3]+":"+( date[4].length()==1?"0"+date[4]:date[4]);
		tv_create_date.setText(time);
		//set the content:
		final TextView tv_content=(TextView)v.findViewById(R.id.tv_content);
		TextView tv_voice_seconds=(TextView)v.findViewById(R.id.tv_voice_seconds);
		final String content=news.getNewsContent();

		FrameLayout flVoice=(FrameLayout) v.findViewById(R.id.fl_voice);
		final ImageView ivPlay=(ImageView) v.findViewById(R.id.iv_voice_play);
		final ImageView ivPause=(ImageView) v.findViewById(R.id.iv_voice_pause);
		switch(news.getNewsType()){
		case 1:
			flVoice.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_voice_seconds.setVisibility(View.GONE);
			iv_round.setImageResource(R.drawable.sm_round_msg);

			// Matches bracketed tokens such as [abc]. The matched tokens are what ExpressionUtil
			// receives along with the content.
			String zhengze = "\\[[^\\]]+\\]";
			final SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);

			tv_content.setText(spannableString);
			// Text over 130 characters collapses to its first 100 and gets a toggle.
			int length=spannableString.length();
			Log.d("===================", "lines = "+length);
			if(length>130f){
				tvShow.setVisibility(View.VISIBLE);
				tvShow.setText("显示更多");
				// The toggle reads the button's own label to decide the next state, so both label
				// strings must stay identical everywhere they appear.
				tvShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(tvShow.getText().toString().equals("显示更多")){
							tv_content.setText(spannableString);
							tvShow.setText("收起");	
							// The expanded flag is stored on the NewsVO so a recycled row restores
							// it on the next bind.
							news.setShowAll(true);
						}else{
							tv_content.setText(spannableString.subSequence(0, 100));
							tvShow.setText("显示更多");
							news.setShowAll(false);
						}
					}
				});
				if(news.isShowAll()){
					tv_content.setText(spannableString);
					tvShow.setText("收起");	
				}else{
					tv_content.setText(spannableString.subSequence(0, 100));
				}
			}else{
				tv_content.setText(spannableString);	
				tvShow.setVisibility(View.GONE);			
			}
			break;
		case 2:
			tv_content.setVisibility(View.GONE);
			flVoice.setVisibility(View.VISIBLE);
			//voice img
			iv_round.setImageResource(R.drawable.sm_round_voice);
			//set play/pause status
			if(curAudio!=null && curAudio.equals(content)){
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
			}else{
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
			//play
			ivPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is ignored while anything is playing, including audio started from
					// another row.
					if(!isPlaying){
						setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content, UserSpaceActivity.activityHandler);
						ivPlay.setVisibility(View.GONE);
						ivPause.setVisibility(View.VISIBLE);
					}
				}
			});
			//pause
			ivPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops whatever is playing and clears the shared state. Other rows update
					// their icons only when they are rebound.
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
			});
			int sec= AudioService.getInstance().getSeconds(content);
			tv_voice_seconds.setVisibility(View.VISIBLE);
			tv_voice_seconds.setText(sec+"''");
			break;
		default:break;
		}


		//set other info:
		//set comment:
		TextView tv_comment=(TextView) v.findViewById(R.id.tv_comment);
		tv_comment.setText("评论："+news.getCommentCount()+"条");
		LinearLayout ll_image_text=(LinearLayout) v.findViewById(R.id.ll_image_text);
		int picCount=news.getPicUriList().size();
		if(picCount>0){
			// column_num is reset on every bind, so its value never carries over between rows.
			column_num=3;
			// Any picture replaces the round icon set by the type switch.
			iv_round.setImageResource(R.drawable.sm_round_img);
			ll_image_text.setVisibility(View.VISIBLE);
			TextView tv_total_upload_pic=(TextView) v.findViewById(R.id.tv_total_upload_pic);
			tv_total_upload_pic.setText("共上传"+picCount+"张图片");
			GridView gv_upload_pic=(GridView) v.findViewById(R.id.gv_upload_pic);
			android.view.ViewGroup.LayoutParams gv = gv_upload_pic.getLayoutParams();
			gv_upload_pic.setLayoutParams(gv);
			// LayoutParams sizes are raw pixels. The grid is three columns at 305, or exactly four
			// pictures go into a 2x2 grid at 205.
			gv.width = 305;
			gv.height = 305;
			if(picCount==4){
				column_num=2;
				gv.width = 200+5;
				gv.height = 200+5;
			}
			gv_upload_pic.setLayoutParams(gv);
			gv_upload_pic.setNumColumns(column_num);
			gv_upload_pic.setAdapter(new PicGridViewAdapter(context,news.getPicUriList()));
			gv_upload_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					List<String> picUriList=new ArrayList<String>();
					for(PictureVO pic:news.getPicUriList()){
						picUriList.add(pic.getPicUrl());
					}

					// Here position is the tapped grid cell, not the list row. It is sent as the
					// start index into the full URL list.
					Intent intent = new Intent(context, PicShowActivity.class);
					// context need not be an Activity, and starting an activity from a
					// non-Activity context requires a new task.
					intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.pp.picList", (Serializable) picUriList);
					intent.putExtra("com.pp.picIndex", position);
					intent.putExtra("com.pp.isEdit", false);
					context.startActivity(intent);
				}
			});
		}else{
			ll_image_text.setVisibility(View.GONE);
		}

		return v;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);              
	}

	/**
	 * Fills the picture grid of one news row. Each bind fetches the bitmap again, passing 120 to
	 * PictureService.
	 */
	public class PicGridViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<PictureVO> list=null;
		public PicGridViewAdapter(Context c,List<PictureVO> list) {
			mContext = c;
			this.list=list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			if(convertView==null){
				view= View.inflate(mContext, R.layout.friend_circle_pic_grid_item, null);
			}
			RecyclingImageView iv_pic=(RecyclingImageView)view.findViewById(R.id.iv_pic) ;
			Bitmap pic=PictureService.getPicByUri(list.get(position).getPicUrl(), 120);
			if(pic!=null)
				iv_pic.setImageBitmap(pic);
			else
				iv_pic.setImageDrawable(null);
			return view;
		}

	}
}
