/*
 * Loads daily task definitions from the daily_task.xml asset into a static map and list, then
 * marks the tasks the server lists as completed. The constructor runs three steps in sequence: XML
 * parse, status reset, and a blocking server query. doTask builds the service in an AsyncTask's
 * background step, then on the UI thread opens MissionDialog2ButtonActivity for a task not yet
 * completed. Because the map and list are static, each construction replaces the data that doTask
 * and getTaskList read, and close() discards it.
 */
package com.cybelix.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixvolin.util.DateTimeUtil;
import com.cybelix.activitys.MissionDialog2ButtonActivity;
import com.cybelix.net.messages.task.QueryDailyTaskRequest;
import com.cybelix.net.messages.task.QueryDailyTaskResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DailyTaskService {

	private static final String TAG = "=====DailyTaskService=====";

	private static final String XML_TASK_FILE = "daily_task.xml";
	private static final String XML_ROOT = "tasks";
	private static final String XML_TASK = "task";
	/**
	 * Attribute names read from each task element; desc is itself a format string whose %s
	 * receives the money value.
	 */
	private static final String XML_TASK_ID = "id", XML_TASK_NAME = "name",
			XML_TASK_MONEY = "money", XML_TASK_DESC = "desc",XML_TASK_CNAME="cname";

	// 完毕任务日期分割
	private static final String DAILY_TASK_DATE_SIGN = ",";
	
	/** 领取金币完毕获取的信息 */
	private static final String NOTE_DEF = "您完成了每日任务[%s]，可领取%s金币";
	
	private static final String NOTE_DEF_CANDLE = "您成功领取了%s根蜡烛";
	
	private Context context;
	// current Object
	private static DailyTaskService instance;

	// 每日任务信息
	private static Map<Integer, TaskVO> taskMap;
	
	/**
	 * Set true on every return path of the constructor after the server query, including null and
	 * empty replies.
	 */
	private boolean isInitFinish = false;

	// 任务信息
	private static List<TaskVO> taskList;
	
	private static TaskVO doTaskVo;
	private AlertDialog ad;

	/**
	 * TASK_UNDO and TASK_COMPLETED are the status values stored on TaskVO; the TASK_ID values are
	 * matched against the ids from the XML and the server list.
	 */
	public final static int TASK_UNDO = 1;
	public final static int TASK_COMPLETED = 2;
	public final static int TASK_SERV_RET_SUCCESS = 1;
	public final static int TASK_SERV_RET_FAIL = 2;
	public final static int TASK_ID_CANDLE = 1;
	public final static int TASK_ID_SINA = 2;
	public final static int TASK_ID_QQ = 3;
	public final static int TASK_ID_QZONE = 4;
	public final static int TASK_ID_REN = 5;
	public final static int TASK_ID_DOUBAN = 6;
	

	private DailyTaskService(Context context) {
		this.context = context;
		//文件解析
		initFromXml();

		// Must follow initFromXml, because it iterates the list that method creates.
		clearAllStatus();
		/** 获取后台数据信息 */
		QueryDailyTaskResponse response =(QueryDailyTaskResponse)ConnectionService.sendNoLogicMessage(new QueryDailyTaskRequest());
		
		if (null == response){
			isInitFinish=true;
			return;
		}
		
		if (response.getList().size() == 0) {
			isInitFinish=true;
			return;
		}
		
		// Ids absent from the XML are skipped: with XML ids 1 to 6 and a reply of [1, 99], only
		// task 1 becomes completed.
		for (int id : response.getList()) {
			Log.d(TAG, String.format("task completed id=%d", id));
			TaskVO task = taskMap.get(id);
			if (task != null) {
				task.setTaskStatus(TASK_COMPLETED);
			}
		}
		isInitFinish=true;
	}

	public static DailyTaskService getInstance(Context context) {
		// Each call builds a new service, rerunning the parse and the server query and overwriting
		// the static map and list.
		DailyTaskService instance=new DailyTaskService(context);
		return instance;
	}

	/**
	 * Clears the static state shared by all instances; doTask's UI step checks taskMap for null
	 * before using it.
	 */
	public static void close() {
		instance = null;
		if (taskMap != null) {
			taskMap.clear();
			taskMap = null;
		}
		if (taskList != null) {
			taskList.clear();
			taskList = null;
		}
	}

	/**
	 * 删除所有任务的状态
	 */
	private void clearAllStatus() {
		for (TaskVO task : taskList) {
			task.removeTaskStatus();
		}
	}

	/**
	 * 根据任务完成时间判断是否为当天的任务
	 * 
	 * @param dateStr
	 * @return boolean
	 */
	public static boolean isDailyTask(String dateStr) {
		// Only year, month and day of month are compared, so any two times on the same calendar
		// day return true.
		Date curdate = DateTimeUtil.nowDate();
		Date date = DateTimeUtil.toDate(dateStr);
		return date.getYear() == curdate.getYear()
				&& date.getMonth() == curdate.getMonth()
				&& date.getDate() == curdate.getDate();
	}

	/**
	 * 任务完成时间，为空时返回null
	 *
	 * @param task
	 * @return
	 */
	public static String userNameWithDateStr(TaskVO task) {
		String task_finish_date = task.getDtaskFinishTime();
		// An empty string is normalized to null, so callers test a single case.
		if (task_finish_date == null || task_finish_date.length() <= 0) {
			task_finish_date = null;
		}
		return task_finish_date;
	}

	public static String getCurrentUsername(){
		// Supplies the second argument that doTask passes to setDtaskFinishTime.
		return ConnectionService.myInfo().getName();
	}
	
	/**
	 * 加载任务信息后，若任务未完成则弹出任务对话框
	 *
	 * @param taskId
	 * @param activity
	 * @return void
	 */
	public static void doTask(final int taskId, final Context activity) {

		new AsyncTask<Void,Void,DailyTaskService>() {
			protected DailyTaskService doInBackground(Void... params){
				return DailyTaskService.getInstance(activity);
			};
			protected void onPostExecute(DailyTaskService dts) {
				// taskMap is static and may have been nulled by close() between the background and
				// UI steps; unknown ids are ignored.
				if (taskMap!=null) {
					TaskVO task = taskMap.get(taskId);
					if (task == null) {
						return;
					}
					Log.d(TAG, "doTask[%s]", task.getcName());

					if (task.getTaskStatus() != TASK_COMPLETED) {

						// For the candle task no finish time is recorded and no note extra is
						// added, so the dialog opens without a note.
						if (taskId != TASK_ID_CANDLE){
							//领取蜡烛的任务判断
							task.setDtaskFinishTime(DateTimeUtil.getDateTimeString(),DailyTaskService.getCurrentUsername());
						}
						
						Intent intent = new Intent(activity,MissionDialog2ButtonActivity.class);
						// NEW_TASK lets startActivity work when the passed Context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						
						if(taskId != TASK_ID_CANDLE){
							// With cName "Share" and money "10", the note names the task Share and
							// a reward of 10 coins.
							intent.putExtra("com.cybelix.note",String.format(NOTE_DEF, task.getcName(),task.getTaskMoney()));
						}
						
						activity.startActivity(intent);
					}
				}
			};
		}.execute();
	}

	/**
	 * 解析xml文件
	 */
	private void initFromXml() {
		InputStream xml = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Fresh collections on every parse; if parsing fails partway, the tasks read so far
		// remain.
		taskMap = new HashMap<Integer, TaskVO>();
		taskList = new ArrayList<TaskVO>();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			xml = context.getResources().getAssets().open(XML_TASK_FILE);

			Document doc = builder.parse(xml);
			Element root = doc.getDocumentElement();

			NodeList tasks = root.getElementsByTagName(XML_TASK);
			for (int i = 0; i < tasks.getLength(); i++) {
				Element task = (Element) tasks.item(i);
				// A non-numeric id throws NumberFormatException, which is not among the caught
				// types and leaves the constructor.
				int taskId = Integer.parseInt(task.getAttribute(XML_TASK_ID));
				String taskName = task.getAttribute(XML_TASK_NAME);
				String moneyStr = task.getAttribute(XML_TASK_MONEY);
				String descText = task.getAttribute(XML_TASK_DESC);
				String cName = task.getAttribute(XML_TASK_CNAME);
				descText = String.format(descText, moneyStr);

				TaskVO vo = new TaskVO();

				Log.d(TAG, String.format("[%d][%s][%s][%s]", taskId, taskName,
						moneyStr, descText));

				vo.setTaskId(taskId);
				vo.setTaskName(taskName);
				vo.setTaskMoney(moneyStr);
				vo.setTaskDesc(descText);
				vo.setTaskStatus(TASK_UNDO);
				vo.setcName(cName);
				// With a duplicate id the map keeps the last element while the list keeps both.
				taskMap.put(taskId,vo);
				taskList.add(vo);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			try {
				xml.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public List<TaskVO> getTaskList() {
		Log.d(TAG, "taskList="+taskList.size());
		// Returns the shared static list itself, so status changes made later are visible to the
		// caller.
		return taskList;
	}
	
	public TaskVO getTaskVO() {
		return doTaskVo;
	}

}
