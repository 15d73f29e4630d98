/*
 * Shows users as rows with an avatar, nickname, sex icon, age and signature. The list comes either
 * from the two-argument constructor or from setList. With the one-argument constructor the list
 * stays null, so setList must run before getCount or getView is called. Child views are looked up
 * again on every bind, and each field is overwritten so reused rows show the current user.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.model.UserVO;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class SquareAtAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserVO> list;
	private Context context;

	public SquareAtAdapter(List<UserVO> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Leaves the list null; getCount would throw until setList supplies one.
	 */
	public SquareAtAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the reference; it does not tell the attached view to redraw.
	 */
	public void setList(List<UserVO> list) {
		this.list = list;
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
		// The position doubles as the id, so ids follow list order, not user identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.square_at_item, null);
		}
		final RecyclingImageView head = (RecyclingImageView) v
				.findViewById(R.id.ib_head_img);
		final TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		final ImageView sex = (ImageView) v.findViewById(R.id.iv_sex_img);
		TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
		TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
		UserVO person = list.get(position);
		// Appending "" turns the int into text, so setText shows the age instead of treating the
		// number as a string resource id.
		tv_age.setText(person.getUserInfo().getAge() + "");
		tv_signature.setText(person.getUserInfo().getSign());
		username.setText(person.getUserInfo().getNick());
		// Sex 1 gets the boy icon, and every other value, including 0 or unset, gets the girl
		// icon.
		if (person.getUserInfo().getSex() == 1) {
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		} else {
			sex.setImageResource(R.drawable.tab_icon_girl_2x);
		}
		Bitmap photo = person.getUserInfo().getRoundCornerPhoto();
		// The head is scaled to 120x120 before display. A null result clears the view's current
		// image.
		photo = PictureService.resizePic(photo, 120, 120);
		if (photo != null) {
			head.setImageBitmap(photo);
		} else {
			head.setImageDrawable(null);
		}
		return v;
	}

}
