/*
 * Builds a menu screen in which each row starts its own activity, such as the friend circle,
 * games, leaderboard, pay, store, shares and missions. The share row is hidden and has a listener
 * that does nothing. Each time the fragment resumes, it shows or hides the search row depending on
 * the sliding-menu setting. It also refreshes the news indicator from the current user's unread
 * news and comment counts.
 */
package com.ixreria.sm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.sns.ShareListActivity;
import com.cybelix.activitys.telepathy.Lighten;
import com.cybelix.activitys.users.FriendCircleActivity;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.activitys.users.SearchActivity;
import com.cybelix.activitys.users.StoreActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

public class FunnyFragment extends Fragment {
	private static final String TAG = "=====FunnyFragment=====";

	private ImageButton btn_back;
	private RecyclingImageView ivNews;
	private LinearLayout ll_friend_circle;
	private LinearLayout ll_yjzq;
	private LinearLayout ll_finger_guess;
	private LinearLayout ll_leader_board;
	private LinearLayout ll_pay;
	private LinearLayout ll_store;
	private LinearLayout ll_share;
	private LinearLayout ll_search;
	private LinearLayout ll_myShare;
	private LinearLayout ll_mission;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_tab_server, null);
		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		// The cast requires the hosting activity to be a BaseActivity; toggle is only reached when
		// the back button is pressed.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).toggle();
			}
		});
		// In non-sliding-menu mode there is nothing to toggle, so the back button is removed from
		// the layout.
		if (!Constant.isSlidingMenu) {
			btn_back.setVisibility(View.GONE);
		}
		ll_friend_circle = (LinearLayout) v
				.findViewById(R.id.ll_friend_circle);
		ll_friend_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FriendCircleActivity.class);
				startActivity(intent);
			}
		});
		ivNews = (RecyclingImageView) v.findViewById(R.id.iv_news);
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		ll_yjzq = (LinearLayout) v.findViewById(R.id.ll_yjzq);
		ll_yjzq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(getActivity(), Lighten.class);
				startActivity(cameraIntent);
			}
		});
		ll_finger_guess = (LinearLayout) v.findViewById(R.id.ll_finger_guess);
		ll_finger_guess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FingerGuessMain.class);
				startActivity(intent);
			}
		});
		ll_leader_board = (LinearLayout) v.findViewById(R.id.ll_leader_board);
		ll_leader_board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						LeaderboardActivity.class);
				startActivity(intent);
			}
		});
		ll_pay = (LinearLayout) v.findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PayActivity.class);
				startActivity(intent);
			}
		});
		ll_store = (LinearLayout) v.findViewById(R.id.ll_store);
		ll_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StoreActivity.class);
				startActivity(intent);
			}
		});
		ll_share = (LinearLayout) v.findViewById(R.id.ll_share);
		ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Hidden and wired to an empty listener, so this row currently has no effect.
		ll_share.setVisibility(View.GONE);

		ll_myShare = (LinearLayout) v.findViewById(R.id.ll_myShare);
		ll_myShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent is built from the application context, but it is started from the
				// activity, so it opens in the activity's task without needing a new-task flag.
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ShareListActivity.class);
				getActivity().startActivity(intent);
			}
		});
		ll_mission = (LinearLayout) v.findViewById(R.id.ll_mission);
		ll_mission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MissionListActivity.class);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so the indicator tracks counts that changed while other screens
		// were open.
		loadPPUnread();
		// Search is shown exactly when the back button is hidden, so the two settings never appear
		// together.
		if (Constant.isSlidingMenu) {
			ll_search.setVisibility(View.GONE);
		} else {
			ll_search.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks up unread news and comment counts for the current user's name. If both are zero, the
	 * indicator is hidden. Otherwise it shows the photo of the sender of the latest record. For
	 * example, with newsCount 3 and commentCount 0, it shows the sender of the last news record.
	 */
	public void loadPPUnread() {
		int newsCount = NewsRecVO.getNewsRecCount(ConnectionService.myInfo()
				.getName());
		int commentCount = NewsRecVO.getCommentRecCount(ConnectionService
				.myInfo().getName());
		if (newsCount != 0 || commentCount != 0) {
			ivNews.setVisibility(View.VISIBLE);
			// Comments take priority: any unread comment means the latest comment's sender is
			// shown, even when news is also pending.
			if (commentCount == 0) {
				NewsRecVO vo = NewsRecVO.getLastNewsRec(ConnectionService
						.myInfo().getName());
				// The photo comes from a UserVO built for the record's sender name, not from the
				// record itself.
				UserVO user = new UserVO(true, vo.getName());
				ivNews.setImageBitmap(user.getUserInfo().getPhoto());
			} else {
				NewsRecVO vo = NewsRecVO.getLastCommentRec(ConnectionService
						.myInfo().getName());
				UserVO user = new UserVO(true, vo.getName());
				ivNews.setImageBitmap(user.getUserInfo().getPhoto());
			}
		} else {
			ivNews.setVisibility(View.GONE);
		}
	}

}
