/*
 * Collects the first registration step (head photo, nickname, sex, city and age) into the static
 * ConnectionService.regVO. onCreate replaces regVO with a new RegVO, so each visit starts empty.
 * Age and city come back from DateActivity and CitiesActivity through onActivityResult, sex comes
 * from a single-choice dialog, and the photo comes through the PictureActivity capture, gallery
 * and crop callbacks. The next button validates every field, stores the nickname, writes the photo
 * to a generated path and opens RegUsernamePwdActivity without finishing this screen.
 */
package com.cybelix.activitys.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.brisavo.R;
import com.cybelix.activitys.CitiesActivity;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.RegVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

/**
 * 注册第一步： 个人信息<br>
 */
public class RegPersonInfoActivity extends PictureActivity implements
		View.OnClickListener {

	private static final String TAG = "=====RegPersonInfoActivity=====";

	private Button btn_back;
	private Button btn_next;
	private TextView et_sex;
	private TextView et_city;
	private TextView et_age;
	private EditText et_nickname;
	private RecyclingImageView iv_head;

	/**
	 * Index of the last chosen sex, 0 for male and 1 for female; it starts at 0.
	 */
	private int checkItem = 0; // 标识选择项
	private Context context;
	/**
	 * Full-size copy of the cropped photo; it stays null until a photo is chosen, and while it is
	 * null the next step is blocked.
	 */
	private Bitmap head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_person_info);

		context = this;
		init();

		// 开始新的注册流程
		ConnectionService.regVO = new RegVO();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "result_code" + resultCode);
		/** 年龄回调返回 */
		if (DateActivity.RESULT_DATE == resultCode) {
			int age = data.getExtras().getInt("com.brisavo.age");
			ConnectionService.regVO.setAge(age);
			et_age.setText(age + "");
		}
		/** 地址回调返回 */
		if (CitiesActivity.RESULT_CITY == resultCode) {
			int province = data.getExtras().getInt("com.brisavo.province");
			int city = data.getExtras().getInt("com.brisavo.city");
			String area = data.getExtras().getString("com.brisavo.area");
			ConnectionService.regVO.setProvince(province);
			ConnectionService.regVO.setCity(city);
			ConnectionService.regVO.setArea(area);
			et_city.setText(area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_sex = (TextView) findViewById(R.id.et_sex);
		et_city = (TextView) findViewById(R.id.et_city);
		et_age = (TextView) findViewById(R.id.et_age);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);

		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		et_sex.setOnClickListener(this);
		et_age.setOnClickListener(this);
		et_city.setOnClickListener(this);
		iv_head.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_back) { // 返回
			finish();
		} else if (id == R.id.btn_next) { // 下一步
			// The checks run in the order head, nickname, sex, city, age, and the first one that
			// fails shows a toast and returns, so only one message appears per tap.
			if (head == null) {
				Toast.makeText(context,
						R.string.toast_null_head,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!Util.isEditTextNull(et_nickname)) {
				Toast.makeText(context,
						R.string.toast_null_nick,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!Util.isTextViewNull(et_sex)) {
				Toast.makeText(context,
						R.string.toast_null_sex,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!Util.isTextViewNull(et_city)) {
				Toast.makeText(context,
						R.string.toast_null_area,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!Util.isTextViewNull(et_age)) {
				Toast.makeText(context,
						R.string.toast_null_age,
						Toast.LENGTH_SHORT).show();
				return;
			}

			String nick = et_nickname.getText().toString().trim();
			if(nick != null && !nick.equals("")){

				// Length is counted in bytes of the platform default charset, which is UTF-8 on
				// Android, so CJK characters count for more: a 4-character Chinese nickname is 12
				// bytes.
				if (nick.getBytes().length > Constant.NICK_MAX_LENGTH) {

					Toast.makeText(context, "昵称超长！",
							Toast.LENGTH_SHORT).show();
					return;

				} else if(nick.trim().indexOf(Constant.pp_10000_NICK) != -1){

					Toast.makeText(context, "昵称不合法，请更换！",
							Toast.LENGTH_SHORT).show();
					return;

				} else {
					ConnectionService.regVO.setNick(nick);
				}
			} else{
				Toast.makeText(context, "昵称不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The photo is written to disk only at this point, and its path is stored in regVO.
			String photoUri = ConnectionService.genPhotoPath();
			PictureService.pic2File(head, photoUri);
			ConnectionService.regVO.setPhotoUri(photoUri);

			// 进入下一步
			Intent intent = new Intent(this, RegUsernamePwdActivity.class);
			// This screen stays on the back stack, so coming back from the next step keeps the
			// values already entered.
			startActivity(intent);

		} else if (id == R.id.et_age) {
			Intent intent = new Intent(this, DateActivity.class);
			startActivityForResult(intent, 1);
		} else if (id == R.id.et_city) {
			Intent intent = new Intent(this, CitiesActivity.class);
			startActivityForResult(intent, 1);
		} else if (id == R.id.et_sex) {
			showSexDialog();
		} else if (id == R.id.iv_head) { //头像
			selectPicture("选择头像");
		}
	}

	/**
	 * checkItem preselects the last choice when the dialog reopens. Tapping a list item and
	 * pressing OK both write the shown text and regVO's sex: 1 for male, 2 for female.
	 */
	public void showSexDialog() {

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle(getString(R.string.title_text));

		String[] items = { "男", "女" };
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					checkItem = 0;
					et_sex.setText("男");
					ConnectionService.regVO.setSex(1);
					ConnectionService.regVO.setSexDesc("男");
					break;
				case 1:
					checkItem = 1;
					et_sex.setText("女");
					ConnectionService.regVO.setSex(2);
					ConnectionService.regVO.setSexDesc("女");
					break;
				default:
					break;
				}
			}
		};
		
		aBuilder.setSingleChoiceItems(items, checkItem, l);

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the dialog is opened for the first time and no item is tapped, checkItem is
				// still 0, so pressing OK records male.
				if (checkItem == 0) {
					et_sex.setText("男");
					ConnectionService.regVO.setSex(1);
					ConnectionService.regVO.setSexDesc("男");
				} else {
					et_sex.setText("女");
					ConnectionService.regVO.setSex(2);
					ConnectionService.regVO.setSexDesc("女");
				}
			}
		};
		aBuilder.setPositiveButton("确定", okListener);
		aBuilder.create();
		AlertDialog alert = aBuilder.create();
		alert.show();
	}

	@Override
	protected void onPhotograph() {
		// Crops the camera shot in currentPic to 640x640, writing the output to a new temporary
		// path kept in tmpPic.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640,
				640, this, tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// A gallery pick goes through the same 640x640 crop into a new temporary path.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, 640,
				640, this, tmpPic);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// head keeps a mutable full-size copy for saving when next is pressed, while the view
		// shows a 200x200 rounded version.
		head = bitmap.copy(bitmap.getConfig(), true);
		iv_head.setImageBitmap(PictureService.toRound(PictureService.resizePic(bitmap,
				200, 200)));
	}

	@Override
	protected void onPhotoFilter(String savePath) {
	}
}
