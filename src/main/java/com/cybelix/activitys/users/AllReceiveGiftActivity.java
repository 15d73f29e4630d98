/*
 * Shows, in a grid, the gifts a named user has received, for either the logged-in user or someone
 * else. onCreate reads the name from the Intent, sets up the image fetcher, and wires the views in
 * init. It then sets the title and starts MyGiftTask. The task asks the server for the name's gift
 * list and falls back to locally saved records when there is no reply. It resolves each gift id to
 * a GiftVO, saves the record and publishes it; onProgressUpdate adds it to gList, the list the
 * grid adapter is built on. onPostExecute reports an empty result or a failed fetch, and tapping a
 * grid cell opens a dialog with that gift's picture, name and price.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.AllGiftGridAdapter;
import com.cybelix.adapter.AllGiftGridAdapter.MyGift;
import com.cybelix.model.GiftVO;
import com.cybelix.model.MyGiftsVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.gift.GetMyGiftsRequest;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全部礼物界面,查看他人的所有礼物或自己的全部礼物
 *
 */
public class AllReceiveGiftActivity extends BaseActivity {
	
	private MyGiftTask mgTask;//获取我的礼物的任务
	private GridView gv_gift;//显示所有礼物的grid
	private AllGiftGridAdapter adapter;//礼物列表适配器
	private List<MyGift> gList;//用于数据列表适配器
	private Context context;
	/**
	 * Public and static, so it is reachable without an instance of this activity; created in
	 * onCreate and its cache closed in onDestroy.
	 */
	public static ImageFetcher mImageFetcher;
	private ImageButton btn_back;//返回
	private ImageButton btn_send_gift;//发送按钮
	private TextView tv_gift_name;//礼物名称
	private TextView tvTitle;//礼物标题
	
	private final static String TAG = "=====AllReceiveGiftActivity=====";
	/**
	 * The caller puts the user name under this key; it is compared with the logged-in user's name
	 * to choose between the own and other views.
	 */
	public final static String EXTRA_NAME = "com.gift.myName";// Intent携带的name值名
	private UserVO user;//Intent携带的用户对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_receive_gift);
		context =  this.getApplicationContext();
		String userName = getIntent().getStringExtra(EXTRA_NAME);
		// Only the name is set here; the task, the send button and the empty-result dialog all go
		// through this object.
		user=new UserVO(true,userName);//实体化这个查看的对象
		// 初始化图片缓存
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ConnectionService.getPicCache());
		// The memory cache gets 5% of the available memory, and gift_default shows in each cell
		// until its picture is loaded.
		cacheParams.setMemCacheSizePercent(0.05f); 
		mImageFetcher = new ImageFetcher(this, 40);
		mImageFetcher.setLoadingImage(R.drawable.gift_default); 
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		//基础初始化
		init();
		// 任务中断
		if (mgTask != null && !mgTask.isCancelled()) {
			mgTask.cancel(true);
		}
		String title="";//标题赋值
		// For the logged-in user the title is "我的礼物" and the send button is hidden. For others the
		// title follows getSex: 1 gives "他的礼物", 2 gives "她的礼物", and any other value leaves the
		// title empty.
		if(userName.equals(ConnectionService.myInfo().getName())){
			title="我的礼物";
			btn_send_gift.setVisibility(View.GONE);//自己的情况不需显示发送按钮
		}else{
			btn_send_gift.setVisibility(View.VISIBLE);//查看别人的情况显示发送按钮
			switch (user.getUserInfo().getSex()) {
				case 1:
					title="他的礼物";
					break;
				case 2:
					title="她的礼物";
					break;
			}
		}
		tvTitle=(TextView)findViewById(R.id.tv_giftTitle);
		tvTitle.setText(title);
		// The dialog stays up until the first published item, onPostExecute or onCancelled closes
		// it.
		setProgressDialog(title,"正在获取数据",true);
		// 新任务执行
		mgTask = new MyGiftTask();
		// The user name is the task's only parameter, read as params[0].
		mgTask.execute(new String[]{user.getName()});

		
	}
	/********************************************************  基本参数 *******************************************************/
	/**
	 * 初始化数据
	 */
	private void init() {
		// 初始化组件
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		gv_gift=(GridView)findViewById(R.id.gv_all_gift);
		btn_send_gift=(ImageButton)findViewById(R.id.btn_send_gift);
		tv_gift_name=(TextView)findViewById(R.id.tv_gift_name);

		// 返回按钮监听器
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 发送按钮监听器
		btn_send_gift.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 toSendGiftActivity();
			}
		});
		//初始化图片列表适配器
		gList = new ArrayList<MyGift>();
		adapter=new AllGiftGridAdapter(context,gList);
		gv_gift.setAdapter(adapter);
		gv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				// The position indexes gList directly because the adapter was built over that same
				// list.
				MyGift currMG=gList.get(position);
				final GiftVO cvo = currMG.getGift();
				LayoutInflater flater = LayoutInflater.from(AllReceiveGiftActivity.this);
				View view = flater.inflate(R.layout.gift_info_dialog, null);
				final AlertDialog ad = new AlertDialog.Builder(AllReceiveGiftActivity.this).create();
				ad.setCancelable(true);
				ad.show();
				ad.setContentView(view);
				// 礼物类型
				TextView view1 = (TextView) view.findViewById(R.id.tv_gift_type);
				RecyclingImageView ivGift = (RecyclingImageView) view.findViewById(R.id.iv_gift);
				// 设置礼物图片或者动画
				if(FileType.getFileType(cvo.getPicPath()).equals("gif")){
					try {
						ivGift.setImageDrawable(new RecyclingGifDrawable(cvo.getPicPath()));
					} catch (IOException e) {
						// The picture stays empty; the name, price and cancel handler are still
						// set below.
						Log.e(TAG, "gift gif load error="+e.toString());
					}
				}else {
					ivGift.setImageBitmap(PictureService.getPicByUri(cvo.getPicPath()));
				}
				// 礼物名称
				TextView ivGiftName = (TextView) view.findViewById(R.id.tv_gift_name);
				// The text already in each TextView serves as a format template, so String.format
				// fills its placeholder with the gift name, and with the price string in the next
				// TextView.
				ivGiftName.setText(String.format(ivGiftName.getText().toString(), cvo.getGname()));
				// 礼物价格
				TextView ivGiftPrice = (TextView) view.findViewById(R.id.tv_gift_info);
				ivGiftPrice.setText(String.format(ivGiftPrice.getText().toString(), cvo.getGpriceStr()));
				
				Button bCancel=(Button)view.findViewById(R.id.btn_cancel);
				bCancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ad.cancel();
					}
					
				});
				// Gifts with audio start playing as the dialog opens, using the application
				// context.
				if(cvo.hasAudio()){
					cvo.startAudio(context, null);
				}
			}
			
		});
		
	}

	/********************************************************  系统回调 *******************************************************/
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
		// Cancelling with interrupt set means AsyncTask calls onCancelled instead of
		// onPostExecute, so no toast or dialog follows a destroyed screen.
		mImageFetcher.closeCache();
		// 任务中断
		if (mgTask != null && !mgTask.isCancelled()) {
			mgTask.cancel(true);
		}
	}
	/********************************************************  自定义功能函数 *******************************************************/
	/**
	 * 启动礼物发送界面
	 */
	private void toSendGiftActivity(){
		// The gift picker is opened with the viewed user as recipient, under the key
		// "com.gift.cat.toName".
		Intent intent = new Intent(context, GiftGridActivity.class);
		intent.putExtra("com.gift.cat.toName", user.getName());
		startActivity(intent);
	}
	/********************************************************  自定义方法 *******************************************************/
	/**
	 * 获取我的礼物数据
	 */
	public class MyGiftTask extends AsyncTask<String,MyGift,Integer>{
		private final static int RET_SUC=1;//获取成功
		private final static int RET_NET_ERROR=2;//本地无数据，也无法从网络获取数据
		private final static int RET_CANCELLED=3;//任务被取消
		@Override
		protected Integer doInBackground(String... params) {
			MyGiftsVO pmg;
			String name=params[0];
			// 发送到服务器后台
			GetMyGiftsRequest req = new GetMyGiftsRequest();
			req.setName(name);
			// A null response is treated as a network failure and leads to the local fallback.
			GetMyGiftsResponse resp = (GetMyGiftsResponse) ConnectionService.sendNoLogicMessage(req);
			List<GetMyGiftsResponse.MyGift> list;
			if (resp == null) {
				// A blank response is built only so the local records can be turned into the same
				// item type as a server reply and walked by the same loop.
				resp=new GetMyGiftsResponse();
				// 网络异常，获取本地数据
				List<MyGiftsVO> mgList = MyGiftsVO.getGiftsByName(name);
				// 本地为空，并且网络无法获取数据，提示异常
				if (mgList.size() == 0) {
					return RET_NET_ERROR;
				}
				list = resp.getList();
				for (MyGiftsVO mg : mgList) {
					GetMyGiftsResponse.MyGift vo = resp.new MyGift();
					vo.setGiftId(mg.getGid());
					vo.setGiftCount(mg.getGnumber());
					list.add(vo);
				}
			} else {
				// 网络成功获取数据
				list = resp.getList();
			}
			GetMyGiftsResponse.MyGift mg;
			GiftVO giftVO;
			// For each entry the loop checks for cancellation, resolves the gift from the database
			// or else the network, and skips it if both fail. Example: with 3 entries where one
			// gift is unknown locally and its network fetch fails, 2 items are published and
			// RET_SUC is returned.
			for (Iterator<GetMyGiftsResponse.MyGift> iterator = list.iterator(); iterator.hasNext();) {
				mg = iterator.next();
				//若是任务被取消直接退出
				 if(isCancelled()){
					 return RET_CANCELLED;
				 }
				String gid = mg.getGiftId();
				giftVO = GiftVO.getGiftById(gid);
				if (GiftVO.getGiftById(gid) == null) {
					// 礼物为空，数据库没保存，从网络获取礼物信息
					giftVO = GiftVO.getGiftFormNetAnd2DB(gid);
					// 网络获取异常，则跳过此条数据
					if (giftVO == null) {
						continue;
					}
				}
				String giftCount = mg.getGiftCount();
				//实例化礼物对象到数据适配器
				MyGift mGift = adapter.new MyGift();
				mGift.setGift(giftVO);
				mGift.setGiftCount(giftCount);
				// 保存 用户:礼物:数量 信息到数据库
				pmg = new MyGiftsVO();
				pmg.setGid(giftVO.getGid());
				pmg.setGnumber(giftCount);
				pmg.setUname(name);
				MyGiftsVO.addMyGifts(pmg);
				publishProgress(mGift);
				try {
					// A 100 ms pause follows each item, so 20 gifts take at least 2 seconds. An
					// interrupt from cancel(true) is only logged; the isCancelled check on the
					// next entry then returns RET_CANCELLED.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e(TAG, "MyGiftTask sleep error="+e.toString());
				}
			}
			return RET_SUC;
		}
		@Override
		protected void onProgressUpdate(MyGift... params) {
			// The loading dialog is closed on the first item so the grid fills in view; later
			// calls find it already closed.
			cancelProgressDialog();
			// Items published just before a cancellation are dropped rather than added to the
			// list.
			if(!isCancelled()){
				//更新到界面
				MyGift mGift=params[0];
				gList.add(mGift);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			switch(ret){
			case RET_SUC:
				// gList stays empty when the list had no entries or every gift was skipped. For
				// the logged-in user a toast appears; for others a dialog offers to send a gift,
				// with an empty message when getSex is neither 1 nor 2.
				if(gList.size()==0){
					if(user.getName().equals(ConnectionService.myInfo().getName())){
						Toast.makeText(context, "您还没有收到过礼物，快让朋友送您礼物吧！", Toast.LENGTH_SHORT).show();
					}else {
						AlertDialog.Builder aBuilder=new AlertDialog.Builder(AllReceiveGiftActivity.this);
						aBuilder.setTitle("赠送礼物");
						String content = "";
						switch (user.getUserInfo().getSex()) {
							case 1:
								content="他还没有礼物，快给他赠送吧！";
								break;
							case 2:
								content="她还没有礼物，快给她赠送吧！";
								break;
						}
						aBuilder.setMessage(content);
						aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toSendGiftActivity();
							}
						});
						aBuilder.setNegativeButton("取消", null);
						aBuilder.create().show();
					}
				}
				break;
			case RET_NET_ERROR:
				Toast.makeText(context, "没有获取到相应数据，请稍候再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		@Override
		protected void onCancelled() {
			// Only the dialog is closed; gifts already added stay in the grid.
			cancelProgressDialog();
		}
	}
}
