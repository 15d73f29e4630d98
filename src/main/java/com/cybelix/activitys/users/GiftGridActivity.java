/*
 * Shows the gifts of one category in a grid, lets the user switch category from a list that a
 * button toggles, and sends a chosen gift in a chosen count to the user named by the launching
 * intent. GiftLoadTask compares the stored gift count with the server's. It either replays the
 * stored gifts or fetches the id list and then each gift, and publishes them one by one into
 * gList, which backs the grid adapter. GiftCatLoadTask fills catList the same way each time the
 * category list is opened. Tapping a gift opens a dialog whose count field, et_count, is shared
 * with the activity's onClick for the add and reduce buttons. Its send button runs an AsyncTask
 * that checks the count, sends the request and turns the reply code into an alert, toast or grid
 * change.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.GiftGridAdapter;
import com.cybelix.adapter.GiftListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.GiftCatVO;
import com.cybelix.model.GiftVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.gift.GetGiftByIdRequest;
import com.cybelix.net.messages.gift.GetGiftByIdResponse;
import com.cybelix.net.messages.gift.GetGiftCatRequest;
import com.cybelix.net.messages.gift.GetGiftCatResponse;
import com.cybelix.net.messages.gift.GetGiftCountRequest;
import com.cybelix.net.messages.gift.GetGiftCountResponse;
import com.cybelix.net.messages.gift.GetGiftIdByIndexRequest;
import com.cybelix.net.messages.gift.GetGiftIdByIndexResponse;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.net.messages.gift.SendGiftRequest;
import com.cybelix.net.messages.gift.SendGiftResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GiftGridActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====GiftGridActivity=====";
	/**
	 * Intent extra keys read in onCreate: the first names the recipient, the second picks the
	 * starting category, which defaults to 1 when the extra is absent.
	 */
	public static final String EXTRA_TO_NAME = "com.gift.cat.toName";
	public static final String EXTRA_CAT_ID = "com.gift.cat.id";

	private ImageButton btn_back;
	private GridView gv_gift;
	private ImageView iv_head;
	private TextView tv_gold;
	
	private ImageButton btn_cat;
	private ListView lv_cat;
	
	private GiftGridAdapter giftAdapter;
	private List<GiftVO> gList;
	
	private GiftListAdapter catAdapter;
	private List<GiftCatVO> catList;
	
	
	/**
	 * Current category. GiftLoadTask.onProgressUpdate drops any gift whose cid differs from it, so
	 * output from a task started for an earlier category is not shown.
	 */
	private int catId = Constant.GIFT_DEFAULT_CAT;
	private String toName;
	
	private Context context;
	
	/**
	 * At most one task of each kind is kept; a new one replaces an older one only after cancelling
	 * it, and onDestroy cancels both.
	 */
	private GiftLoadTask glTask;
	private GiftCatLoadTask gcTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_grid);
		context = this.getApplicationContext();
		toName = this.getIntent().getStringExtra(EXTRA_TO_NAME);
		catId = this.getIntent().getIntExtra(EXTRA_CAT_ID, 1);
		init();
		if(glTask != null && !glTask.isCancelled()) {
			glTask.cancel(true);
		}
		// The dialog is dismissed by the first published gift or when the task ends, whichever
		// comes first.
		setProgressDialog("礼物", "正在加载礼物", true);
		glTask = new GiftLoadTask();
		glTask.execute(catId);
	}
	
	private void getMyMoney() {
		// Passes the balance view to the base activity's startMoneyTask; it is called on every
		// resume and after every send attempt.
		startMoneyTask(tv_gold, true);
	}

	private void init() {
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		gv_gift = (GridView)findViewById(R.id.gv_gift);
		tv_gold = (TextView)findViewById(R.id.tv_gold);
		iv_head = (ImageView)findViewById(R.id.iv_head);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GiftGridActivity.this.finish();
			}
			
		});
		btn_cat = (ImageButton)findViewById(R.id.btn_cat);
		lv_cat = (ListView)findViewById(R.id.lv_gift);
		// The category list starts hidden, and btn_cat toggles it.
		lv_cat.setVisibility(View.GONE);
		btn_cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lv_cat.getVisibility() == View.VISIBLE) {
					lv_cat.setVisibility(View.GONE);
				}else {
					lv_cat.setVisibility(View.VISIBLE);
					// Each opening reloads the categories: the old task is cancelled and catList
					// emptied, so a second opening does not append a duplicate set.
					if(gcTask!=null && !gcTask.isCancelled()) {
						gcTask.cancel(true);
					}
					gcTask = new GiftCatLoadTask();
					catList.clear();
					setProgressDialog("礼物", "正在加载礼物分类", true);
					gcTask.execute();
				}
				
			}
			
		});
		catList = new ArrayList<GiftCatVO>();
		catAdapter = new GiftListAdapter(context, catList);
		lv_cat.setAdapter(catAdapter);
		lv_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				lv_cat.setVisibility(View.GONE);
				GiftCatVO gc = catList.get(arg2);
				// Reloads only when a different category is picked, so tapping the current one
				// just closes the list.
				if(catId != gc.getCid()) {
					catId = gc.getCid();
					if(glTask != null && !glTask.isCancelled()) {
						glTask.cancel(true);
					}
					setProgressDialog("礼物", "正在加载礼物", true);
					glTask = new GiftLoadTask();
					// Cleared so the new task's gifts are not mixed with the previous category's
					// grid.
					gList.clear();
					glTask.execute(catId);
				}
			}
		});
		
		gList = new ArrayList<GiftVO>();
		giftAdapter = new GiftGridAdapter(context, gList);
		gv_gift.setAdapter(giftAdapter);
		gv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View rView, final int position, long id) {
				final GiftVO gift = gList.get(position);
				// The title uses the recipient's nick, looked up through a UserVO built from
				// toName.
				final String title = "赠送礼物给["+new UserVO(true, toName).getUserInfo().getNick()+"]";
				LayoutInflater flater = LayoutInflater.from(GiftGridActivity.this);
				View view = flater.inflate(R.layout.send_gift_dialog, null);
				final Dialog ad = new Dialog(GiftGridActivity.this);
				ad.setCancelable(true);
				ad.show();
				// A transparent background is set before the custom layout replaces the dialog
				// content, so only the layout's own drawing shows.
				ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				ad.getWindow().setContentView(view);
				
				final TextView tvCat = (TextView)view.findViewById(R.id.tv_gift_type);
				tvCat.setText(title);
				
				RecyclingImageView ivGift = (RecyclingImageView)view.findViewById(R.id.iv_gift);
				// GIF pictures become an animated drawable; if decoding throws, the error is
				// logged and the image stays empty. Other types load as a bitmap.
				if(FileType.getFileType(gift.getPicPath()).equals("gif")) {
					try {
						RecyclingGifDrawable drawable = new RecyclingGifDrawable(gift.getPicPath());
						ivGift.setImageDrawable(drawable);
					}catch(IOException e) {
						Log.e(TAG, "gift picture decode error="+e.toString());
					}
				}else {
					ivGift.setImageBitmap(PictureService.getPicByUri(gift.getPicPath()));
				}

				
				final TextView ivGiftName = (TextView)view.findViewById(R.id.tv_gift_name);
				// The layout's text acts as the format string, and the gift name is substituted
				// into it.
				ivGiftName.setText(String.format(ivGiftName.getText().toString(), gift.getGname()));
				
				TextView ivGiftPrice = (TextView)view.findViewById(R.id.tv_gift_info);
				ivGiftPrice.setText(String.format(ivGiftPrice.getText().toString(), 
						gift.getGpriceStr()));
				
				final Button bSend = (Button)view.findViewById(R.id.btn_send);
				Button bCancel = (Button)view.findViewById(R.id.btn_cancel);
				Button btn_reduce = (Button)view.findViewById(R.id.btn_reduce);
				Button btn_add = (Button)view.findViewById(R.id.btn_add);
				
				// Reassigned for every opened dialog, so onClick and the send task always read the
				// count field of the latest dialog.
				et_count = (EditText)view.findViewById(R.id.et_count);
				
				btn_add.setOnClickListener(GiftGridActivity.this);
				btn_reduce.setOnClickListener(GiftGridActivity.this);
				
				// Starts at send_count: 1 at first, reset to 1 only by the cancel button, and
				// otherwise the last value the add and reduce buttons set.
				et_count.setText(send_count +"");
				et_count.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Only the digits 0 to 9 can be typed, so no sign, space or separator reaches the
				// count check.
				et_count.setKeyListener(new NumberKeyListener(){
					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_PHONE;
					}
					@Override
					protected char[] getAcceptedChars() {
						 
						char[] numberChars = {'0','1','2','3','4','5','6','7','8','9'};
						return numberChars;
					}
		        }); 
				
				bCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.cancel();
						send_count = 1;
					}
				});
				
				bSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setProgressDialog(title, "正在赠送", true);
						new AsyncTask<Void, Void, Integer>(){
							
							private static final int RET_SUC = 1;
							private static final int RET_NET_ERROR = 2;
							private static final int RET_NOT_ENOUGH_MONEY = 3;
							private static final int RET_NOT_EXIST = 4;
							private static final int RET_CAN_NOT_SEND = 5;
							// 99 marks a bad count, which is found before any network call.
							private static final int RET_GIFT_COUNT_ERROR = 99;
							
							
							// Parsed in the background and read again in onPostExecute for the
							// GiftNotify record.
							private int count = 0;
							
							@Override
							protected Integer doInBackground(Void... params) {
						
								int ret = RET_SUC;
								SendGiftRequest req = new SendGiftRequest();
								req.setGiftId(gift.getGid());
								req.setToName(toName);
								String giftCount = et_count.getText().toString().trim();
								// Empty text, or text that is not all digits, is rejected without
								// sending.
								if(giftCount.equals("")||!ValidateUtil.isRegExp(giftCount, "\\b(^\\d+$)\\b")){
									ret = RET_GIFT_COUNT_ERROR;
								}else{
									try {
										// Digit strings too large for an int, for example
										// "3000000000", become 0 and so fall into the count error.
										count = Integer.parseInt(giftCount);
									}catch(NumberFormatException e) {
										count = 0;
									}
									if(count<=0){
										ret = RET_GIFT_COUNT_ERROR;
									}else{
										req.setGiftCount(count);
										SendGiftResponse resp = 
												(SendGiftResponse) ConnectionService.sendNoLogicMessage(req);	
										// A null reply is a network error, code 2 means too little
										// money, code 3 means the gift cannot be sent, and any
										// other code counts as success.
										if(resp == null) {
											ret = RET_NET_ERROR;
										}else if(resp.getRet() == 2){
											ret = RET_NOT_ENOUGH_MONEY;
										}else if(resp.getRet() == 3){
											ret = RET_CAN_NOT_SEND;
										}else {
											// The server's message id and timestamp are kept for
											// the chat log entry written in onPostExecute.
											msgId = resp.getMsgId();
											times = resp.getTimestamp();
											Log.d(TAG, "msgId[%s] times[%s]", msgId, times);
										}
									}
								}
								return ret;
							}
							
							private String times;
							private String msgId = "";
							@Override
							protected void onPostExecute(Integer ret) {
								// Returns when isAcitvityAlive is false, so no dialog is built on
								// a finished activity.
								if(!isAcitvityAlive) return;
								cancelProgressDialog();
								// The balance is refreshed for every outcome, errors included.
								getMyMoney();
								switch(ret) {
									case RET_SUC:
										if(gift.hasAudio()) {
											gift.startAudio(context, null);
										}
										ad.cancel();
										UserVO toUser = new UserVO(true, toName);
										String notice = null;
										// For a sex value other than male or female, notice stays
										// null and the alert shows only its title.
										switch(toUser.getUserInfo().getSex()) {
										case UserInfoVO.SEX_MALE:
											notice = "赠送成功，马上去和他聊天！";
											break;
										case UserInfoVO.SEX_FEMALE:
											notice = "赠送成功，马上去和她聊天！";
											break;
										default:
											break;
										}
										GiftNotify gn = 
												new GiftNotify(gift.getGid(), 
														ConnectionService.myInfo().getName(), count, toName);
										Log.d(TAG, "gn insert log msgId = %s", msgId);
										// Records the sent gift as an outgoing chat message, using
										// the server's msgId and timestamp.
										gn.insertChatLog(ChatingVO.MSG_DIRECT_MO, msgId, times);
										AlertDialog.Builder aBuilder = new AlertDialog.Builder(GiftGridActivity.this);
										aBuilder.setTitle("赠送成功");
										aBuilder.setMessage(notice);
										aBuilder.setPositiveButton("马上去",
												new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												Intent chatIntent = new Intent(context, ChatMainActivity.class);
												// Needed because the chat screen is started from the
												// application context, not from an activity.
												chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												chatIntent.putExtra("com.brisavo.chat.name", toName);
												context.startActivity(chatIntent);
											}
										});
										aBuilder.setNegativeButton("稍后再说", null);
									    aBuilder.create().show();
									    
									    //更新任务状态
									    TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_GIFT, GiftGridActivity.this);
										break;
									case RET_NET_ERROR:
										// The send dialog stays open, so the user can retry.
										Toast.makeText(context, "赠送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
										break;
									case RET_NOT_ENOUGH_MONEY:
										ad.cancel();
										AlertDialog.Builder bBuilder = new AlertDialog.Builder(GiftGridActivity.this);
										bBuilder.setTitle("余额不足");
										bBuilder.setMessage("您的余额不足，请充值！");
										bBuilder.setPositiveButton("确定", 
												new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// This one starts from the activity itself, so no
												// new-task flag is needed.
												Intent intent = new Intent(context, PayActivity.class);
												startActivity(intent);
											}
										});
										bBuilder.setNegativeButton("取消", null);
									    bBuilder.create().show();
										break;
									
									// The gift is updated in storage and the tapped gift is removed
									// from the grid.
									case RET_CAN_NOT_SEND:
										//下架处理
										GiftVO.updateGift(gift);
										// The same object that was tapped is removed, and the
										// adapter is told to redraw the grid.
										gList.remove(gift);
										giftAdapter.notifyDataSetChanged();
										Toast.makeText(context, "此礼物已下架不能赠送，请选择其他礼物！", Toast.LENGTH_SHORT).show();
										ad.cancel();										
										break;
									case RET_GIFT_COUNT_ERROR:
										// The dialog stays open so the count can be corrected.
										Toast.makeText(context, "礼物数量必须为大于0的整数，请重新输入！", Toast.LENGTH_SHORT).show();
									}
								}
						}.execute();
					}
				});	
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Avatar and balance are reloaded on each resume, for example after returning from
		// PayActivity.
		this.iv_head.setImageBitmap(
				ConnectionService.myInfo().getUserInfo().getRoundCornerPhoto());
		getMyMoney();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the loaders at their next per-item check, so no more network requests
		// are made after the screen closes.
		if(glTask != null && !glTask.isCancelled()) {
			glTask.cancel(true);
		}
		if(gcTask != null && !gcTask.isCancelled()) {
			gcTask.cancel(true);
		}
	}
	
	private class GiftLoadTask extends AsyncTask<Integer, GiftVO, Integer> {

		private static final int RET_SUC = 1;
		private static final int RET_NET_FAIL = 2;
		private static final int RET_CANCELLED = 3;
		
		/**
		 * True when stored gifts are replayed in their stored order. False on the network path,
		 * where onProgressUpdate sorts each gift into place by price.
		 */
		private boolean isFromDb = false;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int catId = params[0].intValue();
			int allGiftCount = GiftVO.getGiftCountByCat(catId);
			
			GetGiftCountResponse gcResp = (GetGiftCountResponse) 
					ConnectionService.sendNoLogicMessage(new GetGiftCountRequest(catId));
			int ret = RET_SUC;
			// The stored gifts are used when the server gives no answer or its count matches.
			// Example: 12 stored and the server reports 12, so the 12 stored in-use gifts are
			// replayed. With 0 stored, success is returned with nothing published, and
			// onPostExecute shows the "no gifts" toast.
			if(gcResp==null || gcResp.getCount() == allGiftCount) {
				if(allGiftCount<=0) return ret;
				List<GiftVO> dbList = GiftVO.getGiftsByCatAndInUse(params[0]);
				isFromDb = true;
				for(GiftVO dbvo : dbList) {
					publishProgress(dbvo);
				}
				return ret;
			}
			isFromDb = false;
			// If more gifts are stored than the server reports, the category's stored gifts are
			// deleted before refetching; if fewer are stored, they are kept.
			if(allGiftCount > gcResp.getCount()) {
				GiftCatVO.deleteCatGifts(catId);
			}
			GetGiftIdByIndexRequest indexReq = 
					new GetGiftIdByIndexRequest();
			indexReq.setCat(catId);
			GetGiftIdByIndexResponse indexResp = 
					(GetGiftIdByIndexResponse) ConnectionService.sendNoLogicMessage(indexReq);
			if(indexResp != null) {
				for(String giftId : indexResp.getList()) {
					// Cancellation is checked once per gift id, so a cancelled task stops before
					// its next request.
					if(isCancelled()) {
						return RET_CANCELLED;
					}
					GetGiftByIdRequest gReq = new GetGiftByIdRequest();
					gReq.setGiftId(giftId);
					GetGiftByIdResponse gResp = (GetGiftByIdResponse) ConnectionService.sendNoLogicMessage(gReq);
					if(gResp != null) {
						GiftVO gvo = gResp.getGiftVO();
						if(gvo != null) {
							// Generated picture and audio paths are set before the audio download.
							// The object returned by GiftVO.getGiftByVO is the one checked and
							// published, and only status 1 is shown.
							gvo.setPicPath(ConnectionService.genPicPath());
							gvo.setAudioPath(ConnectionService.genAudioPath());
							if(gvo.hasAudio()) {
								gvo.downloadAudio();
							}
							gvo = GiftVO.getGiftByVO(gvo);
							if(gvo.getStatus() == 1)
								publishProgress(gvo);
							try {
								// Pauses 100 ms between gifts; an interrupt is only logged.
								Thread.sleep(100);
							}catch(InterruptedException e) {
								Log.e(TAG, "GiftLoadTask sleep error="+e.toString());
							}
						}
					}
				}
			} else {
				// Only a missing id list gives RET_NET_FAIL; a gift whose own request fails is
				// skipped silently.
				ret = RET_NET_FAIL;
			}
			
			return ret;
		}
		
		@Override
		protected void onProgressUpdate(GiftVO ... params) {
			cancelProgressDialog();
			GiftVO vo = params[0];
			if(vo.getCid() != catId) {
				return;
			}
			if(!isFromDb) {
				boolean isInsert = false;
				// Insertion by price: the gift goes before the first entry with a strictly higher
				// price. Example: prices [10, 30] and a new 20 goes to index 1; a new 30 is
				// appended after the existing 30, so equal prices keep arrival order.
				for(int i = 0; i < gList.size(); i++) {
					if(vo.getGpirce() < gList.get(i).getGpirce()) {
						gList.add(i, vo);
						isInsert = true;
						break;
					}
				}
				if(!isInsert) {
					gList.add(vo);
				}
			}else {
				gList.add(vo);
			}
			giftAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Integer param) {
			cancelProgressDialog();
			// RET_CANCELLED has no case here because a cancelled task reports through onCancelled.
			switch(param) {
			case RET_SUC:
				if(gList.size() <= 0) {
					Toast.makeText(context, "没有礼物", Toast.LENGTH_SHORT).show();
				}
				break;
			case RET_NET_FAIL:
				// The fallback runs when any category is stored: the grid is replaced by the
				// stored in-use gifts of the current catId, and no toast is shown.
				if(GiftCatVO.getGiftCatCount()>0) {
					// refill the list the adapter is bound to
					List<GiftVO> dbGifts = GiftVO.getGiftsByCatAndInUse(catId);
					gList.clear();
					if(dbGifts != null) {
						gList.addAll(dbGifts);
					}
					giftAdapter.notifyDataSetChanged();
					return;
				}
				Toast.makeText(context, "获取礼物失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
	}
	
	private class GiftCatLoadTask extends AsyncTask<Void, GiftCatVO, Integer>{

		private static final int RET_SUC = 1;
		private static final int RET_NET_FAIL = 2;
		private static final int RET_CANCELLED = 3;
		
		@Override
		protected Integer doInBackground(Void... params) {
			GetGiftCatResponse resp = 
					(GetGiftCatResponse)ConnectionService.sendNoLogicMessage(new GetGiftCatRequest());
			if(resp != null) {
				// Each category gets a generated picture path and then goes through
				// GiftCatVO.getGiftCatByVO. The returned object is appended in the server's order,
				// with a 100 ms pause between items.
				for(GiftCatVO gc : resp.getList()) {
					if(isCancelled()) {
						return RET_CANCELLED;
					}
					gc.setPicPath(ConnectionService.genPicPath());
					publishProgress(GiftCatVO.getGiftCatByVO(gc));
					try {
						Thread.sleep(100);
					}catch(InterruptedException e) {
						Log.e(TAG, "GiftCatLoadTask sleep error="+e.toString());
					}
				}
				return RET_SUC;
			}
			return RET_NET_FAIL;
		}
		
		@Override
		protected void onProgressUpdate(GiftCatVO... params) {
			cancelProgressDialog();
			// The first category published also dismisses the loading dialog.
			catList.add(params[0]);
			catAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Integer param) {
			cancelProgressDialog();
			switch(param) {
			case RET_SUC:
				if(catList.size() <= 0) {
					Toast.makeText(context, "没有礼物分类", Toast.LENGTH_SHORT).show();
				}
				break;
			case RET_NET_FAIL:
				// The fallback runs when any category is stored: the list is replaced by all
				// stored categories, and no toast is shown.
				if(GiftCatVO.getGiftCatCount() > 0) {
					// refill the list the adapter is bound to
					List<GiftCatVO> dbCats = GiftCatVO.getAllCat();
					catList.clear();
					if(dbCats != null) {
						catList.addAll(dbCats);
					}
					catAdapter.notifyDataSetChanged();
					return;
				}
				Toast.makeText(context, "获取礼物分类失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
	}
	
	//赠送礼物的对话框包含控件
	private EditText et_count;
	/**
	 * The last count set by the add and reduce buttons; the dialog field starts from it.
	 */
	private int send_count = 1;


	/**
	 * Handles only the add and reduce buttons of the send dialog. Text that is not all digits, or
	 * too large for an int, is read as 1.
	 */
	@Override
	public void onClick(View v) {
		// Text that is empty, not all digits, or too large for an int is read as 1.
		String count = et_count.getText().toString().trim();
		int et_num = 1;
		if(!count.equals("")&&ValidateUtil.isRegExp(count, "\\b(^\\d+$)\\b")){
			try {
				et_num = Integer.parseInt(count);
			}catch(NumberFormatException e) {
				// too large for an int: read as 1 too
			}
		}
		switch(v.getId()){
		case R.id.btn_add:
			// An empty field becomes 1; otherwise the read value plus 1 is shown. Example: "4"
			// becomes 5, and "abc" is read as 1 and becomes 2.
			if(et_count.length()!=0){
				send_count = et_num;
				et_count.setText(++send_count+"");
			}else{
				send_count = 0;
				et_count.setText(++send_count+"");
			}
			break;
		case R.id.btn_reduce:
			if(et_count.length()!=0){
				send_count = et_num;
			}else{
				send_count = 1;
			}
			// Reduce never goes below 1: "1" stays 1, and an empty field stays empty.
			if(et_count.length()!=0 && send_count>1){
				et_count.setText(--send_count+"");
			}
			break;
		}
	}
}
