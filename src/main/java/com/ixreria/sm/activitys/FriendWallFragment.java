/*
 * Shows the signed-in user's followings and followers in two grids fed from FollowManager, and
 * flips between the two sections with a rotate animation on rl_main. Both lists are created once
 * in onCreateView, handed to their adapters, and then refilled in place by loadList on every
 * resume or on a WHAT_LOAD_LIST message. The lists are padded with null cells to a multiple of
 * three. Tapping a head image starts the animation. The animation reports its progress back
 * through interpolatedTime, which swaps the visible section once it passes halfway. Tapping a
 * filled cell opens UserDetailActivity with that user's name.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrilia.util.RotateAnimation;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.FindFriendActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.FriendWallGridAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.FollowManager;
import com.cybelix.services.NotifyManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendWallFragment extends Fragment implements View.OnClickListener,RotateAnimation.InterpolatedTimeListener {

	public static final String KEY_TAB_ID="com.brisavo.tabId";
	public static final int TAB_FOLLOWING = 2;
	public static final int TAB_FOLLOWER=1;
	/**
	 * Static, so a value stored by setArguments is shared by every instance and kept after this
	 * fragment is gone.
	 */
	public static int tabId = TAB_FOLLOWING;
	public static final int WHAT_LOAD_LIST = 1;
	
	
	private Context context;
	private ImageButton btn_back;
	private ImageButton btn_title_right;
	private TextView tvChatName;
	
	private LinearLayout ll_me_attention;
	private LinearLayout ll_attention_me;
	private RelativeLayout rl_main;
	private RecyclingImageView iv_head;
	private RecyclingImageView iv_head_am;
	private TextView tv_isattention;
	private TextView tv_isattention_am;
	private GridView gv_friend_following;
	private GridView gv_friend_follower;
	
	private FriendWallGridAdapter adapterFollowing;
	private FriendWallGridAdapter adapterFollower;
	private List<UserVO> listFollowing;
	private List<UserVO> listFollower;
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that built this fragment, so
	 * this lets other code request a list reload that then runs on that thread.
	 */
	public void sendMessage(int what){
		myHandler.sendEmptyMessage(what);
	}
	
	@Override
	public void setArguments(Bundle arg){
		// getInt yields 0 when the key is absent, so a bundle without a tab id leaves tabId at its
		// current value.
		int ret = arg.getInt(KEY_TAB_ID);
		if(ret!=0){
			tabId=ret;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friend_wall, null);
		initUi(v);
		initData();
		
		
		// These list objects must stay the same for the fragment's lifetime, because the adapters
		// keep the references and loadList only clears and refills them.
		listFollowing = new ArrayList<UserVO>();
		listFollower = new ArrayList<UserVO>();
		
		adapterFollowing = new FriendWallGridAdapter(context,listFollowing);
		gv_friend_following.setAdapter(adapterFollowing);
		gv_friend_following.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Padding cells are null, so this check turns taps on blank cells into no-ops.
				if(listFollowing.get(position)!=null) toInfoActivity(listFollowing.get(position).getName());
			}});
		
		adapterFollower = new FriendWallGridAdapter(context, listFollower);
		gv_friend_follower.setAdapter(adapterFollower);
		gv_friend_follower.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listFollower.get(position)!=null) toInfoActivity(listFollower.get(position).getName());
			}});
		
		return v;
	}
	
	private void toInfoActivity(String name){
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.brisavo.name", name);
			startActivity(intent);
	}
	
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_LIST: {
				loadList();
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so the adapters and lists already exist; the grids and head
		// images are refreshed each time the fragment comes back into view.
		loadList();
		loadHead();
		NotifyManager.getInstance(getActivity()).clearFollowerNotify();
	}
	
	private void loadList() {
		
		listFollowing.clear();
		listFollowing.addAll(FollowManager.getInstance().getFollowings());	
		// Padding happens after the refill, so it is recomputed on every load; with 7 followings,
		// 7 % 3 = 1 and two nulls are added, giving 9 cells.
		blankList(listFollowing);
		adapterFollowing.notifyDataSetChanged();
		
		listFollower.clear();
		listFollower.addAll(FollowManager.getInstance().getFollowers());
		blankList(listFollower);
		adapterFollower.notifyDataSetChanged();
		
	}
	
	// Pads the list with null entries so its size is a multiple of 3 (one full grid row)
	private void blankList(List<UserVO> list){
		// An empty list gets no blank row at all.
		if(list==null||list.size()==0){
			return;
		}
		int more = list.size()%3;
		if(more==1){
			list.add(null);
			list.add(null);
		}else if(more==2){
			list.add(null);
		}
	}
	
	public void initUi(View v){
		// The host activity is kept as context for the adapters and for every Intent this fragment
		// builds.
		context = getActivity();
		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_title_right = (ImageButton) v.findViewById(R.id.btn_title_right);
		tvChatName = (TextView) v.findViewById(R.id.tvChatName);
		
		ll_me_attention = (LinearLayout) v.findViewById(R.id.ll_me_attention);
		ll_attention_me = (LinearLayout) v.findViewById(R.id.ll_attention_me);
		
		rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
		iv_head = (RecyclingImageView) v.findViewById(R.id.iv_head);
		iv_head_am = (RecyclingImageView) v.findViewById(R.id.iv_head_am);
		tv_isattention = (TextView) v.findViewById(R.id.tv_isattention);
		tv_isattention_am = (TextView) v.findViewById(R.id.tv_isattention_am);
		gv_friend_following = (GridView) v.findViewById(R.id.gv_friend_wall);
		gv_friend_follower = (GridView) v.findViewById(R.id.gv_friend_wall_am);
		
		tvChatName.setText("好友墙");
		tv_isattention.setText("我关注的");
		tv_isattention_am.setText("关注我的");
		
		// Assumes the host is a BaseActivity; any other host fails the cast when the back button
		// is pressed.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).toggle();
			}
		});
		if (!Constant.isSlidingMenu) {
			btn_back.setVisibility(View.GONE);
		}
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindFriendActivity.class);
				startActivity(intent);
			}
		});
		iv_head.setOnClickListener(this);
		iv_head_am.setOnClickListener(this);
	}
	
	private void loadHead(){
		// When the round photo is null, the head images keep whatever they showed before.
		Bitmap head = ConnectionService.myInfo().getUserInfo().getRoundPhoto();
		if(head!=null){
			iv_head.setImageBitmap(head);
			iv_head_am.setImageBitmap(head);
		}
	}
	
	float cX = 0, cY = 0;
	public void initData(){
		this.cX = rl_main.getWidth() / 2.0f;
		this.cY = rl_main.getHeight() / 2.0f;
	}
	private RotateAnimation rotateAnim = null;
	private int btn_id;
	@Override
	public void onClick(View v) {
		// Arms a one-shot flag so the section swap in interpolatedTime fires once per animation.
		this.enableRefresh = true;
		RotateAnimation rotateAnim = null;

		// The pivot is read from rl_main's current size at tap time, so the rotation is centred on
		// the laid-out view.
		float cX = rl_main.getWidth() / 2.0f;
		float cY = rl_main.getHeight() / 2.0f;
		btn_id = v.getId(); 
		if (btn_id == R.id.iv_head) {
			rotateAnim = new RotateAnimation(cX, cY, true);
		} else if (btn_id == R.id.iv_head_am) {
			rotateAnim = new RotateAnimation(cX, cY, false);
		}

		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			// Keeps the rotated state on screen after the animation ends.
			rotateAnim.setFillAfter(true);
			rl_main.startAnimation(rotateAnim);
		}
	}


	private boolean enableRefresh;
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// The listener is called on many frames; the first call past 0.5 swaps the sections and
		// clears the flag, so later frames do nothing.
		if (this.enableRefresh) {  
		     if (interpolatedTime > 0.5f){
		    	 setHint();
		    	 this.enableRefresh = false;
		     } 
		}    
		
	} 
	
	/**
	 * Uses btn_id from the last tap: iv_head shows ll_attention_me and hides ll_me_attention, and
	 * iv_head_am does the reverse; any other id changes nothing.
	 */
	public void setHint (){
		if(btn_id == R.id.iv_head){
			ll_attention_me.setVisibility(View.VISIBLE);
			ll_me_attention.setVisibility(View.GONE);
			
		} else if(btn_id == R.id.iv_head_am){
			ll_me_attention.setVisibility(View.VISIBLE);
			ll_attention_me.setVisibility(View.GONE);
		}
	}
	
}
