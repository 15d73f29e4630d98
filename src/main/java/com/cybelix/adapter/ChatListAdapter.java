package com.cybelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Conversation rows: the contact's nick, a one-line preview of the last message chosen by its
 * type, an unread badge and a head photo.
 */
public class ChatListAdapter extends BaseAdapter{
	private List<ChatingVO> list;
	private Context context;
	private LayoutInflater inflater;
	public ChatListAdapter(List<ChatingVO> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ChatListAdapter(Context context) {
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		if (convertView == null) {
			v = inflater.inflate(R.layout.chat_list_item, null);
		} else {
			v = convertView;
		}
		
		RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);
		TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		TextView tvMsg = (TextView)v.findViewById(R.id.tv_msg);
		ImageView ivCount = (ImageView)v.findViewById(R.id.iv_count);
		TextView tvCount = (TextView)v.findViewById(R.id.tv_count);
		ChatingVO chating = list.get(position);
		UserVO chatUser = new UserVO(true,chating.getChatName());
		username.setText(chatUser.getUserInfo().getNick());
		
		// Types 1 and 5 render as text with expression tokens, 2 and 3 as fixed placeholders, 4 as
		// a gift notice, and 6 to 8 as finger-guessing notices.
		switch(chating.getLastMessage().getMsgType()){
		case 1:
		case 5:{
			String msg = chating.getLastMessage().getMessage();
			// This is the same bracketed-token pattern as the comment list, e.g. "[abc]".
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil.getExpressionString(context,
					msg, zhengze); 
			tvMsg.setText(spannableString);
			break;
		}
		case 2:
			tvMsg.setText("<图片>");
			break;
		case 3:
			tvMsg.setText("<语音>");
			break;
		case 4:{
			GiftNotify gn = new GiftNotify(chating.getLastMessage().getMessage());
			tvMsg.setText(gn.getNoticeContent());
			break;
		}	
		case 6:{
			// ISO-8859-1 maps each char from 0 to 255 to a single byte, so a binary payload stored
			// in the message string comes back byte for byte. The message id is passed along with
			// it.
			tvMsg.setText(FingerGuessingVO.getInstance()
				      .readToChallenger(chating.getLastMessage().getMessage().getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId())
				      .getNotice());
			break;
		}
		case 7:{
			tvMsg.setText(FingerGuessingVO.getInstance()
				      .readToChallengerTimeout(chating.getLastMessage().getMessage().getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId())
				      .getNotice());
			break;
		}
		case 8:{
			tvMsg.setText(FingerGuessingVO.getInstance()
			      .readToPlayer(chating.getLastMessage().getMessage().getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId())
			      .getNotice());
			break;
		}
		}
		
		int count = chating.getUnReadNum();
		// A count of zero or below hides the badge. INVISIBLE keeps the badge's space so the row
		// layout does not shift.
		if (count <= 0) {
			ivCount.setVisibility(View.INVISIBLE);
			tvCount.setVisibility(View.INVISIBLE);
			
		} else {
			ivCount.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(""+count);
		}		

		Bitmap photo = chatUser.getUserInfo().getRoundCornerPhoto();
		if (photo != null) {
			// The photo is scaled to 120x120 before display.
			photo = PictureService.resizePic(photo, 120, 120);			
			head.setImageBitmap(photo);}
		else
			head.setImageDrawable(null);
		
		return v;
	}	
}
