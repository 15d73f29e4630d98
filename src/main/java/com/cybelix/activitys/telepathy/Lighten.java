/*
 * Shows one candidate user fetched from the server, with their large photo and four scores built
 * from province, city and age matching plus random jitter. The scores are computed in GetUserTask
 * on a background thread and written to fields; onPostExecute reads them and starts Handler
 * animations on the main thread. The three bar animations each set a done flag, and the circular
 * heart animation waits until all three are set. The light button sends a LightRequest for the
 * shown user and opens a dialog chosen by the return code; the give-up button fetches a new user.
 * Candle and money balances reach setMoney from MoneyTask on every resume and from each light
 * response.
 */
package com.cybelix.activitys.telepathy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.telepathy.GetCandleRequest;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.GetOneRequest;
import com.cybelix.net.messages.telepathy.GetOneResponse;
import com.cybelix.net.messages.telepathy.LightRequest;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.DeterminateCircleProgress;

public class Lighten extends BaseActivity implements View.OnClickListener {
	/**
	 * Selects which text view and done flag a toPB animation updates.
	 */
	private enum PB {HEPAI, PIPEI, JIYUAN};
	private static final String TAG = "=====Lighten=====";
	/**
	 * jiyuan_default is both the starting jiyuan score and the amount added for a province match
	 * and again for a city match.
	 */
	private static final int jiyuan_default = 30;
	private static final int pipei_default = 30;
	private static final int hepai_default = 5;
	private Context context;
	/**
	 * The four scores are written by GetUserTask.doInBackground, read in onPostExecute and at the
	 * last toPB step, and reset to zero by initData.
	 */
	private int heartPer = 0;
	private int pipeiPer = 0;
	private int jiyuanPer = 0;
	private int hepaiPer = 0;
	private TextView tv_pipei;
	private TextView tv_jiyuan;
	private TextView tv_hepai;
	private TextView tv_light;
	private TextView tv_gold;
	private ProgressBar pb_pipei;
	private ProgressBar pb_jiyuan;
	private ProgressBar pb_hepai;
	private DeterminateCircleProgress my_pro;
	private ImageButton btn_back;
	private LinearLayout ll_ib_light;
	private LinearLayout ll_ib_give_up;

	private RecyclingImageView iv_photo;
	private Handler handler = new Handler();
	/**
	 * Every animation step uses this what code, so the single removeMessages call in initData
	 * stops all pending bar and heart steps.
	 */
	private static final int MESSAGE_WHAT_PROGRESS = 99;
	/**
	 * Each flag is set by the final step of its toPB animation and read by toHeart before it
	 * advances.
	 */
	private boolean isJiyuanDone = false;
	private boolean isHepaiDone = false;
	private boolean isPipeiDone = false;
	/**
	 * Stays true once the zero-candle dialog has been shown, so that dialog appears at most once
	 * for this activity instance.
	 */
	private boolean alreadyNotify = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lighten);
		context = getApplicationContext();
		pb_jiyuan = (ProgressBar) findViewById(R.id.pb_jiyuan);
		pb_pipei = (ProgressBar) findViewById(R.id.pb_pipei);
		pb_hepai = (ProgressBar) findViewById(R.id.pb_hepai);
		tv_pipei = (TextView) findViewById(R.id.tv_pipei);
		tv_jiyuan = (TextView) findViewById(R.id.tv_jiyuan);
		tv_hepai = (TextView) findViewById(R.id.tv_hepai);
		my_pro = (DeterminateCircleProgress) findViewById(R.id.my_pro);
		ll_ib_light = (LinearLayout) findViewById(R.id.ll_ib_light);
		ll_ib_give_up = (LinearLayout) findViewById(R.id.ll_ib_give_up);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		// The balance views stay empty until setMoney fills them.
		tv_gold.setText("");
		tv_light = (TextView) findViewById(R.id.tv_light);
		tv_light.setText("");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		iv_photo = (RecyclingImageView) findViewById(R.id.iv_photo);
		btn_back.setOnClickListener(this);
		ll_ib_light.setOnClickListener(this);
		ll_ib_give_up.setOnClickListener(this);
		// Must run after all findViewById calls, because the GetUserTask constructor calls
		// initData, which writes to these views.
		this.startGetUserTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is refreshed after returning from the mission or
		// pay screens.
		new MoneyTask().execute();
	}

	private void startGetUserTask() {
		// guTask is reassigned right after cancel, so when the old task's onCancelled runs later
		// it fails its guTask == this check and does not reset the views of the new task.
		if (guTask != null && !guTask.isCancelled()) {
			guTask.cancel(true);
		}
		guTask = new GetUserTask();
		guTask.execute();
	}

	private GetUserTask guTask;
	private class GetUserTask extends AsyncTask<Void, Void, Integer> {
		private static final int RET_NET_ERROR = 0x2;
		private static final int RET_SUC = 0x1;
		/**
		 * The constructor runs on the caller's main thread, so the views are reset and the
		 * progress dialog is shown before any background work starts.
		 */
		public GetUserTask() {
			initData();
			setProgressDialog("一见钟情", "正在加载数据", true);
		}

		/**
		 * Returns RET_NET_ERROR when no GetOneResponse arrives or when downloading the big photo
		 * fails; otherwise it fills the four score fields.
		 */
		protected Integer doInBackground(Void... p1) {
			GetOneResponse goResp = (GetOneResponse) ConnectionService.sendNoLogicMessage(new GetOneRequest());
			if(goResp == null) return RET_NET_ERROR;
			String name = goResp.getName();
			user = UserVO.getUserFromNet(name, true);
			// The big photo is downloaded when the user is marked updated, has no photo URI, or
			// has a URI whose cached bitmap cannot be loaded.
			boolean needGet = false;
			if (user.isUpdated()) {
				needGet = true;
			} else {
				String bigPhotoUri = user.getUserInfo().getBigPhotoUri();
				if (bigPhotoUri == null || bigPhotoUri.equals("")) {
					needGet = true;
				} else {
					Bitmap photo = PictureService.getPicByUri(bigPhotoUri);
					if (photo == null) {
						needGet = true;
					}
				}
			}
			if (needGet == true) {
				if(! user.getUserInfo().getBigPhotoFromNet()) return RET_NET_ERROR;
			}
			hepaiPer = hepai_default;
			jiyuanPer = jiyuan_default;
			pipeiPer = pipei_default;
			UserVO mine = ConnectionService.myInfo();
			// The city is compared only when the provinces match. Example: same province,
			// different city, rand 4 gives 30 + 30 - 4 = 56.
			if (mine.getUserInfo().getProvince() == user.getUserInfo()
					.getProvince()) {
				jiyuanPer += jiyuan_default;
				if (mine.getUserInfo().getCity() == user.getUserInfo()
						.getCity()) {
					jiyuanPer += jiyuan_default;
				}
			}
			// Casting Math.random() * 10 gives a value from 0 to 9.
			int rand = (int) (Math.random() * 10);
			jiyuanPer -= rand;
			// An age gap of 0 gives 90, a gap of 1 to 9 gives 100 - 5 * gap (95 down to 55), and
			// 10 or more gives 50, each minus 0 to 9. Example: gap 3, rand 2 gives 85 - 2 = 83.
			int age = Math.abs(mine.getUserInfo().getAge()
					- user.getUserInfo().getAge());
			if (age == 0) {
				hepaiPer = 90;
			} else if (age < 10) {
				hepaiPer = 100 - age * 5;
			} else {
				hepaiPer = 50;
			}
			rand = (int) (Math.random() * 10);
			hepaiPer -= rand;
			// Example: jiyuan 56 and hepai 83 give (int) 69.5 = 69, before the random subtraction.
			pipeiPer = (int) (jiyuanPer * 0.5 + hepaiPer * 0.5);
			rand = (int) (Math.random() * 10);
			pipeiPer -= rand;

			// Each term is scaled by 0.33 and the sum is truncated. Example: 56, 83, 69 give 18.48
			// + 27.39 + 22.77 = 68.64, so 68 before the random subtraction.
			heartPer = (int) (jiyuanPer * 0.33 + hepaiPer * 0.33 + pipeiPer * 0.33);
			rand = (int) (Math.random() * 10);
			heartPer -= rand;
			return RET_SUC;
		}
		
		protected void onPostExecute(Integer ret) {
			// The dialog is closed before the isCancelled check, so a cancelled task still closes
			// it. On RET_NET_ERROR the bars stay at the zeros set by initData.
			cancelProgressDialog();
			if(this.isCancelled()) return;
			switch(ret) {
				case RET_SUC:
					iv_photo.setImageBitmap(PictureService.getPicByUri(user.getUserInfo().getBigPhotoUri()));
					// All four animations are queued at once, but the heart waits on the three
					// done flags.
					toPB(pipeiPer, pb_pipei, PB.PIPEI);
					toPB(hepaiPer, pb_hepai, PB.HEPAI);
					toPB(jiyuanPer, pb_jiyuan, PB.JIYUAN);
					toHeart(heartPer);
					break;
				case RET_NET_ERROR:
					break;
			}
		}
		
		@Override
		protected void onCancelled() {
			if (guTask == this) {
				initData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.ll_ib_light) {
			// If no user has loaded yet, doInBackground returns null and the network-error toast
			// is shown.
			new LightingTask().execute();
		} else if (id == R.id.ll_ib_give_up) {
			startGetUserTask();
		}
	}

	private void initData() {
		// Pending steps are removed first, so runnables from an earlier user stop writing to the
		// views after the reset.
		handler.removeMessages(MESSAGE_WHAT_PROGRESS);
		heartPer = 0;
		pipeiPer = 0;
		jiyuanPer = 0;
		hepaiPer = 0;
		tv_hepai.setText(hepaiPer + "%");
		tv_pipei.setText(pipeiPer + "%");
		tv_jiyuan.setText(jiyuanPer + "%");
		isJiyuanDone = false;
		isHepaiDone = false;
		isPipeiDone = false;
		pb_jiyuan.setProgress(0);
		pb_hepai.setProgress(0);
		pb_pipei.setProgress(0);
		my_pro.setPercent(0);
	}

	/**
	 * The heart animation starts counting only after all three bars have set their done flags.
	 * Until then it retries every 5 ms with the same what code.
	 */
	private void toHeart(final int percent) {
		Message msg = Message.obtain(handler, new Runnable() {
			// Counts from 0 up to percent inclusive, one step every 5 ms once the gate opens.
			// Example: percent 68 takes 69 setPercent calls, about 345 ms.
			private int localPercent = 0;
			@Override
			public void run() {
				if(isHepaiDone && isPipeiDone && isJiyuanDone) {
					my_pro.setPercent(localPercent);
					localPercent++;
					if (localPercent <= percent) {
						Message msg = Message.obtain(handler, this);
						msg.what = MESSAGE_WHAT_PROGRESS;
						handler.sendMessageDelayed(msg, 5);
					}
				} else {
					Message msg = Message.obtain(handler, this);
					msg.what = MESSAGE_WHAT_PROGRESS;
					handler.sendMessageDelayed(msg, 5);
				}
			}
		});
		msg.what = MESSAGE_WHAT_PROGRESS;
		handler.sendMessageDelayed(msg, 5);
	}

	/**
	 * Each step shows localPercent and then increments it. The step that shows percent also sets
	 * the done flag and rewrites the text from the score field instead of the argument. Example:
	 * percent 3 shows 0, 1, 2, 3 over four steps, and the flag is set at the fourth.
	 */
	private void toPB(final int percent, final ProgressBar pb, final PB value) {
		Message msg = Message.obtain(handler, new Runnable() {
			private int localPercent = 0;

			@Override
			public void run() {
				pb.setProgress(localPercent);
				switch (value) {
					case HEPAI:
						tv_hepai.setText(localPercent + "%");
						break;
					case PIPEI:
						tv_pipei.setText(localPercent + "%");
						break;
					case JIYUAN:
						tv_jiyuan.setText(localPercent + "%");
						break;
				}
				localPercent++;
				if (localPercent > percent) {
					switch (value) {
						case HEPAI:
							isHepaiDone = true;
							tv_hepai.setText(hepaiPer + "%");
							break;
						case PIPEI:
							isPipeiDone = true;
							tv_pipei.setText(pipeiPer + "%");
							break;
						case JIYUAN:
							isJiyuanDone = true;
							tv_jiyuan.setText(jiyuanPer + "%");
							break;
					}
				} else {
					Message msg = Message.obtain(handler, this);
					msg.what = MESSAGE_WHAT_PROGRESS;
					handler.sendMessageDelayed(msg, 5);
				}
			}
		});
		msg.what = MESSAGE_WHAT_PROGRESS;
		handler.sendMessageDelayed(msg, 5);
	}
	
	private UserVO user;
	
	private class LightingTask extends AsyncTask<Void, Void, LightResponse> {
		public LightingTask() {
			setProgressDialog("一见钟情", "正在点亮", true);
		}

		@Override
		protected LightResponse doInBackground(Void... params) {
			if (user == null)
				return null;
			LightResponse resp = (LightResponse) ConnectionService
					.sendNoLogicMessage(new LightRequest(1, user.getName()));
			return resp;
		}

		@Override
		protected void onPostExecute(LightResponse resp) {
			cancelProgressDialog();
			if (resp == null) {
				Toast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				// isNotify is false only for codes 2 and 3, so setMoney's zero-candle dialog is
				// not stacked on the insufficient-balance dialog. Other codes open no dialog but
				// still update the balance.
				boolean isNotify = true;
				switch (resp.getRet()) {
					case 1:
						LayoutInflater inflater = LayoutInflater
								.from(Lighten.this);
						final View view = inflater.inflate(
								R.layout.lighten_dialog, null);

						final AlertDialog ad = new AlertDialog.Builder(Lighten.this)
								.create();
						ad.setCancelable(true);
						ad.show();
						// The custom view is set after show(), because the AlertDialog builds its
						// own content when first shown and would replace a view set earlier.
						ad.setContentView(view);
						TextView tv_info = (TextView) view
								.findViewById(R.id.tv_info);
						tv_info.setText("点亮成功，对方将与您进行心电感应！");
						Button btnSend = (Button) view
								.findViewById(R.id.btn_send);
						btnSend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming after a successful light loads the next user.
								startGetUserTask();
								ad.cancel();
							}
						});
						Button btnCancel = (Button) view
								.findViewById(R.id.btn_cancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.cancel();
							}
						});
						break;
					case 2:
					case 3:
						isNotify = false;
						LayoutInflater inflater2 = LayoutInflater
								.from(Lighten.this);
						final View view2 = inflater2.inflate(
								R.layout.lighten_dialog, null);
						final AlertDialog ad2 = new AlertDialog.Builder(Lighten.this)
								.create();
						ad2.setCancelable(true);
						ad2.show();
						ad2.setContentView(view2);
						TextView tv_info2 = (TextView) view2
								.findViewById(R.id.tv_info);
						tv_info2.setText("您的账户余额不足，您可以去每日任务领取蜡烛，或去充值！");
						Button btnleft = (Button) view2
								.findViewById(R.id.btn_send);
						btnleft.setText("领蜡烛");
						btnleft.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Lighten.this,
										MissionListActivity.class);
								startActivity(intent);
								ad2.cancel();
							}
						});
						Button btnright = (Button) view2
								.findViewById(R.id.btn_cancel);
						btnright.setText("充值");
						btnright.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Lighten.this,
										PayActivity.class);
								startActivity(intent);
								ad2.cancel();
							}
						});
						break;
				}
				// The candle count is turned into a string so setMoney can compare it with "0".
				setMoney("" + resp.getCandles(), resp.getMoney(), isNotify);
			}
		}
	}

	private void setMoney(String candle, String money, boolean isNotify) {
		Log.d(TAG, "candles=[%s] money=[%s]", candle, money);
		tv_gold.setText(money);
		tv_light.setText(candle);
		// The comparison is on text, so only the exact string "0" triggers the dialog.
		if (candle.equals("0")) {
			if (isNotify) {
				if(alreadyNotify) return;
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
				aBuilder.setTitle("一见钟情");
				aBuilder.setMessage("您的蜡烛已经用完了，您可以去每日任务领取蜡烛，或使用金币继续(每次50金币)");
				aBuilder.setPositiveButton("领蜡烛",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(Lighten.this,
										MissionListActivity.class);
								startActivity(intent);
							}
						});
				// The negative button has a null listener, so it only dismisses the dialog.
				aBuilder.setNegativeButton("继续", null);
				aBuilder.create().show();
				alreadyNotify = true;
			}
		}
	}

	/**
	 * Fetches the current candle and money balance. A null response shows the network-error toast,
	 * and any other response goes to setMoney with notification allowed.
	 */
	private class MoneyTask extends
			AsyncTask<Void, Void, GetCandleResponse> {
		@Override
		protected GetCandleResponse doInBackground(Void... params) {
			GetCandleResponse resp = (GetCandleResponse) ConnectionService
					.sendNoLogicMessage(new GetCandleRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetCandleResponse resp) {
			if (resp == null) {
				Toast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				setMoney("" + resp.getCandles(), resp.getMoney(), true);
			}
		}
	}
}
