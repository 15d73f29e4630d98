/*
 * Application subclass that stores itself in a static field on creation, loads the saved
 * sliding-menu flag into Constant.isSlidingMenu, installs CrashHandler as the default uncaught
 * exception handler and starts LOCAlarm.
 */
package com.ixreria.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.cybelix.alarm.LOCAlarm;
import com.cybelix.constant.Constant;

public class MyApp extends Application {

	public static final String KEY_IS_SLIDING = "isSliding";

	private static Application instance;

	public MyApp(){
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getInstance(){
		return instance;
	} 
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences prefUserInfo =  getSharedPreferences("com.brisavo.userInfo", MODE_PRIVATE);
		Constant.isSlidingMenu = prefUserInfo.getBoolean(KEY_IS_SLIDING, Constant.DEFAUT_IS_SLIDING_MENU);
		//注册开启程序（应用崩溃捕获方法）
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
		// 启动定时器
		LOCAlarm.startAlarm();
	}

	// 设置用户是否设置了滑动菜单
	public static void setIsSlidingMenu(boolean isSM){
		// Writes to the same preferences file and key that onCreate reads, then updates Constant
		// so the new value takes effect without a restart.
		SharedPreferences.Editor editor = getInstance().getSharedPreferences("com.brisavo.userInfo", MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IS_SLIDING, isSM);
		editor.commit();
		Constant.isSlidingMenu = isSM;
	}
}
