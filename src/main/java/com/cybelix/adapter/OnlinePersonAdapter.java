/*
 * Fills online_person_item rows from a list of UserVO records with nick, age, sign, sex icon and
 * head photo. Photos are fetched through the static image fetcher of OnlinePersonPDActivity. The
 * list comes from the two-argument constructor or from setList and is read by reference by
 * getCount, getItem and getView. getView guards against a position past the end of the list by
 * hiding that row instead of indexing out of range.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.users.OnlinePersonPDActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.util.List;

public class OnlinePersonAdapter extends BaseAdapter{
	
	

	private LayoutInflater inflater;
	private List<UserVO> list;
	private Context context;
	
	private static final String TAG = "=====OnlinePersonAdapter=====";
	
	

	public OnlinePersonAdapter(List<UserVO> list, Context context) {
		this.list = list;
		this.context=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves the list unset; setList must run before the adapter is asked for a count or a row.
	 */
	public OnlinePersonAdapter(Context context) {
		this.context=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	public void setList(List<UserVO> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		if(view == null) {
			view = inflater.inflate(R.layout.online_person_item, null);
		}

		// A position at or past the size, for example 5 in a list of 5, is logged and its row
		// hidden with GONE rather than read.
		if(i >= list.size()){
			Log.d(TAG, "list index error [index="+i+"][list.size="+list.size()+"]");
			view.setVisibility(View.GONE);	//隐藏view
			return view;
				
		}else{
			// Restores visibility, because a recycled row may have been hidden by the branch
			// above.
			view.setVisibility(View.VISIBLE);
			RecyclingImageView head = (RecyclingImageView)  view.findViewById(R.id.ib_head_img);
			TextView username = (TextView) view.findViewById(R.id.tv_user_name);
			ImageView sex = (ImageView) view.findViewById(R.id.iv_sex_img);
			TextView tv_signature = (TextView)view.findViewById(R.id.tv_signature);
			TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
			
			final UserVO person = list.get(i);
			
			//填充数据
			tv_age.setText(""+person.getUserInfo().getAge());
			username.setText(person.getUserInfo().getNick());
			tv_signature.setText(person.getUserInfo().getSign());
			
			// Sex code 1 shows the boy icon; every other value shows the girl icon.
			if(person.getUserInfo().getSex() == 1){
				sex.setImageResource(R.drawable.tab_icon_boy_2x);
			}else{
				sex.setImageResource(R.drawable.tab_icon_girl_2x);
			}
			
			final String photoNetUri = person.getUserInfo().getPhotoUrl();
			final String savePath = person.getUserInfo().getPhotoUri(); 
			//异步加载照片
			OnlinePersonPDActivity.mImageFetcher.loadImage(photoNetUri, savePath, null, head,person.isUpdated());
			
			// The updated flag goes to the fetcher once and is then cleared, so later rebinds of
			// the same user pass false.
			person.setUpdated(false);		
			return view;
		}
	}
	
	

	
	
	
}
