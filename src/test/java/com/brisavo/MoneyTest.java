/*
 * Drives the app's money screens under Robolectric against the test server's shared state. Each
 * test logs a user in with mainScreen and reaches a screen from the main screen's section buttons
 * through fun. It then compares what the screen shows with balances and users read from, or
 * written into, server().state. The helpers take the lock on server().state around each lookup or
 * change of that state. The cases are the balance in two places and its fallback after the client
 * is cut off, a payment that does not complete, the store's order link, the mission lists and
 * claiming, and a follow that pays a reward.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.ServerState;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.activitys.users.StoreActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.ixreria.sm.activitys.SMMainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Money: the balance, the store, paying, and the missions that pay rewards. */
public class MoneyTest extends AppTest {

    /** Opens an entry of the main screen's 趣味 section. */
    private static <T extends Activity> T fun(SMMainActivity main, int entry, Class<T> type) throws Exception {
        // The section button is clicked and the main looper drained, so whatever that click posts
        // has run before the entry inside the section is clicked.
        main.findViewById(R.id.btn_funny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return next(type);
    }

    /**
     * Lookup of a server-side user, done under the same lock the other state changes use.
     */
    private static ServerState.User user(String name) throws Exception {
        synchronized (server().state) {
            return server().state.user(name);
        }
    }

    /**
     * Sets the balance directly on the server, so the next balance the app reads is this one.
     */
    private static void setMoney(String name, int money) throws Exception {
        synchronized (server().state) {
            server().state.user(name).money = money;
        }
    }

    /**
     * Polls, with the limit of 30 as given to waitFor, until the text matches exactly; screens
     * fill these labels after a server read, so an immediate check could see an older value. The
     * expected text also serves as the wait's description.
     */
    private static void shows(TextView view, String text) throws Exception {
        waitFor(text, 30, () -> view.getText().toString().equals(text));
    }

    @Test
    public void thePayScreenAndMyPageShowTheBalanceAndKeepTheLastOneRead() throws Exception {
        // The pay screen shows the balance after a "金币余额：" prefix, while the profile screen shows
        // the bare number; the balance is 345 for the first screen and 500 for the second.
        SMMainActivity main = mainScreen("money_me1");
        setMoney("money_me1", 345);
        shows(fun(main, R.id.ll_pay, PayActivity.class).findViewById(R.id.tv_gold), "金币余额：345");

        setMoney("money_me1", 500);
        main.findViewById(R.id.rl_sm_head).performClick();
        shows(next(PersonalInfoActivity.class).findViewById(R.id.tv_gold), "500");

        // the server stops answering this client: the next read fails and the last one read shows
        synchronized (server().state) {
            // Unbinding this user's online connection leaves the client without answers, so the
            // pay screen opened next must keep showing 500, the last balance read.
            server().unbind(server().online("money_me1"));
        }
        shows(fun(main, R.id.ll_pay, PayActivity.class).findViewById(R.id.tv_gold), "金币余额：500");
    }

    @Test
    public void unpaidBillingLeavesTheBalance() throws Exception {
        // The test expects a fresh account to show 10000.
        PayActivity pay = fun(mainScreen("money_me2"), R.id.ll_pay, PayActivity.class);
        TextView gold = pay.findViewById(R.id.tv_gold);
        shows(gold, "金币余额：10000");
        ListView amounts = pay.findViewById(R.id.lv_list);
        // Clicking the first amount, with a null view and id 0, starts a billing that does not
        // complete here; the "支付未完成" toast follows, and both the server balance and the label must
        // stay at 10000.
        amounts.performItemClick(null, 0, 0);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(10000, user("money_me2").money);
        assertEquals("金币余额：10000", gold.getText().toString());
    }

    /**
     * A GET, or a POST when form is non-null (setDoOutput switches HttpURLConnection to POST and
     * the form goes out as UTF-8 bytes); any status other than 200 fails the test, otherwise the
     * body is returned decoded as UTF-8.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theStoreLoadsItsPageAndAnOrderLinkPostsTheUserToTheServer() throws Exception {
        StoreActivity store = fun(mainScreen("money_me3"), R.id.ll_store, StoreActivity.class);
        WebView web = store.findViewById(R.id.wv_store);
        String storeUrl = store.getString(R.string.store_url);
        // The store's WebView must have loaded exactly the store_url string resource.
        assertEquals(storeUrl, shadowOf(web).getLastLoadedUrl());

        // the browser's part: it fetches the page, the user taps its order link, and the screen's
        // client decides what the browser loads
        Matcher link = Pattern.compile("href=\"([^\"]*/mobile/orderdis[^\"]*)\"").matcher(http(storeUrl, null));
        assertTrue(link.find());
        // The first href containing /mobile/orderdis is resolved against the store URL, so a
        // relative link such as "/mobile/orderdis?a=1" becomes an absolute URL on the store's
        // host.
        String orderUrl = URI.create(storeUrl).resolve(link.group(1)).toString();
        String[] posted = new String[2];
        // A WebView whose postUrl only records its arguments lets the test see what the screen's
        // client asks the browser to post, without anything being posted.
        WebView browser = new WebView(store) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posted[0] = url;
                posted[1] = new String(postData, StandardCharsets.UTF_8);
            }
        };
        // True means the client handled the order URL itself instead of letting the browser load
        // it, here by posting to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(browser, orderUrl));
        ServerState.User me = user("money_me3");
        assertEquals(orderUrl, posted[0]);
        // The posted form carries the user's ppNum and password as the server holds them; posting
        // that same form must return a page naming the user with that number.
        assertEquals("USER=" + me.ppNum + "&PWD=" + me.password, posted[1]);
        assertTrue(http(orderUrl, posted[1]).contains("money_me3（碰碰号 " + me.ppNum + "）"));
    }

    /**
     * Builds a fresh row view (convertView null), so it shows the adapter's current data whatever
     * the ListView last laid out.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void missionListsComeFromTheAssetsAndAClaimedDailyTaskStaysCompleted() throws Exception {
        MissionListActivity missions = fun(mainScreen("money_me4"), R.id.ll_mission, MissionListActivity.class);
        ListView daily = missions.findViewById(R.id.lv_daily_mission);
        ListView tasks = missions.findViewById(R.id.lv_mission);
        // The daily tasks arrive asynchronously, so the test waits for all 6; the 20 regular tasks
        // are then checked without a wait.
        waitFor("the daily tasks", 20, () -> daily.getAdapter().getCount() == 6);
        assertEquals(20, tasks.getAdapter().getCount());
        assertEquals("设置头像", text(row(tasks, 0), R.id.tv_mission_name));
        assertEquals("50金币", text(row(tasks, 0), R.id.tv_mission_gold));
        assertEquals("5根蜡烛", text(row(daily, 0), R.id.tv_mission_gold));

        // Daily row 1 is not done, so its button reads "未完成" and a click only shows a toast.
        Button share = row(daily, 1).findViewById(R.id.btn_daily_state);
        assertEquals("未完成", share.getText().toString());
        share.performClick();
        assertEquals("该任务未完成", ShadowToast.getTextOfLatestToast());

        View candles = row(daily, 0);
        Button claim = candles.findViewById(R.id.btn_daily_state);
        assertEquals("领取", claim.getText().toString());
        synchronized (server().state) {
            claim.performClick(); // the claim waits for the stand-in, the list's thread does not
        }
        // The claim's outcome is a started MissionDialogActivity whose EXTRA_NOTE names the reward
        // of row 0.
        Intent result = nextStarted(10);
        assertEquals(MissionDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("您成功领取了5根蜡烛", result.getStringExtra(MissionDialogActivity.EXTRA_NOTE));

        // Rebinding row 0 into the same view (candles as convertView) updates the same claim
        // button, so its new text can be read from it.
        daily.getAdapter().getView(0, candles, daily);
        assertEquals("已完成", claim.getText().toString());
        claim.performClick();
        assertEquals("该任务已完成", ShadowToast.getTextOfLatestToast());
        // A click on a completed task starts no further screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void followingAUserPaysTheMissionReward() throws Exception {
        synchronized (server().state) {
            // The followed user is registered directly on the server with a nick, so its detail
            // screen can be opened by name.
            server().state.register("money_star5", "x").nick = "被关注的人";
        }
        SMMainActivity main = mainScreen("money_me5");
        int before = user("money_me5").money;
        UserDetailActivity detail = open(UserDetailActivity.class,
            new Intent(main, UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_NAME, "money_star5"));
        detail.findViewById(R.id.ll_img_friends).performClick();
        // Following asks first in an AlertDialog titled "关注"; only its positive button sends the
        // follow.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关注", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent result = nextStarted(20);
        assertEquals(MissionDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("您完成了任务[关注他人]，奖励20金币", result.getStringExtra(MissionDialogActivity.EXTRA_NOTE));
        // The reward lands on the server: the balance read before plus 20.
        assertEquals(before + 20, user("money_me5").money);

        ListView tasks = fun(main, R.id.ll_mission, MissionListActivity.class).findViewById(R.id.lv_mission);
        // The test expects row 5 of the regular missions to be marked complete after the follow
        // while row 4 stays unmarked.
        assertEquals(View.VISIBLE, row(tasks, 5).findViewById(R.id.tv_is_complete).getVisibility());
        assertEquals(View.GONE, row(tasks, 4).findViewById(R.id.tv_is_complete).getVisibility());
    }
}
