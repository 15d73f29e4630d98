/*
 * Shows the signed-in user's profile from the cached ConnectionService.myInfo() record and lets
 * the user edit its fields. Each editable row opens a sub-activity or dialog. The result comes
 * back through onActivityResult or the sex dialog, which shows a progress dialog and sends the
 * matching request on a new thread. On success that thread updates the cached user info, then
 * posts a TYPE_SETTING_INFO message; the executer registered in onCreate closes the dialog and
 * redraws everything through setInfo. The head photo passes through camera or gallery, then crop,
 * filter and upload. MyGiftTask shows the first received gift through the shared ImageFetcher.
 */
package com.cybelix.activitys.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.CitiesActivity;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.model.GiftVO;
import com.cybelix.model.MyGiftsVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetAreaRequest;
import com.cybelix.net.messages.SetAreaResponse;
import com.cybelix.net.messages.SetEMailRequest;
import com.cybelix.net.messages.SetEMailResponse;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.SetSexRequest;
import com.cybelix.net.messages.SetSexResponse;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.gift.GetMyGiftsRequest;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.io.File;
import java.util.List;

/**
 * Profile screen that acts as the click listener for every editable row and as the receiver of
 * every sub-activity result.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "=====PersonalInfoActivity=====";
	/**
	 * Only gift image view on the screen; MyGiftTask loads the first gift into it.
	 */
	private RecyclingImageView iv_gift1;
	private TextView tv_pp_number;// 彩币帐号
	private TextView tv_nick_name; // 昵称
	private TextView tv_sex; // 性别

	private TextView tv_age; // 年龄
	private TextView tv_city; // 地点
	private TextView tv_signature; // 我的签名
	private TextView tv_email;// 我的邮件
	private TextView tv_glamour;// 魅力
	private TextView tv_gold;// 彩币

	private LinearLayout ll_nick_name;// 昵称
	private LinearLayout ll_sex; // 性别
	private LinearLayout ll_age; // 年龄
	private LinearLayout ll_city; // 城市
	private LinearLayout ll_signature; // 我的签名
	private LinearLayout ll_email;// 我的邮件
	private LinearLayout ll_glamour;// 魅力
	private RelativeLayout ll_set_head_img;
	private RelativeLayout ll_my_gift;

	private ImageButton btn_back;

	private ImageView iv_head_img;
	/**
	 * File the camera writes into; set in selectHeadImg and read when the REQUEST_CAMERA result
	 * arrives, so it must outlive the trip to the camera app.
	 */
	private static File picture;
	/**
	 * Target path of the crop step; assigned just before startPhotoZoom and read back when
	 * REQUEST_ZOOM returns.
	 */
	private String tmpPic;

	/**
	 * Written by the sex dialog's item clicks and read later by the upload thread started from the
	 * positive button.
	 */
	private int checkItem = 0; // 性别弹出框内容 0：男；1:女；

	private Context context;

	/**
	 * Current gift-loading task; any running one is cancelled before a new one starts and again in
	 * onDestroy, so at most one updates the views.
	 */
	private MyGiftTask mgTask;

	/**
	 * Created in onCreate and used from MyGiftTask.onProgressUpdate; its cache is flushed, paused
	 * and closed by the lifecycle methods below.
	 */
	public static ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_personal_info);
		context = getApplicationContext();
		// The image cache may take 5% of the memory available to the app.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ConnectionService.getPicCache());
		cacheParams.setMemCacheSizePercent(0.05f);
		mImageFetcher = new ImageFetcher(this, 30);
		mImageFetcher.setLoadingImage(R.drawable.gift_default);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// Views must be found and listeners set before any handler message can call setInfo.
		init();
		// Every profile update posts TYPE_SETTING_INFO here. Success and failure both call
		// setInfo, so labels changed before the server answered (such as the sex picked in the
		// dialog) are redrawn from the cached values. On failure, msgObj carries the message shown
		// in the toast.
		myHandler.addExecuter(HandlerMessage.TYPE_SETTING_INFO, new BaseHandler.Executer()
		{
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj)
			{
				if (msgType == HandlerMessage.TYPE_SETTING_INFO)
				{
					cancelProgressDialog();
					switch (msgStatus)
					{
						// 成功
						case HandlerMessage.STATUS_SETTING_INFO_SUC:
						{
							setInfo();
						}
							break;
						// 报错:
						case HandlerMessage.STATUS_SETTING_INFO_FAILED:
						{
							setInfo();
							Toast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
						}
							break;
						default:
							Log.d(TAG, "wrong msgStatus = " + msgStatus);
					}
				}
			}
		});
	}

	/**
	 * Tells the fetcher to drop pending work early and writes its cache out while the screen is
	 * hidden; onResume switches early exit off again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	/**
	 * Closes the image cache and stops any gift lookup still running, so it can no longer post to
	 * this destroyed screen.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mImageFetcher.closeCache();
		if (mgTask != null && !mgTask.isCancelled())
		{
			mgTask.cancel(true);
		}
	}

	/**
	 * Redraws on each return to the screen, which also picks up changes made elsewhere and
	 * restarts the gift task.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		setInfo();
	}

	/**
	 * Binds views and routes all row clicks to onClick; called once from onCreate.
	 */
	public void init()
	{
		ll_set_head_img = (RelativeLayout) findViewById(R.id.ll_set_head_img);
		ll_nick_name = (LinearLayout) findViewById(R.id.ll_nick_name);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_signature = (LinearLayout) findViewById(R.id.ll_signature);
		ll_glamour = (LinearLayout) findViewById(R.id.ll_glamour);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		tv_glamour = (TextView) findViewById(R.id.tv_glamour);
		iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_pp_number = (TextView) findViewById(R.id.tv_pp_number);
		ll_my_gift = (RelativeLayout) findViewById(R.id.ll_my_gift);
		ll_set_head_img.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_nick_name.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_age.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_signature.setOnClickListener(this);
		ll_glamour.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		ll_my_gift.setOnClickListener(this);
		iv_gift1 = (RecyclingImageView) findViewById(R.id.iv_gift1);
	}

	/**
	 * Fills every field from the cached user record and restarts the gift task. The header shows
	 * the big photo if it is cached. Otherwise it shows the small photo now, fetches the big one
	 * on a background task and swaps it in only if that fetch returns true.
	 */
	private void setInfo()
	{
		// Loads the gold balance into tv_gold.
		startMoneyTask(tv_gold, false);
		Bitmap head = ConnectionService.myInfo().getUserInfo().getBigPhoto();
		if (head == null)
		{
			head = ConnectionService.myInfo().getUserInfo().getPhoto();
			new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					return ConnectionService.myInfo().getUserInfo().getBigPhotoFromNet();
				}

				@Override
				protected void onPostExecute(Boolean ret)
				{
					if (ret)
					{
						iv_head_img.setImageBitmap(ConnectionService.myInfo().getUserInfo().getBigPhoto());
					}
				}
			}.execute();
		}
		if (head != null)
		{
			iv_head_img.setImageBitmap(head);
		}
		tv_pp_number.setText(getResources().getString(R.string.PPNumDesc) + ConnectionService.myInfo().getPengNum());
		tv_nick_name.setText(ConnectionService.myInfo().getUserInfo().getNick());
		tv_sex.setText(ConnectionService.myInfo().getUserInfo().getSexDesc());
		// Adding "" turns the int into text; TextView.setText(int) would treat the number as a
		// string resource id.
		tv_age.setText(ConnectionService.myInfo().getUserInfo().getAge() + "");
		tv_city.setText(ConnectionService.myInfo().getUserInfo().getArea());
		tv_signature.setText(ConnectionService.myInfo().getUserInfo().getSign());
		tv_email.setText(ConnectionService.myInfo().getUserInfo().getEmail());
		tv_glamour.setText(ConnectionService.myInfo().getUserInfo().getGlamour() + "");
		// Cancelling the old task first keeps two tasks from writing gift images in turn after
		// repeated resumes or updates.
		if (mgTask != null && !mgTask.isCancelled())
		{
			mgTask.cancel(true);
		}
		mgTask = new MyGiftTask();
		mgTask.execute(ConnectionService.myInfo().getName());
	}

	/**
	 * Shows a two-item chooser: item 0 opens the camera and keeps its output file in picture, and
	 * item 1 opens the gallery. Both results come back through onActivityResult with
	 * PictureService request codes.
	 */
	public void selectHeadImg()
	{
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("选择头像");
		aBuilder.setItems(new String[] { "拍照", "从相册中选择" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					// 从相机中获取图片
					case 0:
					{
						picture = PictureService.getPhotoFromCamera(PersonalInfoActivity.this);
					}
						break;
					case 1:
						PictureService.getPhotoFromNative(PersonalInfoActivity.this);
						break;
					default:
						;
				}
			}
		});
		aBuilder.create().show();
	}

	@Override
	public void onClick(View v)
	{
		// Every edit screen is started with request code 1. onActivityResult tells them apart by
		// the resultCode each one returns, not by request code.
		int id = v.getId();
		if (id == R.id.btn_back)
		{
			PersonalInfoActivity.this.finish();
		}
		else if (id == R.id.ll_my_gift)
		{
			Intent intent1 = new Intent(context, AllReceiveGiftActivity.class);
			// Passes the user's own name, so the gift list screen shows the gifts this user
			// received.
			intent1.putExtra("com.gift.myName", ConnectionService.myInfo().getName());
			startActivity(intent1);
		}
		else if (id == R.id.ll_set_head_img)
		{
			selectHeadImg();
		}
		else if (id == R.id.ll_nick_name)
		{
			Intent intent = new Intent(this, SettingNickNameActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (id == R.id.ll_sex)
		{
			showSexDialog();
		}
		else if (id == R.id.ll_age)
		{
			Intent intent = new Intent(this, DateActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (id == R.id.ll_city)
		{
			Intent intent = new Intent(this, CitiesActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (id == R.id.ll_signature)
		{
			Intent intent = new Intent(this, SettingSignatureActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (id == R.id.ll_email)
		{
			Intent intent = new Intent(this, SettingEmailActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (id == R.id.ll_glamour)
		{

		}
		else if (id == R.id.ll_msg_attention)
		{
			Intent intent = new Intent(this, NoticeSettingActivity.class);
			startActivity(intent);
		}
		else if (id == R.id.ll_setting_pwd)
		{
			Intent intent = new Intent(this, SettingPasswordActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		if (DateActivity.RESULT_DATE == resultCode)
		{
			// The progress dialog is shown on the UI thread before the network call; the handler
			// executer closes it on either outcome.
			setProgressDialog("个人信息设置", "正在设置年龄", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					// A missing extra gives age 0, which is then sent as is.
					int age = data.getIntExtra("com.brisavo.age", 0);
					SetAgeRequest req = new SetAgeRequest();
					req.setAge(age);
					SetAgeResponse resp = ConnectionService.setAge(req);
					if (resp == null)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("年龄设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						// The cache is updated only after the server replied, so a failed request
						// leaves the old value for setInfo to show again.
						ConnectionService.myInfo().getUserInfo().setAge(req.getAge());
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				}
			}.start();
		}
		if (CitiesActivity.RESULT_CITY == resultCode)
		{
			final Intent result = data;
			setProgressDialog("个人信息设置", "正在设置城市", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					int province = result.getIntExtra("com.brisavo.province", 0);
					int city = result.getIntExtra("com.brisavo.city", 0);
					// The area name is not sent; the request carries only the province and city
					// ids, and the name is stored locally on success.
					String area = result.getStringExtra("com.brisavo.area");
					SetAreaRequest req = new SetAreaRequest();
					req.setProvince(province);
					req.setCity(city);
					SetAreaResponse resp = ConnectionService.setArea(req);
					if (resp == null)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("城市设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						ConnectionService.myInfo().getUserInfo().setArea(area);
						ConnectionService.myInfo().getUserInfo().setProvince(province);
						ConnectionService.myInfo().getUserInfo().setCity(city);
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				}
			}.start();
		}
		if (SettingEmailActivity.RESULT_EAMIL == resultCode)
		{
			final Intent result = data;
			setProgressDialog("个人信息设置", "正在设置邮箱", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					String email = result.getStringExtra("com.brisavo.email");
					SetEMailRequest req = new SetEMailRequest();
					req.setEmail(email);
					SetEMailResponse resp = ConnectionService.setEMail(req);
					if (resp == null)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("修改邮箱设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						ConnectionService.myInfo().getUserInfo().setEmail(email);
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						// Setting the email also reports TASK_ID_EMAIL to TaskService; this runs
						// only on the success path.
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_EMAIL, PersonalInfoActivity.this);
					}
				}
			}.start();
		}
		if (SettingSignatureActivity.RESULT_SIGNATURE == resultCode)
		{
			final Intent result = data;
			setProgressDialog("个人信息设置", "正在设置个性签名", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					String sign = result.getStringExtra("com.brisavo.sign");
					SetSignRequest req = new SetSignRequest();
					req.setSign(sign);
					SetSignResponse resp = ConnectionService.setSign(req);
					if (resp == null)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("个性签名设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						ConnectionService.myInfo().getUserInfo().setSign(sign);
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						// Reports TASK_ID_SIGN to TaskService, only after a successful update.
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_SIGN, PersonalInfoActivity.this);
					}
				}
			}.start();
		}
		if (SettingNickNameActivity.RESULT_NICK == resultCode)
		{
			final Intent result = data;
			setProgressDialog("个人信息设置", "正在设置昵称", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					String nick = result.getStringExtra("com.brisavo.setting.nick");
					SetNickRequest req = new SetNickRequest();
					req.setNick(nick);
					SetNickResponse resp = ConnectionService.setNick(req);
					if (resp == null)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("昵称设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						ConnectionService.myInfo().getUserInfo().setNick(nick);
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				}
			}.start();
		}
		if (SettingPasswordActivity.RESULT_PASSWORD == resultCode)
		{
			final Intent result = data;
			setProgressDialog("个人信息设置", "正在设置密码", true);
			new Thread()
			{
				@Override
				public void run()
				{
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
					Message toHandler = myHandler.obtainMessage();
					String newPwd = result.getStringExtra("com.brisavo.newpassword");
					String oldPwd = result.getStringExtra("com.brisavo.oldpassword");
					SetPasswordRequest req = new SetPasswordRequest();
					req.setSrcPwd(oldPwd);
					req.setDestPwd(newPwd);
					SetPasswordResponse resp = ConnectionService.setPassword(req);
					// Unlike the other fields, a password change counts only when the response
					// exists and its return code is RET_SUC.
					if (resp == null || resp.getRet() != SetPasswordResponse.RET_SUC)
					{
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
						hMsg.setObj("密码设置失败，请重新设置");
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
					else
					{
						// The new password replaces the saved account password in the shared
						// preferences, which happens only after the server accepted the change.
						SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
						editor.putString("account_password", newPwd);
						editor.commit();
						hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				}
			}.start();
		}
		if (resultCode != RESULT_CANCELED)
		{
			// The camera result is handled before the null-data check because it may return no
			// Intent; the photo is already in picture. It is cropped to 640 by 640 into a fresh
			// temporary path.
			if (requestCode == PictureService.REQUEST_CAMERA)
			{
				tmpPic = ConnectionService.genPhotoPathTmp();
				PictureService.startPhotoZoom(Uri.fromFile(picture), 640, 640, this, tmpPic);
			}
			// Past this point, only the crop step may arrive without an Intent, because it reads
			// its output from tmpPic.
			if (data == null && requestCode != PictureService.REQUEST_ZOOM)
			{
				return;
			}
			if (requestCode == PictureService.REQUEST_GALLERY)// 从相册获取成功后
			{
				tmpPic = ConnectionService.genPhotoPathTmp();
				// The gallery returns the chosen image's Uri, which is cropped the same way as a
				// camera shot.
				PictureService.startPhotoZoom(data.getData(), 640, 640, this, tmpPic);
			}
			// Last step of the photo chain. The filter screen returns the path of its saved image;
			// an absent or empty path ends the flow without upload.
			if (requestCode == PictureService.REQUEST_FILTER)// 滤镜处理后的返回
			{
				String savePath = data.getStringExtra("com.cybelix.filter.save");
				if (savePath == null || savePath.equals(""))
				{
					return;
				}
				final String picPath = savePath;
				setProgressDialog("个人信息设置", "正在设置头像", true);
				// Writes the full image to a file whose name is derived from the small file's
				// name, scales a 200 by 200 copy into fileName, and deletes the filter's output.
				// It then uploads both files and stores the small file's path as the user's photo.
				new Thread()
				{
					@Override
					public void run()
					{
						String fileName = ConnectionService.genPhotoPath();
						Bitmap pic = PictureService.getPicByUri(picPath);
						String fileNameBig = fileName.replace(".jpp", "_big.jpp");
						PictureService.pic2File(pic, fileNameBig);
						pic = PictureService.resizePic(pic, 200, 200);
						PictureService.pic2File(pic, fileName);
						new File(picPath).delete();
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
						Message toHandler = myHandler.obtainMessage();
						SetHeadPhotoResponse resp = ConnectionService.setMyHeadPhoto(fileName, fileNameBig);
						if (resp == null || resp.getRet() != SetHeadPhotoResponse.RET_SUC)
						{
							hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
							hMsg.setObj("头像设置失败，请重新设置");
							toHandler.obj = hMsg;
							myHandler.sendMessage(toHandler);
						}
						else
						{
							ConnectionService.myInfo().getUserInfo().setPhotoUri(fileName);
							hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
							toHandler.obj = hMsg;
							myHandler.sendMessage(toHandler);
							// Reports TASK_ID_HEAD to TaskService only after the upload succeeded.
							TaskService.getInstance(context).doTask(TaskService.TASK_ID_HEAD, PersonalInfoActivity.this);
						}
					}
				}.start();
			}
			// Reads the crop output from tmpPic, saves a copy to a new temporary path and opens
			// the filter on it, with that path as both input and save target. A missing path or an
			// unreadable image stops the chain here.
			if (requestCode == PictureService.REQUEST_ZOOM)// 裁剪图片后的返回
			{
				if (tmpPic == null || tmpPic.equals(""))
				{
					return;
				}
				Bitmap pic = PictureService.getPicByUri(tmpPic);
				if (pic == null)
				{
					return;
				}
				String savePath = ConnectionService.genPhotoPathTmp();
				PictureService.pic2File(pic, savePath);
				PictureService.startFilter(savePath, this, savePath);
			}
			// Reached only when the result was not cancelled and no branch above returned early.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Single-choice dialog for sex. Picking an item changes only the label and checkItem; nothing
	 * is sent until the positive button. Cancelling restores the label from the cache. Any stored
	 * value other than SEX_MALE preselects item 1.
	 */
	public void showSexDialog()
	{
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle(getString(R.string.title_text));
		String[] items = { "男", "女" };

		int sex = ConnectionService.myInfo().getUserInfo().getSex();
		if (sex == UserInfoVO.SEX_MALE)
		{
			checkItem = 0;
		}
		else
		{
			checkItem = 1;
		}

		aBuilder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case 0:
							{
								checkItem = 0;
								String sTag = "男";
								tv_sex.setText(sTag);
							}
								break;
							case 1:
							{
								checkItem = 1;
								String sTag = "女";
								tv_sex.setText(sTag);
							}
								break;

						}

					}
				});

		aBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				tv_sex.setText(ConnectionService.myInfo().getUserInfo().getSexDesc());
			}
		});

		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The thread reads checkItem when it runs and maps 0 to SEX_MALE and any other
				// value to SEX_FEMALE. On success it stores both the code and its label, since
				// setInfo shows the label.
				setProgressDialog("个人信息设置", "正在设置性别", true);
				new Thread()
				{
					@Override
					public void run()
					{
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SETTING_INFO);
						Message toHandler = myHandler.obtainMessage();

						int sex;
						String sexDesc;

						if (checkItem == 0)
						{
							sex = UserInfoVO.SEX_MALE;
							sexDesc = "男";
						}
						else
						{
							sex = UserInfoVO.SEX_FEMALE;
							sexDesc = "女";
						}
						SetSexRequest req = new SetSexRequest();
						req.setSex(sex);
						SetSexResponse resp = ConnectionService.setSex(req);
						if (resp == null)
						{
							hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_FAILED);
							hMsg.setObj("性别设置失败，请重新设置");
							toHandler.obj = hMsg;
							myHandler.sendMessage(toHandler);
						}
						else
						{
							ConnectionService.myInfo().getUserInfo().setSex(sex);
							ConnectionService.myInfo().getUserInfo().setSexDesc(sexDesc);
							hMsg.setMessageStatus(HandlerMessage.STATUS_SETTING_INFO_SUC);
							toHandler.obj = hMsg;
							myHandler.sendMessage(toHandler);
						}
					}
				}.start();
			}
		});
		aBuilder.create();

		AlertDialog alert = aBuilder.create();

		alert.show();
	}

	/**
	 * Fetches the user's received gifts by name and publishes up to four resolved gifts with their
	 * positions. The first gift is shown in iv_gift1.
	 */
	private class MyGiftTask extends AsyncTask<String, Object, Integer>
	{
		private final static int RET_SUC = 1;
		private final static int RET_NET_ERROR = 2;
		private final static int RET_CANCELLED = 3;

		@Override
		protected Integer doInBackground(String... params)
		{
			// params[0] is the user name passed from setInfo.
			String name = params[0];
			GetMyGiftsRequest req = new GetMyGiftsRequest();
			req.setName(name);
			GetMyGiftsResponse resp = (GetMyGiftsResponse) ConnectionService.sendNoLogicMessage(req);
			List<GetMyGiftsResponse.MyGift> list = null;
			// If the network call fails, the gift list is rebuilt from the locally saved MyGiftsVO
			// rows. If none are saved, the task ends with RET_NET_ERROR and shows nothing.
			if (resp == null) // 网络失败时读取本地保存的礼物
			{
				resp = new GetMyGiftsResponse();
				List<MyGiftsVO> mgList = MyGiftsVO.getGiftsByName(name);
				if (mgList.size() == 0)
				{
					return RET_NET_ERROR;
				}
				list = resp.getList();
				for (MyGiftsVO mg : mgList)
				{
					// MyGift is an inner class of the response, so each entry is created through
					// the response instance.
					GetMyGiftsResponse.MyGift vo = resp.new MyGift();
					vo.setGiftId(mg.getGid());
					vo.setGiftCount(mg.getGnumber());
					list.add(vo);
				}
			}
			else
			{
				list = resp.getList();
			}
			// i counts only gifts actually published. A gift that cannot be resolved is skipped
			// without using a slot: if the second id is unknown everywhere, the third gift is
			// published as index 1.
			int i = 0;
			for (GetMyGiftsResponse.MyGift mg : list)
			{
				if (i >= 4)
				{
					break;
				}
				// Checked for each gift, so cancelling from setInfo or onDestroy stops the loop
				// between lookups.
				if (isCancelled())
				{
					return RET_CANCELLED;
				}
				String gid = mg.getGiftId();
				// Looks the gift up locally first; only on a miss is it fetched from the network
				// and stored.
				GiftVO gift = GiftVO.getGiftById(gid);
				if (GiftVO.getGiftById(gid) == null)
				{
					gift = GiftVO.getGiftFormNetAnd2DB(gid);
					if (gift == null)
					{
						continue;
					}
				}
				publishProgress(gift, i);
				i++;
			}
			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret)
		{

		}

		@Override
		protected void onProgressUpdate(Object... params)
		{
			if (isCancelled())
			{
				return;
			}
			GiftVO gift = (GiftVO) params[0];
			int index = (Integer) params[1];
			switch (index)
			{
				case 0:
					// The fetcher loads the gift image from its net address, keeps it at its local
					// path as PNG and shows the default gift image until it arrives.
					mImageFetcher.loadImage(gift.getPicNet(), gift.getPicPath(), Bitmap.CompressFormat.PNG, iv_gift1);
					break;
			}
		}

		@Override
		protected void onCancelled()
		{

		}
	}
}
