/*
 * Holds one task's descriptive fields in memory, but keeps its status and per-user daily finish
 * time in the shared preferences returned by ConnectionService, keyed by task name. Any instance
 * with the same taskName sees the same stored values, so taskName must be set before any
 * preference accessor is used.
 */
package com.cybelix.task;

import android.content.SharedPreferences;

import com.cybelix.services.ConnectionService;

public class TaskVO {

	private static final String DAILY_TIME = "_time_";
	private int taskId;
	private String taskName;
	private String taskMoney;
	private String taskDesc;
	private String cName;
	private int servRetStatus;//一键任务服务状态
	private String servRetDesc;//一键任务服务中文提示

    private int dtaskStatus;   // 每日任务状态

	public int getServRetStatus() {
		return servRetStatus;
	}

	public void setServRetStatus(int servRetStatus) {
		this.servRetStatus = servRetStatus;
	}

	public String getServRetDesc() {
		return servRetDesc;
	}

	public void setServRetDesc(String servRetDesc) {
		this.servRetDesc = servRetDesc;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskMoney() {
		return taskMoney;
	}

	public void setTaskMoney(String taskMoney) {
		this.taskMoney = taskMoney;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	/**
	 * Returns 1 when no status is stored for this task name, which includes after
	 * removeTaskStatus.
	 */
	public int getTaskStatus() {
		return ConnectionService.getPreferences().getInt(taskName, 1);
	}

	public void setTaskStatus(int taskStatus) {
	    SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
	    editor.putInt(taskName, taskStatus);
	    editor.commit();
	}

	/**
	 * The key is taskName + "_time_" + the current username, so each user has a separate finish
	 * time; returns an empty string when none is stored.
	 */
	public String getDtaskFinishTime() {
		return ConnectionService.getPreferences().getString(taskName + DAILY_TIME + DailyTaskService.getCurrentUsername(), "");
	}

	/**
	 * The caller's username must match DailyTaskService's current username, or getDtaskFinishTime
	 * will not read this value back.
	 */
	public void setDtaskFinishTime(String time, String currentUserName) {
	    SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
	    editor.putString(taskName + DAILY_TIME + currentUserName, time);
	    editor.commit();
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public void removeTaskStatus() {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.remove(taskName);
		editor.commit();
	}
}
