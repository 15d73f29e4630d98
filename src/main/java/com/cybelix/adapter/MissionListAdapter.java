/*
 * Shows a list of tasks, each with its name, its reward in gold coins and one of two status
 * buttons. Both buttons are in every row, and the task status decides which one is visible.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.task.TaskVO;

import java.util.List;

public class MissionListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<TaskVO> list;
	
	public MissionListAdapter(Context context, List<TaskVO> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.mission_list_item, null);
		}
		TextView tv_mission_name = (TextView) convertView.findViewById(R.id.tv_mission_name);
		TextView tv_mission_gold = (TextView) convertView.findViewById(R.id.tv_mission_gold);
		Button tv_is_complete = (Button) convertView.findViewById(R.id.tv_is_complete);
		Button tv_no_complete = (Button) convertView.findViewById(R.id.tv_no_complete);
		
		TaskVO gc = list.get(position);
		tv_mission_name.setText(gc.getcName());
		// The reward is shown with the gold-coin suffix, so a reward of 50 reads as 50金币.
		tv_mission_gold.setText(gc.getTaskMoney() + "金币");

		// Status 1 shows only the not-completed button; any other status shows only the completed
		// button, and both are set each time because rows are recycled.
		if(gc.getTaskStatus() == 1){
			tv_no_complete.setVisibility(View.VISIBLE);
			tv_is_complete.setVisibility(View.GONE);
		}else{
			tv_no_complete.setVisibility(View.GONE);
			tv_is_complete.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
