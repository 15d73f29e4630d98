/*
 * Loads one-time task definitions from the task.xml asset, marks the tasks the server reports as
 * completed, and on a task's first completion notifies the server and then shows
 * MissionDialogActivity with a reward note. getInstance lazily creates a single shared instance.
 * Its constructor starts a worker thread that runs the parse, the status reset and the server
 * query in that order, then sets isInitFinish. doTask does nothing until that flag is true.
 * close() clears the static data and the instance, so the next getInstance reloads everything.
 */
package com.cybelix.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.net.messages.task.QueryTaskRequest;
import com.cybelix.net.messages.task.QueryTaskResponse;
import com.cybelix.net.messages.task.TaskCompleteRequest;
import com.cybelix.net.messages.task.TaskCompleteResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public class TaskService {

	private static final String TAG = "=====TaskService=====";

	private static final String XML_TASK_FILE = "task.xml";
	private static final String XML_ROOT = "tasks";
	private static final String XML_TASK = "task";
	private static final String XML_TASK_ID = "id", XML_TASK_NAME = "name",
			XML_TASK_MONEY = "money", XML_TASK_DESC = "desc", XML_TASK_CNAME = "cname";

	/** 领取金币完毕获取的信息 */
	private static final String NOTE_DEF = "您完成了任务[%s]，奖励%s金币";

	private Context context;
	// current Object
	private static TaskService instance;

	// 任务信息
	private static Map<Integer, TaskVO> taskMap;

	/**
	 * volatile makes the worker thread's write visible to the thread calling doTask; it is set on
	 * all three return paths after the query.
	 */
	private volatile boolean isInitFinish = false;

	// 任务信息
	private static List<TaskVO> taskList;

	private AlertDialog ad;

	public final static int TASK_UNDO = 1;
	public final static int TASK_COMPLETED = 2;
	
	public final static int TASK_ID_HEAD = 1;//头像
	public final static int TASK_ID_SIGN = 2;//个人签名
	public final static int TASK_ID_EMAIL = 3;//验证邮箱
	public final static int TASK_ID_NEAR = 4;//近距离搭讪
	public final static int TASK_ID_ONLINE = 5;//在线搭讪
	public final static int TASK_ID_FOLLOWING = 6;//关注他人
	public final static int TASK_ID_FOLLOWER = 7;//被人关注
	public final static int TASK_ID_SEND_TEXT = 8;//搭讪文字信息
	public final static int TASK_ID_SEND_PIC = 9;//搭讪图片信息
	public final static int TASK_ID_SEND_AUDIO = 10;//搭讪语音信息
	public final static int TASK_ID_NEWS = 11;//获取系统消息
	public final static int TASK_ID_COMMENT = 12;//系统消息评论
	public final static int TASK_ID_SEND_GIFT = 13;//发送礼物
	public final static int TASK_ID_REC_GIFT = 14;//接受礼物
	public final static int TASK_ID_SINA = 15;//关联新浪
	public final static int TASK_ID_QQ = 16;//关联腾讯微博
	public final static int TASK_ID_QZONE = 17;//关联腾讯空间。
	public final static int TASK_ID_REN = 18;//进入人人。
	public final static int TASK_ID_DOUBAN = 19;//进入豆瓣。
	public final static int TASK_ID_SMS = 20;//验证手机

	/**
	 * Returns immediately; the map and list are filled in asynchronously by the thread started
	 * here.
	 */
	private TaskService(Context context) {
		this.context = context;
		// 文件解析
		new Thread(){
			public void run() {
				initFromXml();
				// Must run after initFromXml, which creates the list being iterated.
				clearAllStatus();
				/** 获取后台数据信息 */
				QueryTaskResponse response = (QueryTaskResponse) ConnectionService
						.sendNoLogicMessage(new QueryTaskRequest());

				if (null == response) {
					isInitFinish = true;
					return;
				}

				if (response.getList().size() == 0) {
					isInitFinish = true;
					return;
				}

				// Ids the server reports but the XML lacks are skipped, so the reply cannot add
				// tasks.
				for (int id : response.getList()) {
					Log.d(TAG, String.format("task completed id=%d", id));
					TaskVO task = taskMap.get(id);
					if (task != null) {
						task.setTaskStatus(TASK_COMPLETED);
					}
				}
				isInitFinish = true;
			};
		}.start();
		
	}

	public static TaskService getInstance(Context context) {
		// Only the first call constructs; later calls return the same object until close() nulls
		// it.
		if(instance ==null){
			instance = new TaskService(context);
		}
		return instance;
	}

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
	 * 向后台提交任务完成，成功后弹出任务对话框
	 * 
	 * @param taskId
	 * @param activity
	 * @return void
	 */
	public void doTask(final int taskId, final Context activity) {
		Log.d(TAG, "doTask init [%b]", isInitFinish);
		// Calls made before the worker thread finishes are dropped, not queued.
		if (isInitFinish) {
			final TaskVO task = taskMap.get(taskId);
			if (task == null) {
				return;
			}
			Log.d(TAG, "doTask[%s]", task.getcName());
			// Tasks already completed make no server call and show no dialog.
			if (task.getTaskStatus() != TASK_COMPLETED) {
				new Thread() {
					public void run() {
						TaskCompleteRequest req = new TaskCompleteRequest();
						req.setId(task.getTaskId());
						TaskCompleteResponse resp = (TaskCompleteResponse) ConnectionService
								.sendNoLogicMessage(req);
						// Any non-null reply counts as success; a null reply leaves the task
						// undone, so a later doTask sends the request again.
						if (resp != null) {
							task.setTaskStatus(TASK_COMPLETED);
							Intent intent = new Intent(activity,
									MissionDialogActivity.class);
							// The activity is started from the worker thread, with NEW_TASK so a
							// non-Activity Context can be used.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// With cName "Avatar" and money "20", the note names the task Avatar
							// and a reward of 20 coins.
							intent.putExtra("com.cybelix.note", String
									.format(NOTE_DEF, task.getcName(),
											task.getTaskMoney()));
							activity.startActivity(intent);
						}
					};
				}.start();
			}
		}
	}

	/**
	 * 解析xml文件
	 */
	private void initFromXml() {
		InputStream xml = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Replaces the static collections on each parse; the TaskVO objects created below are what
		// doTask later marks completed.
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
				// A non-numeric id throws NumberFormatException, which is not caught here and ends
				// the worker thread before isInitFinish is set.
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
				// With a duplicate id the map holds the later element while the list holds both.
				taskMap.put(taskId, vo);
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
		// The shared static list is returned directly, so it reflects later status changes and is
		// null after close().
		return taskList;
	}

}
