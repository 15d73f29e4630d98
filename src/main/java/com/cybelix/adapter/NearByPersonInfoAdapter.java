/*
 * Binds a list of UserVO records to rows of the nearby_person_item layout, showing each user's
 * nick, age, sign, sex icon, a bucketed distance label and head photo. The list comes either from
 * the two-argument constructor or later from setList. getCount, getItem and getView all read it by
 * reference, so it must be set before the adapter is attached. Photo loading goes through the
 * static image fetcher of NearByPersonInfoActivity, which must exist while rows are bound.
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
import com.cybelix.activitys.users.NearByPersonInfoActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class NearByPersonInfoAdapter extends BaseAdapter{
	
	

	private LayoutInflater inflater;
	private List<UserVO> list;
	private Context context;
	
	


	/**
	 * Keeps the caller's list by reference, so changes to it show up at the next getCount or
	 * getView without any copy.
	 */
	public NearByPersonInfoAdapter(List<UserVO> list, Context context) {
		this.list = list;
		this.context=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves the list unset; setList has to be called before any count or row is requested.
	 */
	public NearByPersonInfoAdapter(Context context) {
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
		// The row position doubles as the id, so an id does not follow a user when the list is
		// reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
		// Reuses a recycled row when the list view offers one; all six child views are rewritten
		// below, so the text and icons left from the previous user are replaced.
		if(view == null) {
			view = inflater.inflate(R.layout.nearby_person_item, null);
		}

		RecyclingImageView head = (RecyclingImageView)  view.findViewById(R.id.ib_head_img);
		TextView username = (TextView) view.findViewById(R.id.tv_user_name);
		ImageView sex = (ImageView) view.findViewById(R.id.iv_sex_img);
		TextView distance = (TextView) view.findViewById(R.id.tv_distance);
		TextView tv_signature = (TextView)view.findViewById(R.id.tv_signature);
		TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
		
		final UserVO person = list.get(i);
		
		username.setText(person.getUserInfo().getNick());
		tv_age.setText(""+person.getUserInfo().getAge());
		distance.setText(getDistanceDescStr(person.getUserInfo().getDistance()));

		tv_signature.setText(person.getUserInfo().getSign());
		
		// Sex code 1 picks the boy icon; every other value, 0 included, shows the girl icon.
		if(person.getUserInfo().getSex() == 1){
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		}else{
			sex.setImageResource(R.drawable.tab_icon_girl_2x);
		}
		
		// The network URL and the local save path are both handed to the fetcher, together with
		// the user's updated flag.
		final String photoNetUri = person.getUserInfo().getPhotoUrl();
		final String savePath = person.getUserInfo().getPhotoUri(); 
		//异步加载照片
		NearByPersonInfoActivity.mImageFetcher.loadImage(photoNetUri, savePath, null, head,person.isUpdated());
		
		// Clears the flag after it has gone to the fetcher, so only the first bind after an update
		// passes true and later rebinds of the same user pass false.
		person.setUpdated(false);		
		return view;
	}
	
	
	/**
	 * Walks 100-metre steps up to 3000 and returns the first bound the value does not exceed. For
	 * example, 250 fails the 100 and 200 tests and matches 300, giving the within-300-metres
	 * label. 3001 gets the over-3-km label, and negative values land in the first bucket.
	 */
	private String getDistanceDescStr(int distance){
		
		return 
				(distance <= 100) ? "100米以内" :
				(distance <= 200) ? "200米以内" :
				(distance <= 300) ? "300米以内" :
				(distance <= 400) ? "400米以内" :
				(distance <= 500) ? "500米以内" :
				(distance <= 600) ? "600米以内" :
				(distance <= 700) ? "700米以内" :
				(distance <= 800) ? "800米以内" :
				(distance <= 900) ? "900米以内" : 
				(distance <= 1000) ? "1公里以内" :
				(distance <= 1100) ? "1.1公里以内" : 
				(distance <= 1200) ? "1.2公里以内" : 
				(distance <= 1300) ? "1.3公里以内" : 
				(distance <= 1400) ? "1.4公里以内" :
				(distance <= 1500) ? "1.5公里以内" :
				(distance <= 1600) ? "1.6公里以内" :
				(distance <= 1700) ? "1.7公里以内" :
				(distance <= 1800) ? "1.8公里以内" :
				(distance <= 1900) ? "1.9公里以内" :
				(distance <= 2000) ? "2公里以内" :
				(distance <= 2100) ? "2.1公里以内" :
				(distance <= 2200) ? "2.2公里以内" :				
				(distance <= 2300) ? "2.3公里以内" :
				(distance <= 2400) ? "2.4公里以内" :
				(distance <= 2500) ? "2.5公里以内" :
				(distance <= 2600) ? "2.6公里以内" :
				(distance <= 2700) ? "2.7公里以内" :
				(distance <= 2800) ? "2.8公里以内" :
				(distance <= 2900) ? "2.9公里以内" :
				(distance <= 3000) ? "3公里以内" : "大于3公里";
		
	}
	
	
	
}
