/*
 * Shows a list of people near the device, filtered by a sex choice, and opens a user's detail
 * screen when a row is tapped. getLocation either rebuilds the list from a per-sex cache, if that
 * cache is non-empty and the last query was within 30 seconds, or starts a location request
 * through LOCBaidu. The location arrives on myHandler as TYPE_LOCATION, and a worker thread then
 * asks ConnectionService for nearby people. That reply comes back as TYPE_GET_NEAR_PERSON and
 * starts NPTask, which loads each person and adds them one by one to the selected cache and to
 * currentList, the list the adapter draws. Scrolling to the bottom, choosing a filter from the
 * bottom popup and resuming the screen all re-enter this flow through getLocation or listFilter.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.NearByPersonInfoAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby personal information
 */
public class NearByPersonInfoActivity extends BaseActivity
{
    private static final String TAG = "=====NearByPersonInfoActivity=====";

    // SexType
    private static final int SEX_BOY = 1;
    private static final int SEX_GIRL = 2;
    /**
     * The sex codes do two jobs: they are sent to the server as the request filter, and they pick
     * which of listMale, listFemale or listBoth is cleared, filled or shown.
     */
    private static final int SEX_BOTH = 3;

    /**
     * The same instance is handed to the adapter in onCreate and is only cleared and refilled in
     * place, so the adapter never needs a new list.
     */
    private List<UserVO> currentList = null;
    private NearByPersonInfoAdapter infoAdapter;

    private ListView lv;

    private PopupWindow window = null;

    private LOCBaidu loc;
    private boolean locStopped = false;

    private int currentIndex;// 记录上次选中的,便于返回时adapter适配

    /**
     * Static, so it holds the fetcher of the most recently created instance of this activity;
     * onDestroy closes its cache.
     */
    public static ImageFetcher mImageFetcher;

    private Context context;

    private List<UserVO> listMale; // 搜索出来的男人list
    private List<UserVO> listFemale; // 搜索出来的女人list
    private List<UserVO> listBoth; // 刚搜索出来的男女混合list

    private long queryTime = 0; // 上次查询附近的人的时间,30s之内再查以前的数据,大于30s则重新查询
    private int selectSex = SEX_BOTH; // 选择性别 默认选择的BOTH
    private int preSex = SEX_BOTH; // previous sex

    /**
     * The running per-person loader; it is cancelled before a new one is started and whenever
     * getLocation runs, so a superseded loader stops adding rows.
     */
    private NPTask npTask;

    private Button btn_filter;

    /**
     * Reaching the end only sets a flag, and the reload waits until scrolling comes to rest, so
     * one fling past the end causes one getLocation call rather than one per onScroll callback.
     */
    private AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener()
    {
        boolean isLastRow = false;

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                isLastRow = false;
                getLocation();
            }

        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                                                         int visibleItemCount, int totalItemCount)
        {
            // 当前显示的最后一item的索引 = 第一个item+可显示的item的个数
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0)
            {
                isLastRow = true;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nearby_person);
        context = getApplicationContext();

        // 获取ImageFetcher实例
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                ConnectionService.getPicCache());
        // A value of 0.05 gives the in-memory bitmap cache 5% of the memory available to the app.
        cacheParams.setMemCacheSizePercent(0.05f);// 设置内存阈值
        mImageFetcher = new ImageFetcher(this, 200);
        mImageFetcher.setLoadingImage(R.drawable.default_head_2x);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        listMale = new ArrayList<UserVO>();
        listFemale = new ArrayList<UserVO>();
        listBoth = new ArrayList<UserVO>();
        // The lists must exist before the adapter is built, because the adapter is given
        // currentList directly.
        currentList = new ArrayList<UserVO>();

        lv = (ListView)findViewById(R.id.lv_near_by);

        infoAdapter = new NearByPersonInfoAdapter(currentList, this);
        lv.setAdapter(infoAdapter);
        lv.setOnScrollListener(scorllListener);
        lv.setOnItemClickListener(new MyItemClickListener());

        btn_filter = (Button)findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBottomMenu();
            }
        });

        Button btBack = (Button)findViewById(R.id.btn_back);
        btBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                finish();
            }

        });

        // TYPE_UPDATE_LIST
        myHandler.addExecuter(HandlerMessage.TYPE_UPDATE_LIST, new BaseHandler.Executer()
        {
            public void execute(int msgType, int msgStatus, Object msgObj)
            {
                // Only redraws the list from currentList as it stands; any other status is logged
                // and ignored.
                if (msgType == HandlerMessage.TYPE_UPDATE_LIST)
                {
                    switch (msgStatus)
                    {
                        case HandlerMessage.STATUS_UPDATE_LIST_VIEW:
                            infoAdapter.notifyDataSetChanged();

                            break;
                        default:
                            Log.d(TAG,
                                    "wrong TYPE_UPDATE_LIST msgStatus="
                                            + msgStatus);
                            break;
                    }
                }
            }
        });

        // TYPE_GET_NEAR_PERSON
        myHandler.addExecuter(HandlerMessage.TYPE_GET_NEAR_PERSON, new BaseHandler.Executer()
        {

            @SuppressWarnings("unchecked")
            public void execute(int msgType, int msgStatus, Object msgObj)
            {
                if (msgType == HandlerMessage.TYPE_GET_NEAR_PERSON)
                {
                    switch (msgStatus)
                    {
                        case HandlerMessage.STATUS_GET_NEAR_PERSON_SUC: // 查询成功
                            List<GetNearPersonResponse.NearPerson> list = (List<GetNearPersonResponse.NearPerson>)msgObj;
                            // On an empty or null result the dialog is closed and a toast is
                            // shown, and the cached lists and currentList keep their previous
                            // contents.
                            if (list == null || list.size() == 0)
                            {
                                cancelProgressDialog();

                                Toast.makeText(context, "附近没有符合条件的人！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            else
                            {
                                Log.d(TAG, "rec near person count = " + list.size());
                                // Only the cache for the current selection is cleared, so the
                                // other sexes' caches stay available for reuse by getLocation.
                                switch (selectSex)
                                {
                                    case SEX_BOY:
                                        listMale.clear();
                                        break;
                                    case SEX_GIRL:
                                        listFemale.clear();
                                        break;
                                    case SEX_BOTH:
                                        listBoth.clear();
                                        break;
                                }
                                currentList.clear();

                                // Cancel any loader still feeding rows from an earlier reply
                                // before the new one starts filling the cleared lists.
                                if (npTask != null && !npTask.isCancelled())
                                    npTask.cancel(true);

                                npTask = new NPTask();
                                npTask.execute(list);
                            }
                            break;
                        case HandlerMessage.STATUS_GET_NEAR_PERSON_FAILED: // 查询失败
                            cancelProgressDialog();

                            Toast.makeText(context, (String)msgObj, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        // A single user delivered this way goes into currentList only; none of the
                        // per-sex caches is touched here.
                        case HandlerMessage.STATUS_GET_NEAR_PERSON_INFO: // 收到一个用户
                            cancelProgressDialog();

                            currentList.add((UserVO)msgObj);
                            infoAdapter.notifyDataSetChanged();
                            break;
                        case HandlerMessage.STATUS_GET_NEAR_PERSON_INFO_DONE:
                            cancelProgressDialog();
                            infoAdapter.notifyDataSetChanged();
                            break;
                        default:
                            Log.d(TAG,
                                    "wrong TYPE_GET_NEAR_PERSON msgStatus=" + msgStatus);
                            break;
                    }
                }
            }
        });

        // 百度定位结果
        myHandler.addExecuter(HandlerMessage.TYPE_LOCATION, new BaseHandler.Executer()
        {
            public void execute(int msgType, int msgStatus, Object msgObj)
            {
                // The loc check makes only the first result of a request count: loc is stopped and
                // set to null here, so later results from the same request are ignored.
                if (msgType == HandlerMessage.TYPE_LOCATION && loc != null)
                {
                    loc.stopLoc();
                    loc = null;

                    BDLocation location = (BDLocation)msgObj;
                    // Coordinates are sent as integer micro-degrees, e.g. 116.397128 becomes
                    // 116397128; even 180 degrees (180000000) fits in an int.
                    final int longitude = (int)(location.getLongitude() * 1E6);
                    final int latitude = (int)(location.getLatitude() * 1E6);
                    cancelProgressDialog();

                    setProgressDialog("附近的人", "正在查询附近的人", true);

                    // 开启一个线程去查询附近的人
                    new Thread()
                    {

                        @Override
                        public void run()
                        {
                            HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_GET_NEAR_PERSON);
                            Message toHandler = myHandler.obtainMessage();

                            GetNearPersonRequest req = new GetNearPersonRequest();
                            req.setLongitude(longitude);
                            req.setLatitude(latitude);
                            req.setSex(selectSex);
                            GetNearPersonResponse resp = ConnectionService.getNearPerson(req);
                            // A null response becomes a failure carrying a toast message;
                            // otherwise the response list, which may be empty, is sent as a
                            // success.
                            if (resp == null)
                            {
                                hMsg.setMessageStatus(HandlerMessage.STATUS_GET_NEAR_PERSON_FAILED);
                                hMsg.setObj("查询附近的人失败，请稍候再试！");
                                toHandler.obj = hMsg;
                                myHandler.sendMessage(toHandler);
                            }
                            else
                            {
                                hMsg.setMessageStatus(HandlerMessage.STATUS_GET_NEAR_PERSON_SUC);
                                hMsg.setObj(resp.getList());
                                toHandler.obj = hMsg;
                                myHandler.sendMessage(toHandler);
                            }
                        }

                    }.start();
                }
            }
        });

        getLocation();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The first visible row is saved so onResume can restore it after the list is rebuilt.
        currentIndex = lv.getFirstVisiblePosition();

        // Locating is stopped while paused, and locStopped records that a request was still in
        // progress so onResume can restart it.
        if (loc != null)
        {
            loc.stopLoc();
            locStopped = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuild currentList from the cache of the current selection before restoring the saved
        // scroll position.
        listFilter();

        lv.setSelection(currentIndex);

        // A new LOCBaidu is made only when a location request was still in progress at pause time;
        // its result will come through TYPE_LOCATION as usual.
        if (loc != null && locStopped)
            loc = new LOCBaidu(getApplicationContext(), myHandler, null);
        locStopped = false;
    }

    // 用于逐个获取附近的人的任务
    private class NPTask
            extends
            AsyncTask<List<GetNearPersonResponse.NearPerson>, UserVO, Integer>
    {

        /**
         * doInBackground returns RET_SUC after the whole list or RET_CANCEL when cancelled
         * part-way; onPostExecute takes no action that depends on the code.
         */
        private static final int RET_ZERO = 1;
        private static final int RET_SUC = 2;
        private static final int RET_CANCEL = 3;

        @Override
        protected Integer doInBackground(List<GetNearPersonResponse.NearPerson>... params)
        {
            List<GetNearPersonResponse.NearPerson> list = params[0];
            TaskService tService = TaskService.getInstance(context);
            tService.doTask(
                    TaskService.TASK_ID_NEAR,
                    NearByPersonInfoActivity.this);
            // Cancellation is checked before each entry, so cancel(true) stops the loop at the
            // next person; each person is loaded with getUserFromNet, given the distance from the
            // response and published to the UI thread.
            for (GetNearPersonResponse.NearPerson item : list)
            {
                if (!isCancelled())
                {
                    Log.d(TAG, "near person[name=" + item.getName()
                            + "][distance=" + item.getDistance() + "]");
                    UserVO user = UserVO
                            .getUserFromNet(item.getName(), false);
                    user.getUserInfo().setDistance(item.getDistance());
                    publishProgress(user);

                    try
                    {
                        // 每条数据之间休眠100ms
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        Log.e(TAG, "NPTask sleep e=" + e.toString());
                    }
                }
                else
                {
                    return RET_CANCEL;
                }
            }

            return RET_SUC;
        }

        @Override
        protected void onProgressUpdate(UserVO... vo)
        {
            cancelProgressDialog();

            // Checked again because the task can be cancelled after publishProgress but before
            // this runs on the UI thread.
            if (!isCancelled())
            {
                // The row goes into the cache for the selection at delivery time, as well as into
                // the displayed list.
                switch (selectSex)
                {
                    case SEX_BOY:
                        listMale.add(vo[0]);
                        break;
                    case SEX_GIRL:
                        listFemale.add(vo[0]);
                        break;
                    case SEX_BOTH:
                        listBoth.add(vo[0]);
                        break;
                }
                currentList.add(vo[0]);
                infoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Integer ret)
        {
            // Both normal completion and cancellation close the progress dialog.
            cancelProgressDialog();

            switch (ret)
            {
                case RET_ZERO:
                    break;
                case RET_SUC:
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            cancelProgressDialog();
        }

    }

    /**
     * Shows cached results for the current selection without any network or location work; an
     * empty cache leaves the list empty.
     */
    private void listFilter()
    {
        // The clear and refill are done under the list's lock so the list is never left
        // half-filled.
        synchronized (currentList)
        {
            currentList.clear();
            switch (selectSex)
            {
                case SEX_BOY:
                    currentList.addAll(listMale);
                    break;
                case SEX_GIRL:
                    currentList.addAll(listFemale);
                    break;
                case SEX_BOTH:
                    currentList.addAll(listBoth);
                    break;
            }
        }

        infoAdapter.notifyDataSetChanged();
    }

    private final class MyItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                        long arg3)
        {
            Intent intent = new Intent(NearByPersonInfoActivity.this,
                    UserDetailActivity.class);
            // arg2 is the tapped row's position, used to look up its UserVO in the adapter and
            // pass its name to the detail screen.
            intent.putExtra("com.brisavo.name", ((UserVO)infoAdapter.getItem(arg2)).getName());
            startActivity(intent);
        }

    }

    /**
     * Example: with selectSex SEX_BOTH, listBoth holding 10 people and the last query 20 seconds
     * ago, only listFilter runs; at 31 seconds, or with listBoth empty, a new location request
     * starts. queryTime starts at 0, so the first call always queries.
     */
    private void getLocation()
    {
        if (npTask != null && !npTask.isCancelled())
            npTask.cancel(true);

        boolean isHasData = false;
        switch (selectSex)
        {
            case SEX_BOY:
                if (listMale.size() > 0)
                    isHasData = true;
                break;
            case SEX_GIRL:
                if (listFemale.size() > 0)
                    isHasData = true;
                break;
            case SEX_BOTH:
                if (listBoth.size() > 0)
                    isHasData = true;
                break;
        }

        long currentTime = System.currentTimeMillis();
        // 大于30s或者当前性别没有数据则重新查询
        if (currentTime - queryTime > 30 * 1000 || !isHasData)
        {
            queryTime = currentTime;
            setProgressDialog("附近的人", "正在获取位置信息", true);
            // Any earlier locator is stopped before it is replaced, so only one location request
            // is reporting to myHandler at a time.
            if (loc != null)
                loc.stopLoc();
            loc = new LOCBaidu(getApplicationContext(), myHandler, null);
        }
        else
        {
            listFilter();
        }
    }

    private void showBottomMenu()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.nearby_popmenu, null);

        Button btn_boy = (Button)v.findViewById(R.id.btn_boy);
        Button btn_girl = (Button)v.findViewById(R.id.btn_girl);
        Button btn_all = (Button)v.findViewById(R.id.btn_all);

        // The popup window is built once and kept; later calls reuse it.
        if (window == null)
        {
            window = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            window.setAnimationStyle(R.style.popuStyle); // 设置动画
            // A background drawable is set on the popup, as Android needs one before a popup
            // closes on an outside touch.
            window.setBackgroundDrawable(new BitmapDrawable());
        }
        window.showAtLocation((View) findViewById(R.id.ll_nearby_person),
                Gravity.BOTTOM,
                0, 0);

        btn_boy.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Each choice records the new selection, closes the menu, marks the button label,
                // and then lets getLocation choose between the cache and a new query.
                preSex = selectSex;
                selectSex = SEX_BOY;
                window.dismiss();
                btn_filter.setText("筛选 ♂");
                getLocation();
            }
        });

        btn_girl.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                preSex = selectSex;
                selectSex = SEX_GIRL;
                window.dismiss();
                btn_filter.setText("筛选 ♀");
                getLocation();
            }
        });

        btn_all.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                preSex = selectSex;
                selectSex = SEX_BOTH;
                window.dismiss();
                btn_filter.setText("筛选");
                getLocation();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancelling stops the loader from publishing rows to this activity after it is gone, and
        // the image cache is closed last.
        if (npTask != null && !npTask.isCancelled())
            npTask.cancel(true);

        mImageFetcher.closeCache();
    }
}
