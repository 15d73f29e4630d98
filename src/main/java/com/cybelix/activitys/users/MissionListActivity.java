/*
 * Shows two task lists under two tab buttons: a regular list read at once from TaskService, and a
 * daily list that a background AsyncTask fills one row at a time from DailyTaskService. The tab
 * buttons swap which ListView is visible and restyle themselves to mark the active tab. Tapping a
 * row in either list opens a dialog with that task's name and description. A progress dialog stays
 * up until the first daily row arrives or the task finishes, and the daily task is cancelled when
 * the activity is destroyed.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.DailyListAdapter;
import com.cybelix.adapter.MissionListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskService;
import com.cybelix.task.TaskVO;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */
public class MissionListActivity extends BaseActivity{
	public static final String EXTRA_TO_NAME ="com.gift.toName";
	private static final String TAG="=====MissionListActivity=====";
	private ImageButton btn_back;
	private Button ib_tab1,ib_tab2;
	private ListView lv_mission,lv_daily_mission;
	private MissionListAdapter adapter;
	private DailyListAdapter dailyAdapter;
	/**
	 * dtaskList is handed to dailyAdapter while still empty and is then changed in place, with
	 * notifyDataSetChanged after each change so the daily ListView redraws.
	 */
	private List<TaskVO> taskList,dtaskList;
	private Context context;
	private DailyTask dailytask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_list);
		// Adapters, services and toasts use the application context, while dialogs use the
		// activity itself because an AlertDialog needs an activity window.
		context=getApplicationContext();
		init();
	}
	private void init(){
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		lv_mission=(ListView)findViewById(R.id.lv_mission);
		lv_daily_mission=(ListView)findViewById(R.id.lv_daily_mission);
		ib_tab1=(Button) findViewById(R.id.ib_tab1);
		ib_tab2=(Button) findViewById(R.id.ib_tab2);
		// Tab one shows the daily list and hides the regular one, and tab two does the reverse.
		ib_tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_tab1.setBackgroundResource(R.drawable.sm_lead_bar_btn);
				ib_tab1.setTextColor(getResources().getColor(R.color.white));
				ib_tab2.setBackgroundResource(R.color.transparent);
				ib_tab2.setTextColor(getResources().getColor(R.color.sm_greenblue));
				lv_daily_mission.setVisibility(View.VISIBLE);
				lv_mission.setVisibility(View.GONE);
			}
		});
		ib_tab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_tab2.setBackgroundResource(R.drawable.sm_lead_bar_btn);
				ib_tab2.setTextColor(getResources().getColor(R.color.white));
				ib_tab1.setBackgroundResource(R.color.transparent);
				ib_tab1.setTextColor(getResources().getColor(R.color.sm_greenblue));
				lv_daily_mission.setVisibility(View.GONE);
				lv_mission.setVisibility(View.VISIBLE);
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() does not stop the rest of onClick, so with Constant.isSlidingMenu set
				// the main sliding-menu screen is still started after this one closes.
				finish();
				if(Constant.isSlidingMenu){
		        	Log.i(TAG, "isSlidingMenu");
		        	Intent intent=new Intent(MissionListActivity.this, SMMainActivity.class);
		        	startActivity(intent);
		        }
			}
		});
		dtaskList=new ArrayList<TaskVO>();
		dailyAdapter=new DailyListAdapter(context, dtaskList);
		
		taskList=new ArrayList<TaskVO>();
		List<TaskVO> templist=TaskService.getInstance(context).getTaskList();
		// A null result from TaskService leaves taskList empty rather than failing.
		if(templist !=null){
			taskList.addAll(templist);
		}
		adapter=new MissionListAdapter(context, taskList);
		lv_daily_mission.setAdapter(dailyAdapter);
		lv_daily_mission.setSelection(0);
		lv_daily_mission.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dtaskList directly, which relies on the list order matching the
				// adapter's rows.
				TaskVO task=dtaskList.get(position);
				LayoutInflater inflater = LayoutInflater.from(MissionListActivity.this);  
		        View mDialog = inflater.inflate(R.layout.mission_info_dialog, null);
		        AlertDialog builder = new AlertDialog.Builder(MissionListActivity.this).create();
		        builder.setCancelable(true);
		        // The dialog is shown before setContentView so that the custom layout replaces the
		        // default AlertDialog content, which is built when the dialog first shows.
		        builder.show();
		        builder.setContentView(mDialog);
		        TextView tv_mission_name =(TextView) mDialog.findViewById(R.id.tv_mission_name);
		        tv_mission_name.setText(task.getcName());
		        TextView tv_description=(TextView) mDialog.findViewById(R.id.tv_description);
		        tv_description.setText("任务描述:"+task.getTaskDesc());
		        Button btn_cancel=(Button) mDialog.findViewById(R.id.btn_cancel);
		        btn_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
			}
		});
		lv_mission.setAdapter(adapter);
		lv_mission.setSelection(0);
		lv_mission.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same dialog as the daily list, but the row is taken from taskList.
				TaskVO task=taskList.get(position);
				LayoutInflater inflater = LayoutInflater.from(MissionListActivity.this);  
		        View mDialog = inflater.inflate(R.layout.mission_info_dialog, null);
		        AlertDialog builder = new AlertDialog.Builder(MissionListActivity.this).create();
		        builder.setCancelable(true);
		        builder.show();
		        builder.setContentView(mDialog);
		        TextView tv_mission_name =(TextView) mDialog.findViewById(R.id.tv_mission_name);
		        tv_mission_name.setText(task.getcName());
		        TextView tv_description=(TextView) mDialog.findViewById(R.id.tv_description);
		        tv_description.setText("任务描述:"+task.getTaskDesc());
		        Button btn_cancel=(Button) mDialog.findViewById(R.id.btn_cancel);
		        btn_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
			}
		});
		// The dialog is closed by the first progress update or by onPostExecute, whichever comes
		// first.
		setProgressDialog("任务查询", "正在查询任务信息", true);
		// On the first pass from onCreate dailytask is still null, so nothing is cancelled.
		if (dailytask!= null && !dailytask.isCancelled()) {
			dailytask.cancel(true);
		}
		// Clearing first ensures rows from an earlier run are not mixed with the new results.
		dtaskList.clear();
		dailyAdapter.notifyDataSetChanged();
		dailytask = new DailyTask();
		dailytask.execute("daily");
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt doInBackground, and after cancellation no further rows are
		// added to the destroyed screen.
		if (dailytask!= null && !dailytask.isCancelled()) {
			dailytask.cancel(true);
		}
	}
	/**
	 * doInBackground returns RET_SUC after publishing every row, or RET_CANCEL if it stopped
	 * early.
	 */
	private class DailyTask extends AsyncTask<String, TaskVO, Integer> {
		private static final int RET_SUC= 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		private static final int RET_NONE = 1;
		@Override
		protected Integer doInBackground(String... params) {
			int ret =RET_SUC;
			List<TaskVO> list=new ArrayList<TaskVO>();
			list.clear();
			list.addAll(DailyTaskService.getInstance(context).getTaskList());
			// Cancellation is checked before each row is published. For example, with five tasks
			// and a cancel after the second publish, the loop breaks on the third and returns
			// RET_CANCEL.
			for(TaskVO vo:list){
				if(isCancelled()){
					ret=RET_CANCEL;
					break;
				}
				publishProgress(vo);
			}
			return ret;
		}
		@Override
		protected void onProgressUpdate(TaskVO... values) {
			// Dismissing on the first row lets the list show as rows arrive. Later calls repeat
			// the dismiss without harm.
			cancelProgressDialog();	
			// The check is repeated on the UI thread because a cancel can land after
			// publishProgress has queued this update.
			if (!isCancelled()){
				dtaskList.add(values[0]);
				dailyAdapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			// With an empty daily list no progress update fires, so this is where the progress
			// dialog closes.
			cancelProgressDialog();
			switch (result){
				case RET_FAIL:
					Toast.makeText(context, "查询失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case RET_CANCEL:
					dtaskList.clear();
					break;
			}	
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dtaskList.clear();
			dailyAdapter.notifyDataSetChanged();
		}	
	}
}
