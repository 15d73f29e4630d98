/*
 * Binds a list of square messages (SMVO) to list rows, reusing inflated rows through a Holder kept
 * in each row's tag. For each row, getView looks up the sender by name and fills in the avatar,
 * the colored nickname and the time. The message type then decides whether the row shows a text
 * body (types 1, 10 and 44) or a picture frame (type 2). Taps on the avatar, nickname, picture or
 * challenge text start other activities from the Activity given to the constructor, each with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.square.ComposeActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.SMVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends BaseAdapter {
	private static final String TAG = "=====SquareAdapter=====";
	// data
	private List<SMVO> list;
	/**
	 * Kept as an Activity because it supplies both the color resources and the startActivity calls
	 * in every listener.
	 */
	private Activity context;
	private UserVO user = UserVO.getUserByName("demo_user");
	// view
	private LayoutInflater inflater;

	/**
	 * Caches each row's child views once per inflation, along with the layout's original text
	 * colors, so a recycled row can be set back after an earlier bind recolored it.
	 */
	private class Holder {
		public TextView tvMessage;
		public TextView tvNick;
		public RecyclingImageView ivHead;
		public RecyclingImageView ivPic;
		public FrameLayout flPic;
		public TextView tvTime;
		public ProgressBar pbPic;
		public ColorStateList defaultMessageColor;
		public ColorStateList defaultNickColor;
	}

	public SquareAdapter(Activity context, List<SMVO> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the message's sequence number, not its position, so it stays with the message
		// if the list is reordered.
		return list.get(position).getSeq();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.square_item, null);
			holder = new Holder();
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.tv_message);
			// The default colors must be read before any bind calls setTextColor on this view,
			// because later binds overwrite them.
			holder.defaultMessageColor = holder.tvMessage.getTextColors();
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.defaultNickColor = holder.tvNick.getTextColors();
			holder.ivHead = (RecyclingImageView) convertView
					.findViewById(R.id.iv_head);
			holder.ivPic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_pic);
			holder.flPic = (FrameLayout) convertView.findViewById(R.id.fl_pic);
			holder.pbPic = (ProgressBar) convertView.findViewById(R.id.pb_pic);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The holder is copied into a final local so the anonymous picture listener can capture
		// it.
		final Holder tempHolder = holder; // final for use in the listeners
		final SMVO vo = list.get(position);
		final UserVO fromUser = UserVO.getUserByName(vo.getFromName());
		Bitmap head = fromUser.getUserInfo().getRoundCornerPhoto();
		// A null photo clears the image; otherwise a recycled row would keep the avatar of the
		// sender it showed before.
		if (null != head)
			holder.ivHead.setImageBitmap(head);
		else
			holder.ivHead.setImageDrawable(null);
		// The listener is replaced on every bind so it refers to this row's sender.
		// startActivityFromName opens the user's own profile or another user's detail screen.
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityFromName(fromUser.getName());
			}

		});
		// System messages (type 10) always get the system color. Other rows are colored by sender
		// sex, and sex values other than 1 and 2 get the layout's color.
		switch (vo.getType()) {
		case 10:
			holder.tvNick.setTextColor(context.getResources().getColor(
					R.color.square_sys)); // 系统消息
			break;
		default:
			switch (fromUser.getUserInfo().getSex()) {
			case 1:
				holder.tvNick.setTextColor(context.getResources().getColor(
						R.color.square_boy));
				break;
			case 2:
				holder.tvNick.setTextColor(context.getResources().getColor(
						R.color.square_girl));
				break;
			default:
				holder.tvNick.setTextColor(holder.defaultNickColor);
			}
		}
		holder.tvNick.setText(fromUser.getUserInfo().getNick());
		// Opens the compose screen with the sender's name passed as the @ target.
		holder.tvNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ComposeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.square.compose.atName",
						fromUser.getName());
				context.startActivity(intent);
			}
		});

		holder.tvTime.setText(vo.getDateStr());
		// A type other than 1, 2, 10 or 44 changes nothing below, so visibility and content stay
		// as this view's previous row left them.
		switch (vo.getType()) {
		case 1: // 普通文本
		case 10: // 系统消息
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.flPic.setVisibility(View.GONE);
			SpannableString ss = vo.getSpannableString();
			// The span's gif parent view is set before setText, and LinkMovementMethod lets
			// clickable spans inside the text react to touches.
			ExpressionUtil.setGifSpanParentView(holder.tvMessage, ss);
			holder.tvMessage.setText(ss);
			holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
			// The color is restored because a type 44 row bound earlier may have recolored this
			// TextView.
			holder.tvMessage.setTextColor(holder.defaultMessageColor);
			// Clears a challenge listener that may remain from a type 44 row bound earlier to this
			// view.
			holder.tvMessage.setOnClickListener(null);
			holder.tvMessage.invalidate();
			break;
		case 2: // 发图片
			holder.tvMessage.setVisibility(View.GONE);
			holder.flPic.setVisibility(View.VISIBLE);
			// The progress bar starts hidden and is shown only when a tap finds the picture still
			// missing.
			holder.pbPic.setVisibility(View.GONE);
			// A null bitmap from this lookup shows the loading placeholder until the picture is
			// tapped.
			Bitmap pic = PictureService
					.getPicByUri(vo.getPicPath(), 60);
			if (pic != null) {
				holder.ivPic.setImageBitmap(pic);
			}else{
				holder.ivPic.setImageResource(R.drawable.loadingimg_2x);
			}
			holder.ivPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lookup is repeated on tap because the picture may have become available
					// since the row was bound. If it is still missing, downSetPic receives the
					// content, the path, the target image view, the progress bar and a failure
					// text. Otherwise PicShowActivity opens with a one-item list, index 0, and
					// editing off.
					Bitmap pic = PictureService.getPicByUri(vo.getPicPath(), 60);
					if (pic == null) {
						tempHolder.pbPic.setVisibility(View.VISIBLE);
						PictureService.downSetPic(vo.getContent(),
								vo.getPicPath(), tempHolder.ivPic, 60,
								tempHolder.pbPic, "图片下载失败", context);
					} else {
						List<String> picList = new ArrayList<String>();
						picList.add(vo.getPicPath());
						Intent intent = new Intent(context,
								PicShowActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.pp.picList",
								(Serializable) picList);
						intent.putExtra("com.pp.picIndex", 0);
						intent.putExtra("com.pp.isEdit", false);
						context.startActivity(intent);
					}
				}
			});
			break;
		case 44: // 猜拳邀请
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.flPic.setVisibility(View.GONE);
			holder.tvMessage.setText(vo.getSpannableString());
			ExpressionUtil.setGifSpanParentView(holder.tvMessage,
			vo.getSpannableString());

			// The bounds are inclusive. For example, 5000 gives green, 8000 and 10000 give blue,
			// and 10001 gives red.
			int stakes = vo.getFg().getStakes();
			if (stakes<=5000) {
				holder.tvMessage.setTextColor(0xff00ff00);
			} else if (stakes <= 10000) {
				holder.tvMessage.setTextColor(0xff0000ff);
			} else {
				holder.tvMessage.setTextColor(0xffff0000);
			}
			holder.tvMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the sender's name equals the current user's name, a toast is shown
					// instead of the dialog. Otherwise the receive dialog gets the game id, the
					// stakes and the challenger's name.
					if (vo.getType() == 44) {
						if (vo.getFromName().equals(
								ConnectionService.myInfo().getName())) {
							Toast.makeText(context, "不能响应自己发起的挑战",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context,
									FingerReceiveFistDialogActivity.class);
							intent.putExtra("com.cybelix.gameId", vo.getFg()
									.getGameId());
							intent.putExtra("com.cybelix.stakes", vo.getFg()
									.getStakes());
							intent.putExtra("com.cybelix.challenger",
									vo.getFromName());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * A clickable text span that sends the stored name through startActivityFromName when it is
	 * tapped.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			startActivityFromName(mUrl);
		}
	}

	/**
	 * The name must not be null because equals is called on it. The current user's own name opens
	 * PersonalInfoActivity with no extras, and any other name opens UserDetailActivity with that
	 * name as an extra.
	 */
	private void startActivityFromName(String name) {
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.brisavo.name", name);
			context.startActivity(intent);
		}
	}

}
