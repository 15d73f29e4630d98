/*
 * Binds GetCareerByPOSResponse records to game rows. getView reuses rows through a cached Holder
 * and shows the opponent nick, stakes and formatted time. The status value, 1 to 5, decides which
 * of four status markers and six action buttons are visible. Replay opens
 * FingerGuessPlayAnimationActivity with the game id. Challenge and chat open
 * FingerChooseFistDialogActivity and ChatMainActivity with toWho, and yingzhan opens
 * FingerReceiveFistDialogActivity with game id, stakes and toWho. A null or empty toWho gets a
 * fixed drawable as its head, hides chat in status 4 and never opens a detail page.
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
import android.widget.TextView;

import com.ixvolin.util.DateTimeUtil;
import com.brisavo.R;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FingerGuessMainListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list is held by reference and read live by getCount and getView, so edits by
	 * its owner appear after notifyDataSetChanged.
	 */
	private List<GetCareerByPOSResponse> list;

	public FingerGuessMainListAdapter(List<GetCareerByPOSResponse> list, Context context)
	{
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position doubles as the ID, so IDs shift whenever entries are inserted, removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		// Fourteen views are looked up once per inflated row and cached in the Holder tag;
		// recycled rows reuse them without another lookup.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.finger_guess_main_item,
					null);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_dizhu = (TextView) convertView
					.findViewById(R.id.tv_dizhu);
			holder.ivHead = (RecyclingImageView) convertView
					.findViewById(R.id.iv_head);
			holder.replay = (ImageButton) convertView.findViewById(R.id.replay);
			holder.replay_disable = (ImageButton) convertView
					.findViewById(R.id.replay_disable);
			holder.yingzhan = (ImageButton) convertView
					.findViewById(R.id.yingzhan);
			holder.challenge = (ImageButton) convertView
					.findViewById(R.id.challenge);
			holder.challenge_disable = (ImageButton) convertView
					.findViewById(R.id.challenge_disable);
			holder.chat = (ImageButton) convertView.findViewById(R.id.chat);
			holder.ib_statu_win = (Button) convertView
					.findViewById(R.id.ib_statu_win);
			holder.ib_statu_tie = (Button) convertView
					.findViewById(R.id.ib_statu_tie);
			holder.ib_statu_lose = (Button) convertView
					.findViewById(R.id.ib_statu_lose);
			holder.ib_statu_wait = (Button) convertView
					.findViewById(R.id.ib_statu_wait);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		final GetCareerByPOSResponse vo = list.get(position);

		String nick = vo.getToNick();
		// A null or empty nick falls back to the fixed label; the null test runs first so
		// equals("") is never called on null.
		if (nick == null || nick.equals(""))
			holder.tv_name.setText("广场挑战");
		else
			holder.tv_name.setText(vo.getToNick());

		// The view's hint text serves as the format pattern, with stakes as its only argument, so
		// the layout's hint must hold a placeholder matching the stakes type.
		holder.tv_dizhu.setText(String.format(holder.tv_dizhu.getHint()
				.toString(), vo.getStakes()));
		holder.tv_time.setText(DateTimeUtil.toDateTimeString(vo.getTimestamp()));
		// Each of statuses 1 to 5 sets every one of the ten toggled views, because a recycled row
		// still carries the visibility its earlier status left. Statuses 1, 2 and 3 differ only in
		// which result marker shows, and all three offer replay and challenge.
		switch (vo.getStatus())
		{
		case 1:
			holder.ib_statu_win.setVisibility(View.VISIBLE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);
			break;
		case 2:
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.VISIBLE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);

			break;
		case 3:
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.VISIBLE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);
			break;
		// Status 4 shows the wait marker and replaces replay with replay_disable. Chat depends on
		// toWho; for example, toWho "" hides it and a non-empty name shows it.
		case 4:
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.VISIBLE);
			holder.replay.setVisibility(View.GONE);
			holder.challenge.setVisibility(View.GONE);
			holder.replay_disable.setVisibility(View.VISIBLE);
			holder.challenge_disable.setVisibility(View.GONE);
			if(vo.getToWho() != null && !vo.getToWho().equals("")) // 如不是广场，可以发起聊天
				holder.chat.setVisibility(View.VISIBLE);
			else
				holder.chat.setVisibility(View.GONE);		
			holder.yingzhan.setVisibility(View.GONE);
			break;
		// Status 5 is the only case that shows yingzhan, and it shows chat without testing toWho.
		case 5:
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.VISIBLE);
			holder.replay.setVisibility(View.GONE);
			holder.challenge.setVisibility(View.GONE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.VISIBLE);
			holder.yingzhan.setVisibility(View.VISIBLE);
			break;
		// Any other status changes no visibility, so the row keeps whatever buttons it last
		// showed.
		default:
			break;
		}
		// The listeners are rebound on every bind so each click reads this position's vo, not the
		// record a recycled row was first built for.
		holder.replay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,FingerGuessPlayAnimationActivity.class);
				intent.putExtra("com.cybelix.fg.gameId", vo.getGameId());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter's context is
				// not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.challenge.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context,
						FingerChooseFistDialogActivity.class);
				// toWho is passed unchecked, so it may be null or empty for rows with no opponent;
				// the statuses that show challenge do not test it.
				intent.putExtra("com.peng0.fg.toWho", vo.getToWho());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		holder.chat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context, ChatMainActivity.class);
				intent.putExtra("com.brisavo.chat.name", vo.getToWho());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		holder.yingzhan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,
						FingerReceiveFistDialogActivity.class);
				// These extras use keys without the fg segment that replay uses, so each receiving
				// activity must read its own key names.
				intent.putExtra("com.cybelix.gameId", vo.getGameId());
				intent.putExtra("com.cybelix.stakes", vo.getStakes());
				intent.putExtra("com.cybelix.challenger", vo.getToWho());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// A head lookup only makes sense for a named opponent, so a cached round-corner photo is
		// tried first, and downSetPic runs only when that is null.
		if (vo.getToWho() != null && !vo.getToWho().equals("")) {
			
			// set photo
			final UserVO user = new UserVO(true, vo.getToWho());
			Bitmap head = user.getUserInfo().getRoundCornerPhoto();
			if (head != null) {
				holder.ivHead.setImageBitmap(head);
			} else {
				PictureService.downSetPic(vo.getToHeadUrl(),
						user.getUserInfo().getPhotoUri(), holder.ivHead, 100,
						null, null, context, 2);
			}
		} else {
			// Rows with no toWho get a fixed drawable, which also overwrites any picture a
			// recycled row still showed.
			holder.ivHead
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_bottom);
		}

		holder.ivHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 不是本人且不是广场用户时，可以获取到用户详情
				if (vo.getToWho() != null && !vo.getToWho().equals("")
						&& !vo.getToWho().equals(ConnectionService.myInfo().getName())) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("com.brisavo.name", vo.getToWho());
					// 告诉系统将要创建的activity要放在新的task里面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}

		});

		return convertView;
	}

	private class Holder
	{
		public TextView tv_time;
		public TextView tv_name;
		public TextView tv_dizhu;
		public RecyclingImageView ivHead;
		public ImageButton replay;
		public ImageButton replay_disable;
		public ImageButton yingzhan;
		public ImageButton challenge;
		public ImageButton challenge_disable;
		public ImageButton chat;
		public Button ib_statu_win;
		public Button ib_statu_tie;
		public Button ib_statu_lose;
		public Button ib_statu_wait;
	}
}
