/*
 * Final registration screen: it checks the typed username and password, asks the server on a
 * worker thread whether the name is free, then registers the account, logs in and opens the main
 * screen. Control runs from onClick to sendGetUserInfoByName, which posts a HandlerMessage to
 * myHandler. The executor added in onCreate receives it and, if the name is free, fills
 * ConnectionService.regVO and starts RegTask. RegTask sends the whole shared regVO, saves the
 * credentials to preferences, logs in and hands a local result code to onPost. The progress dialog
 * opened in onClick stays up until one of these paths closes it.
 */
package com.cybelix.activitys.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.PPBgVO;
import com.cybelix.net.ClientException;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.services.CallService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

public class RegUsernamePwdActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG = "=====RegUsernamePwdActivity=====";
	private EditText et_username;
	private EditText et_pwd;
	private EditText et_re_pwd;
	private Button btn_finish;
	private Button btn_back;
	private Context context;
	
	/**
	 * Local result codes passed from RegTask and login() to onPost; RET_SUC is the only one that
	 * navigates instead of showing a toast.
	 */
	private final static int RET_FAILED = 1;
	private final static int RET_SUC = 2;		//注册成功

	private final static int RET_NAME_EXISTS = 3;
	private final static int RET_LIMIT = 4;
	private final static int RET_LOGIN_FAILED = 5;
	private final static int RET_LOGIN_PWD = 6;
	private final static int RET_LOGIN_NONE = 7;
	private final static int RET_LOGIN_FORBIDEN = 8;
	private final static int RET_LOGIN_DEVICE = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_username_pwd);
		
		context = getApplicationContext();
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_re_pwd = (EditText) findViewById(R.id.et_re_pwd);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_finish.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Registered in onCreate, before any click can start the lookup, so every message that
		// sendGetUserInfoByName posts has a receiver.
		myHandler.addExecuter(HandlerMessage.TYPE_REG_USER_GET_USER, new BaseHandler.Executer(){
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType == HandlerMessage.TYPE_REG_USER_GET_USER){
					switch(msgStatus){
					case HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_YES:
						//user name already used
						cancelProgressDialog();
						Toast.makeText(context, (String)msgObj, Toast.LENGTH_SHORT).show();
						break;
					// Only this branch keeps the progress dialog open, because RegTask continues
					// the same operation and onPost closes the dialog later.
					case HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_NO:
						//name available, start registration task
						ConnectionService.regVO.setName(et_username.getText().toString());
						MD5 md5 = new MD5();
						// regVO holds the MD5 hash, not the typed text, and RegTask later sends
						// and stores this hashed value.
						String pwdMD5 = md5.getMD5ofStrUpperCase(et_pwd.getText().toString());
						ConnectionService.regVO.setPassword(pwdMD5);
						new RegTask().execute();
						break;
					case HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_FAILED:
						//registration error
						cancelProgressDialog();
						Toast.makeText(context, (String)msgObj, Toast.LENGTH_SHORT).show();
						break;
					default:
						cancelProgressDialog();
						Log.d(TAG, "wrong msgStatus = "+ msgStatus);
					}			
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_finish:
			// A false result from Util.isEditTextNull leads to the empty-field toast, so a true
			// result is taken to mean the field has text.
			if(!Util.isEditTextNull(this.et_username)){
				Toast.makeText(this, R.string.toast_null_username, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!Util.isEditTextNull(this.et_pwd)){
				Toast.makeText(this, R.string.toast_null_password, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!Util.isEditTextNull(this.et_re_pwd)){
				Toast.makeText(this, R.string.toast_null_repassword, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String name = et_username.getText().toString();
			// The name must begin with 7 to 32 ASCII letters or digits; for example "abc123" has
			// only six and is rejected.
			if(!ValidateUtil.isRegExp(name,"\\b(^[A-Za-z0-9]{7,32})\\b")){
				Toast.makeText(this, R.string.toast_check_username, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A name such as "1234567" passes the length rule above but is refused here because it
			// is all digits.
			if(ValidateUtil.isRegExp(name,"\\b(^\\d+$)\\b")){
				Toast.makeText(this, "用户名不能使用纯数字！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!ValidateUtil.isRegExp(et_pwd.getText().toString(), "\\b(^[a-zA-Z0-9]{6,32})\\b")){
				Toast.makeText(this, R.string.toast_check_password, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Both passwords are trimmed before comparing, while the length and character rule
			// above ran on the untrimmed first field.
			if(!et_pwd.getText().toString().trim().equals(et_re_pwd.getText().toString().trim())){
				Toast.makeText(this, R.string.toast_check_repassword, Toast.LENGTH_SHORT).show();
				return;
			}
			
			setProgressDialog("账号注册", "正在注册", true);
			// The network lookup runs off the UI thread, and its result comes back only through
			// myHandler, so this thread never touches the views.
			new Thread(){
				public void run(){
					GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
					req.setName(RegUsernamePwdActivity.this.et_username.getText().toString());
					sendGetUserInfoByName(req, RegUsernamePwdActivity.this);
				}
			}.start();			
			break;
		}
	}
	

	/**
	 * Posts exactly one TYPE_REG_USER_GET_USER message for each call. A ClientException, a null
	 * response or an unexpected ret code becomes EXIST_FAILED with a retry notice; RET_NONE
	 * becomes EXIST_NO (name free); RET_EXIST becomes EXIST_YES. The returned response is ignored
	 * by onClick.
	 */
	private GetUserInfoByNameResponse sendGetUserInfoByName(GetUserInfoByNameRequest req, Activity activity){
		GetUserInfoByNameResponse resp = null;
		try {
			resp = (GetUserInfoByNameResponse)CallService.getInstance().getUserInfoByName(req);
		} catch (ClientException e) {
			Log.d(TAG, "ret="+ e.toString());
			HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REG_USER_GET_USER);
			hMsg.setMessageStatus(HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_FAILED);
			hMsg.setObj("注册失败，请稍候再试");
			Message toHandler = myHandler.obtainMessage();
			toHandler.obj = hMsg;
			myHandler.sendMessage(toHandler);
			return null;
		}
		if(resp == null){
			Log.d(TAG, "resp==null");
			HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REG_USER_GET_USER);
			hMsg.setMessageStatus(HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_FAILED);
			hMsg.setObj("注册失败，请稍候再试");
			Message toHandler = myHandler.obtainMessage();
			toHandler.obj = hMsg;
			myHandler.sendMessage(toHandler);
			resp = null;
		}else{
			Log.d(TAG, "ret="+ resp.getRet());
			if(resp.getRet() == GetUserInfoByNameResponse.RET_NONE){
				//user name not found, so it is available
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REG_USER_GET_USER);
				hMsg.setMessageStatus(HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_NO);
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			}else if(resp.getRet() == GetUserInfoByNameResponse.RET_EXIST){
				//user name already used
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REG_USER_GET_USER);
				hMsg.setMessageStatus(HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_YES);
				hMsg.setObj("用户名已被使用");
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			}else{
				//failed
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REG_USER_GET_USER);
				hMsg.setMessageStatus(HandlerMessage.STATUS_REG_USER_GET_USER_EXIST_FAILED);
				hMsg.setObj("注册失败，请稍候再试");
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			}
		}
		return resp;
	}
	
	/**
	 * Logs in with null arguments right after RegTask has written the new account to preferences.
	 * It maps LoginResponse codes to local codes, and a null response or unknown ret stays
	 * RET_LOGIN_FAILED.
	 */
	private int login(){
		int status = RET_LOGIN_FAILED;
		
		LoginResponse lresp = ConnectionService.login(null,null);
		if(lresp != null){
			switch(lresp.getRet()){
				case LoginResponse.RET_SUC:
				case LoginResponse.RET_SUC_DEVICE:
					// Birth date fields are copied from preferences into the in-memory user info,
					// with -1 when a key is absent.
					ConnectionService.myInfo().getUserInfo()
						.setBirthYear(ConnectionService.getPreferences().getInt("account_birth_year", -1));
					ConnectionService.myInfo().getUserInfo()
						.setBirthMonth(ConnectionService.getPreferences().getInt("account_birth_month", -1));
					ConnectionService.myInfo().getUserInfo()
						.setBirthDay(ConnectionService.getPreferences().getInt("account_birth_day", -1));
					status = RET_SUC;
					break;
				case LoginResponse.RET_NONE:
					status = RET_LOGIN_NONE;
					break;
				case LoginResponse.RET_WRONG_PWD:
					status = RET_LOGIN_PWD;
					break;
				case LoginResponse.RET_ACCOUNT_FORBIDEN:
					status = RET_LOGIN_FORBIDEN;
					break;
				case LoginResponse.RET_DEVICE_FORBIDEN:
					status = RET_LOGIN_DEVICE;
					break;
				default:
					Log.d(TAG, "wrong loginResponse ret = " + lresp.getRet());
					break;
			}
		}
		
		return status;
	}
	
	/**
	 * Runs on the UI thread after RegTask. Failures close the dialog and show a toast; for example
	 * RET_LIMIT shows the registration-limit notice.
	 */
	private void onPost(int ret){
		if(ret != RET_SUC){
			cancelProgressDialog();
		}
		String notice = null;
		switch(ret){
			case RET_FAILED:
				notice = "注册失败，请稍候再试";
				break;
			case RET_SUC:
				// The dialog is left open on success because every activity is finished before the
				// main screen starts.
				BaseActivity.finishAllActivity();
				Intent intent;
				// Constant.isSlidingMenu chooses between the sliding-menu main screen and the
				// plain one.
				if(Constant.isSlidingMenu){
					intent = new Intent(this, SMMainActivity.class);
				}else{
					intent = new Intent(this, MainActivity.class);
				}
				
				startActivity(intent);
				break;
			case RET_NAME_EXISTS:
				notice = "用户名已被使用";
				break;
			case RET_LIMIT:
				notice = "您已经达到用户注册数量上限，无法再次注册！";
				break;
			case RET_LOGIN_FAILED:
				notice = "登陆失败，请稍候再试！";
				break;
			case RET_LOGIN_PWD:
				notice = "密码错误";
				break;
			case RET_LOGIN_NONE:
				notice = "用户不存在";
				break;
			case RET_LOGIN_FORBIDEN:
				notice = "本用户已被禁用";
				break;
			case RET_LOGIN_DEVICE:
				notice = "本设备已被禁用";
				break;
			default:
				break;
		}
		if(notice != null){
			Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does the registration and follow-up login off the UI thread, returning a local result code
	 * that onPostExecute forwards to onPost.
	 */
	private class RegTask extends AsyncTask<Void, Void, Integer>{


		@Override
		protected Integer doInBackground(Void... params) {
			// The photo at regVO's URI is scaled to 200 by 200 and written at quality 100 to a
			// newly generated path; the small and the original pictures are both sent below.
			String fileNameBig = ConnectionService.regVO.getPhotoUri();
			String fileName = ConnectionService.genPhotoPath();
			PictureService.pic2File(PictureService.resizePic(PictureService.getPicByUri(fileNameBig), 
					200, 200),
					fileName, 100);
			
			RegUserResponse resp = null;
			RegUserRequest regReq = new RegUserRequest("10,10");
			regReq.setName(ConnectionService.regVO.getName());
			regReq.setPassword(ConnectionService.regVO.getPassword());
			
			regReq.setNick(ConnectionService.regVO.getNick());
			regReq.setSex(ConnectionService.regVO.getSex());
			regReq.setAge(ConnectionService.regVO.getAge());
			regReq.setProvince(ConnectionService.regVO.getProvince());
			regReq.setCity(ConnectionService.regVO.getCity());
			regReq.setDeviceId(ConnectionService.deviceId);
			regReq.setPhoto(PictureService.picUri2bytes(fileName));
			regReq.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
			// The channel read from the manifest goes with the request, falling back to a default
			// when it cannot be read.
			regReq.setChannel(getChannel());
			
			try {
				resp = (RegUserResponse)CallService.getInstance().regUser(regReq);
			} catch (ClientException e) {
				Log.d(TAG, "register account ret="+ e.toString());
				return RET_FAILED;
			}
			if(resp == null){
				Log.d(TAG, "register account resp==null");
				return RET_FAILED;
			}
			
			int ret = RET_FAILED;

			Log.d(TAG, "register account ret="+ resp.getRet());
			// Credentials go into preferences before login() is called, so login() can use the
			// stored name, hashed password and device id.
			if(resp.getRet() == RegUserResponse.RET_SUC){
				//reg success, then login
				SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
				editor.putString("account_name", ConnectionService.regVO.getName());
				editor.putString("account_password", ConnectionService.regVO.getPassword());
				editor.putString("account_device_id", ConnectionService.deviceId);
				editor.putString("account_phone", ConnectionService.sysPhone);
				
				editor.commit();
				
				int loginRet = login();
				// A failed login after a successful registration reports the login error code, not
				// a registration failure.
				if(loginRet != RET_SUC){
					ret = loginRet;
				}else{
					//set the default bg
					String bgUri = ConnectionService.genPhotoPath();
					PictureService.pic2File(BitmapFactory.decodeResource(getResources(), R.drawable.cover1), bgUri);
					SetBackgroundRequest bgReq = new SetBackgroundRequest();
					bgReq.setPic(PictureService.picUri2bytes(bgUri));
					SetBackgroundResponse bgResp = (SetBackgroundResponse)ConnectionService.sendNoLogicMessage(bgReq);
					if(bgResp != null){
						PPBgVO.updateUserBg(new PPBgVO(ConnectionService.regVO.getName(), bgUri));
					}
					
					ret = RET_SUC;
				}
			}else if(resp.getRet() == RegUserResponse.RET_EXIST){
				ret = RET_NAME_EXISTS;
			}
			else if(resp.getRet() == RegUserResponse.RET_REACH_LIMIT){
				ret = RET_LIMIT;
			}else{
				// An unknown ret code keeps ret at RET_FAILED, which shows the generic retry
				// notice.
				Log.d(TAG, "wrong RegUserResponse ret = " + resp.getRet());
			}
					
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			onPost(ret);
	    }
		
		
	}
	
	/**
	 * 获取渠道号
	 * @return 字符串格式渠道号标识
	 */
	private String getChannel() {
		// Reads the CHANNEL meta-data of this package. Any exception, including a missing
		// meta-data bundle, gives Constant.DEFUALT_CHANNEL, but a bundle without the key yields
		// null from getString.
		String channel = "";
		try {
			ApplicationInfo info = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			channel = info.metaData.getString("CHANNEL");
			Log.d(TAG, String.format("channel = %s", channel));
		} catch (Exception e) {
			e.printStackTrace();
			channel = Constant.DEFUALT_CHANNEL;
		}
		return channel;
	}

}
