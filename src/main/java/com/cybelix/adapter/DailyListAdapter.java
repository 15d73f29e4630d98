/*
 * Lists daily tasks as rows with a name, a reward label and a state button whose text doubles as
 * the task state. getView sets the button from the task status and, for tasks other than id 1,
 * from DailyTaskService's daily check. Tapping a claimable button sends DailyTaskCompleteRequest
 * on a background thread through ConnectionService. On the UI thread it then records the server's
 * result on the task, restyles the button, and opens MissionDialogActivity with the server's
 * description and a title.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.net.messages.task.DailyTaskCompleteRequest;
import com.cybelix.net.messages.task.DailyTaskCompleteResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskVO;

import java.util.List;

public class DailyListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TaskVO> list;
	private Context context;
	/**
	 * Holds only the task of the latest getView call; each click handler keeps its own task
	 * instead.
	 */
	private TaskVO gc = null;
	
	private static final String TAG = "==========DailyListAdapter=========";
	/**
	 * Static and reassigned by server replies, so all rows and adapter instances share it. A reply
	 * code matched by none of the branches reuses whatever title an earlier reply left.
	 */
	private static String extra_title = "领取失败";
	private static final String STR_COMPLETED = "已完成";
	private static final String STR_UNCOMPLETE = "未完成";
	private static final String STR_RECEIVE = "领取";

	public DailyListAdapter(Context context, List<TaskVO> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
	}

	public void getServRetTaskVO(int taskid) {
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

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v;
		if (convertView == null) {
			v = inflater.inflate(R.layout.mission_daily_item, null);
		} else {
			v = convertView;
		}

		TextView tv_mission_name = (TextView) v
				.findViewById(R.id.tv_mission_name);
		TextView tv_mission_gold = (TextView) v
				.findViewById(R.id.tv_mission_gold);
		final Button btn_daily_state = (Button) v
				.findViewById(R.id.btn_daily_state);	

		gc = list.get(position);

		tv_mission_name.setText(gc.getcName());
		// Task id 1 rewards candles; every other task rewards gold coins.
		if (gc.getTaskId() == 1) {
		  tv_mission_gold.setText(gc.getTaskMoney() + "根蜡烛");
		}
		else {
		  tv_mission_gold.setText(gc.getTaskMoney() + "金币");
		}
		
		//初始化按钮显示
		int statu = gc.getTaskStatus();
		
		boolean isDaily = false;
		// Task 1 depends only on status: 1 shows the claim text, and anything else shows
		// completed.
		if (gc.getTaskId() == 1) {
			if (statu == 1) {
			    btn_daily_state.setText(STR_RECEIVE);
				btn_daily_state.setBackgroundResource(R.drawable.button_default_green_selector);
				btn_daily_state.setClickable(false);
			} else {
				btn_daily_state.setText(STR_COMPLETED);
				btn_daily_state.setBackgroundResource(R.drawable.complete);
				btn_daily_state.setClickable(true);
			}
		} else {
			// Other tasks also need DailyTaskService to confirm the dated user-name key. With no
			// key isDaily stays false, so status 1 shows not-completed rather than claim. A status
			// other than 1 or 2 leaves the button as the recycled row had it.
			String namedate = DailyTaskService.userNameWithDateStr(gc);
			if (namedate != null) {
				isDaily = DailyTaskService.isDailyTask(namedate);
				Log.i(TAG, "taskid:"+gc.getTaskId()+" statu:"+statu+" time:"+namedate);
			}
			if (statu == 1 && isDaily) {
			    btn_daily_state.setText(STR_RECEIVE);
				btn_daily_state.setBackgroundResource(R.drawable.button_default_green_selector);
				btn_daily_state.setClickable(true);
			} else if (statu == 1 && !isDaily) {
				btn_daily_state.setText(STR_UNCOMPLETE);
				btn_daily_state.setBackgroundResource(R.drawable.complete);
				btn_daily_state.setClickable(false);
			} else if (statu == 2) {
			    btn_daily_state.setText(STR_COMPLETED);
			    btn_daily_state.setBackgroundResource(R.drawable.complete);
			    btn_daily_state.setClickable(false);
			}
		}
		
		btn_daily_state.setOnClickListener(new View.OnClickListener() {
			// Initialized when the listener is built during this getView, so the click works on
			// this row's task even after gc moves on to later rows.
			TaskVO vo = list.get(position);
			@Override
			public void onClick(View view) {
				// The decision reads the button's current text, so these constants must match the
				// texts set above and in the reply handler.
				if (btn_daily_state.getText().equals(STR_UNCOMPLETE)) {
					Toast.makeText(context, "该任务未完成", Toast.LENGTH_SHORT).show();
				} else 
				if (btn_daily_state.getText().equals(STR_COMPLETED)) {
					Toast.makeText(context, "该任务已完成", Toast.LENGTH_SHORT).show();
				} else {
					new AsyncTask<Void, Void, DailyTaskCompleteResponse>() {
						@Override
						protected DailyTaskCompleteResponse doInBackground(Void... params) {
							DailyTaskCompleteRequest req = new DailyTaskCompleteRequest();
							req.setId(vo.getTaskId());
							// Runs off the UI thread and casts the generic reply to the
							// task-complete response type.
							return (DailyTaskCompleteResponse) ConnectionService.sendNoLogicMessage(req);
						}

						@Override
						protected void onPostExecute(DailyTaskCompleteResponse resp) {
							// A null reply only shows a data-error toast and opens no dialog.
							if (resp==null) {
								Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
							} else {
								vo.setServRetStatus(resp.getRet());
								vo.setServRetDesc(resp.getDes());
						
								// Order matters. For task 1 a code of 2 restores the claim button
								// so it can be tried again, before the general branches are
								// reached. Code 1 marks any task completed with no title, and code
								// 2 on other tasks shows completed with the failure title.
								if (vo.getTaskId() == 1 && 
									vo.getServRetStatus() == 2) {
								  btn_daily_state.setText(STR_RECEIVE);
									btn_daily_state.setBackgroundResource(R.drawable.button_default_green_selector);
									btn_daily_state.setClickable(true);	
									extra_title = "领取失败";	
								} else if (vo.getServRetStatus() == 1) {
									vo.setTaskStatus(DailyTaskService.TASK_COMPLETED);
									btn_daily_state.setText(STR_COMPLETED);
									btn_daily_state.setBackgroundResource(R.drawable.complete);
									btn_daily_state.setClickable(false);
							
									extra_title = null;
								} else if (vo.getServRetStatus() == 2) {
									btn_daily_state.setText(STR_COMPLETED);
									btn_daily_state.setBackgroundResource(R.drawable.complete);
									btn_daily_state.setClickable(false);
									extra_title = "领取失败";
								}					
											
								Intent intent = new Intent(context, MissionDialogActivity.class);
								// NEW_TASK lets the dialog start from a context that need not be
								// an Activity. The dialog opens for every non-null reply, whatever
								// the code.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("com.cybelix.note", vo.getServRetDesc());
								intent.putExtra("com.cybelix.title", extra_title);
								context.startActivity(intent);				
							}
						}
					}.execute();

				}
			}
		});
		return v;
	}

}
