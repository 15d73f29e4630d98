/*
 * Builds each row of a news feed list from a NewsVO: the poster's head image and nickname, a
 * shortened posting time, then either emoji-processed text (type 1) or a voice clip player (type
 * 2), and an optional grid of pictures. Tapping the head or name opens the poster's user space,
 * and tapping a picture opens the picture viewer at that index. Voice playback state lives in two
 * static fields shared by every row and every adapter instance, so only one clip is treated as
 * playing at a time. The nested PicGridViewAdapter fills the picture grid inside each row.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.cybelix.activitys.users.FriendCircleActivity;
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

public class FriendCircleListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NewsVO> list;
	
	/**
	 * Set again on every getView call that has pictures: 3 columns normally, 2 when a news item
	 * has exactly four pictures.
	 */
	private int column_num = 0;		// 3-每行放置3列, 2-每行放置2列
	
	/**
	 * Static, so a row rebuilt after scrolling can still tell whether its clip is the one playing
	 * by comparing its content with curAudio.
	 */
	public static boolean isPlaying = false;		// 音频播放状态
	public static String curAudio = null;			// 当前正在播放的音频文件
	
	public FriendCircleListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public FriendCircleListAdapter(List<NewsVO> list, Context context) {
		this.list = list;
		this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public static void clearAudioPlayingStatus(){
		curAudio = null;
		isPlaying = false;
	}
	
	/**
	 * Called before AudioService starts a clip; clearAudioPlayingStatus undoes it when the pause
	 * button stops playback.
	 */
	public static void setStartPlayingStatus(String audioUri){
		isPlaying = true;
		curAudio = audioUri;
	}

	@Override
	public int getCount() {
		// The one-argument constructor leaves list null, so this adapter must be built with the
		// two-argument constructor before a view asks for its count.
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
		// Rows are recycled, so every view below must be reset for this news item, not just filled
		// when empty.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.friendo_list_item, null);
		}
		
		final View v = convertView;
		final TextView tvShow = (TextView) convertView.findViewById(R.id.tv_show);
		// Hidden by default; only long text of type 1 turns the show-more button back on.
		tvShow.setVisibility(View.GONE);
		
		final NewsVO news = list.get(position);
		final UserVO user = new UserVO(true,news.getName());
		TextView tv_voice_seconds = (TextView)v.findViewById(R.id.tv_voice_seconds);
		
		RecyclingImageView ib_friend_head = (RecyclingImageView) v.findViewById(R.id.ib_friend_head);
		Bitmap p = user.getUserInfo().getRoundCornerPhoto();
		ib_friend_head.setImageBitmap(p);
		
		// The head image and the name both open UserSpaceActivity with the poster's name;
		// FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an Activity.
		ib_friend_head.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context, UserSpaceActivity.class);
				detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				detail.putExtra("com.userspace.name", user.getName());
				context.startActivity(detail);
			}
		});
		TextView tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		tv_user_name.setText(user.getUserInfo().getNick());
		tv_user_name.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent detail = new Intent(context, UserSpaceActivity.class);
				detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				detail.putExtra("com.userspace.name", user.getName());
				context.startActivity(detail);
			}
		});

		TextView tv_create_date = (TextView) v.findViewById(R.id.tv_create_date);
		// The time is split on "/", and fields 1 to 4 are shown as month, day, hour and minute;
		// the first field is dropped and a one-digit minute is padded, so "7" becomes "07".
		String[] date = news.getNewsTime().split("/");
		String time = date[1] + "月" + date[2] + "日 " + date[3] + ":"
				+ (date[4].length() == 1 ? "0" + date[4] : date[4]);
		tv_create_date.setText(time);

		final TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		// Matches any bracketed run such as "[abc]"; the pattern and the content go to
		// ExpressionUtil.getExpressionString to build the displayed text.
		String zhengze = "\\[[^\\]]+\\]";
		final String content = news.getNewsContent();
		
		final FrameLayout flVoice = (FrameLayout) v.findViewById(R.id.fl_voice);
		final ImageView ivPlay = (ImageView) v.findViewById(R.id.iv_voice_play);
		final ImageView ivPause = (ImageView) v.findViewById(R.id.iv_voice_pause);
		
		final SpannableString spannableString;
		switch(news.getNewsType()){
			case 1:
				{
					flVoice.setVisibility(View.GONE);
					tv_content.setVisibility(View.VISIBLE);
					tv_voice_seconds.setVisibility(View.GONE);
					
					spannableString = ExpressionUtil.getExpressionString(
							context, content, zhengze);
					tv_content.setText(spannableString);
					// Despite its name this is the character count of the built text, not a line
					// count.
					int lines = spannableString.length();
					Log.d("===================", "lines = "+lines);
					// Text over 130 characters collapses to its first 100; for example, 150
					// characters show 100 plus the "show more" button, while 120 characters show
					// in full with no button.
					if(lines > 130.0f){	//判断是否显示"显示更多"的按钮
						tvShow.setVisibility(View.VISIBLE);
						tvShow.setText("显示更多");
						tvShow.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								// The button toggles between its "show more" and "collapse" labels
								// and records the choice on the news item, so the state survives
								// row recycling.
								if(tvShow.getText().toString().equals("显示更多")){
									tv_content.setText(spannableString);
									tvShow.setText("收起");
									news.setShowAll(true);
								}else{
									tv_content.setText(spannableString.subSequence(0, 100));
									tvShow.setText("显示更多");
									news.setShowAll(false);
								}
							}
							
						});
						// Restores the saved expanded or collapsed state when a recycled row is
						// bound to this item again.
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
				}
				break;
			case 2:
				{
					tv_content.setVisibility(View.GONE);
					flVoice.setVisibility(View.VISIBLE);
					tvShow.setVisibility(View.GONE);
					// A row whose clip equals curAudio shows the pause button; every other row
					// shows play.
					if(curAudio != null && curAudio.equals(content)){
						ivPlay.setVisibility(View.GONE);
						ivPause.setVisibility(View.VISIBLE);
					}else{
						ivPlay.setVisibility(View.VISIBLE);
						ivPause.setVisibility(View.GONE);
					}

					ivPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Play does nothing while any clip is playing, because isPlaying is
							// shared by all rows; the user must pause the current clip first.
							if (!isPlaying) {
								setStartPlayingStatus(content);
								AudioService.getInstance().startPlay(content, FriendCircleActivity.activityHandler);
								ivPlay.setVisibility(View.GONE);
								ivPause.setVisibility(View.VISIBLE);
							}
						}
					});
					
					ivPause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Stops whatever AudioService is playing and clears the shared state,
							// then switches this row back to its play button.
							AudioService.getInstance().stopPlay();
							clearAudioPlayingStatus();
							ivPlay.setVisibility(View.VISIBLE);
							ivPause.setVisibility(View.GONE);
						}
					});
					
					// The duration is shown with a '' suffix, so 12 seconds reads as 12''.
					int sec = AudioService.getInstance().getSeconds(content);
					tv_voice_seconds.setVisibility(View.VISIBLE);
					tv_voice_seconds.setText(sec+"''");
				}
				break;
		}

		/** 朋友圈图片区域 */
		LinearLayout ll_image_text = (LinearLayout) v.findViewById(R.id.ll_image_text);
		// A news item with no pictures hides the whole picture area; otherwise it shows the count
		// and a grid.
		int picCount = news.getPicUriList().size();
		if (picCount > 0) {
			column_num = 3;
			ll_image_text.setVisibility(View.VISIBLE);
			
			TextView tv_total_upload_pic = (TextView) v.findViewById(R.id.tv_total_upload_pic);
			tv_total_upload_pic.setText("共上传" + picCount + "张图片");
			
			GridView gv_upload_pic = (GridView) v.findViewById(R.id.gv_upload_pic);
			ViewGroup.LayoutParams gv = gv_upload_pic.getLayoutParams();
			gv.width = 305;
			gv.height = 305;
			// Exactly four pictures use a 2-by-2 grid in a 205-pixel square; any other count uses
			// 3 columns in a 305-pixel square.
			if (picCount == 4) {
				column_num = 2;
				gv.width = 205;
				gv.height = 205;
			}
			
			gv_upload_pic.setLayoutParams(gv);

			gv_upload_pic.setNumColumns(column_num);	   
			gv_upload_pic.setAdapter(new PicGridViewAdapter(context,news.getPicUriList()));
			
			gv_upload_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Collects every picture URL of this news item so the viewer can page through
					// all of them, starting at the tapped position, with editing turned off.
					List<String> picUriList = new ArrayList<String>();
					for(PictureVO pic : news.getPicUriList()){
						picUriList.add(pic.getPicUrl());
					}
					Intent intent = new Intent(context, PicShowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.pp.picList", (Serializable)picUriList);
					intent.putExtra("com.pp.picIndex", position);
					intent.putExtra("com.pp.isEdit", false);
					context.startActivity(intent);
				}
			});
		} else {
			ll_image_text.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Reads the line count of a content TextView and, when it is above five, clamps the view to
	 * five lines with a toggle button; it expects exactly two views, content then button,
	 * otherwise it returns -1.
	 */
	private class MoreTextTask extends AsyncTask<TextView,Void,Integer>{
		private TextView tvContent;
		private TextView tvShow;
		
		@Override
		protected Integer doInBackground(TextView... params) {
			final int notInitLines = -1;
			if(params.length != 2){
				return notInitLines;
			}
			tvContent = params[0];
			tvShow = params[1];
			final int lines = tvContent.getLineCount();
			return lines;
		}

		@Override
		protected void onPostExecute(final Integer lines) {
			// Five lines or fewer hide the button; more lines clamp the view to five, and the
			// button toggles between five lines and the full count.
			if(lines <= 5){
				tvShow.setVisibility(View.GONE);
			}else{
				tvShow.setVisibility(View.VISIBLE);
				Log.d("===================", "lines = "+lines);
				if(lines > 5){
					tvContent.setLines(5);
					tvShow.setVisibility(View.VISIBLE);
		            tvShow.setOnClickListener(new View.OnClickListener(){
		            	
		                @Override
		                public void onClick(View arg0) {
		        			if(tvShow.getText().toString().equals("显示更多")){
		                        tvContent.setLines(lines);
		                        tvShow.setText("收起");
		                    }else{
		                    	tvContent.setLines(5);
		                    	tvShow.setText("显示更多");
		                    }
		                }
		            });
				}
			}
		}
	}
	
	/**
	 * Measures a view against a zero-sized parent spec with no padding, using match-parent width
	 * and wrap-content height when the view has no layout params; an exact size passes through
	 * as-is, while match and wrap fall back to unspecified.
	 */
	private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT, 
            		ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        Log.d("===================", "p.w[%d] p.h[%d]", p.width, p.height);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.height);
        
        Log.d("===================", "childWidthSpec[%d] childHeightSpec[%d]", childWidthSpec, childHeightSpec);

        child.measure(childWidthSpec, childHeightSpec);
    }
	
	/**
	 * Grid adapter for one news item's pictures, loaded at size 120; getItem returns null and
	 * getItemId returns 0 for every position.
	 */
	public class PicGridViewAdapter extends BaseAdapter {
		private Context mContext;
	    private List<PictureVO> list = null;

	    public PicGridViewAdapter(Context c, List<PictureVO> list) {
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
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Inflates a cell only when there is no recycled one, so the image must always be set
	        // or cleared below.
	        final View view = null == convertView ? 
	        		View.inflate(mContext, R.layout.friend_circle_pic_grid_item, null) : convertView;
	           
	        RecyclingImageView iv_pic = (RecyclingImageView)view.findViewById(R.id.iv_pic);
	        Bitmap pic = PictureService.getPicByUri(list.get(position).getPicUrl(), 120);
	        // On a null bitmap the recycled cell's previous image is cleared.
	        if(pic != null){
	        	iv_pic.setImageBitmap(pic);
	        }else{
	        	iv_pic.setImageDrawable(null);
	        }

	        return view;
	    }    
	} 
}
