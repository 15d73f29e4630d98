/*
 * Tests the share list, four share services that sign in through a web page, and QQ zone. Each
 * test reaches the share list from the main screen and clicks an entry. It plays the browser by
 * calling the auth screen's WebViewClient with the service's callback URL: a code leads on to the
 * share screen, and an error leads to a refusal. Posts are checked in the server's per-service
 * post lists, and the reward in the user's money, which is read under the state lock because
 * server threads change it.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.brisavo.server.ServerState;
import com.cybelix.activitys.sns.DBAuthActivity;
import com.cybelix.activitys.sns.DBShareActivity;
import com.cybelix.activitys.sns.RRAuthActivity;
import com.cybelix.activitys.sns.RRShareActivity;
import com.cybelix.activitys.sns.ShareListActivity;
import com.cybelix.activitys.sns.SinaAuthActivity;
import com.cybelix.activitys.sns.SinaShareActivity;
import com.cybelix.activitys.sns.TWeiboAuthActivity;
import com.cybelix.activitys.sns.TWeiboShareActivity;
import com.cybelix.constant.Constant;
import com.ixreria.sm.activitys.SMMainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The share jobs, from the main screen's 趣味 -> 分享给好友, against the share services' stand-in:
 * the test plays the browser, handing each auth screen the callback URL with a code.
 */
public class ShareTest extends AppTest {

    private ShareListActivity shareList(String name) throws Exception {
        SMMainActivity main = mainScreen(name);
        main.findViewById(R.id.btn_funny).performClick();
        // Idling the main looper runs what the first click posted before the share row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_myShare).performClick();
        return next(ShareListActivity.class);
    }

    @Test
    public void theListShowsFiveEntriesAndEachServiceOpensItsAuthScreen() throws Exception {
        ShareListActivity list = shareList("lister1");
        // There are five entries but only four auth screens. Both loops below are bounded by
        // auth.length, so the fifth entry, QQ zone, is only checked for being shown.
        int[] entries = { R.id.ll_share_sina, R.id.ll_share_qq_weibo, R.id.ll_share_renren, R.id.ll_share_douban, R.id.ll_share_qq_zone };
        Class<?>[] auth = { SinaAuthActivity.class, TWeiboAuthActivity.class, RRAuthActivity.class, DBAuthActivity.class };
        for (int i = 0; i < entries.length; i++) {
            assertTrue(list.findViewById(entries[i]).isShown());
        }
        for (int i = 0; i < auth.length; i++) {
            list.findViewById(entries[i]).performClick();
            assertEquals(auth[i].getName(), nextStarted(5).getComponent().getClassName());
        }
        // a refused authorisation comes back without a code: the screen says so and closes
        String[] callbacks = { Constant.SINA_AUTH_CALL_BACK_URL, Constant.TWEIBO_AUTH_CALL_BACK_URL,
            Constant.RENREN_CALL_BACK_URL, Constant.DOUBAN_AUTH_CALL_BACK_URL };
        for (int i = 0; i < auth.length; i++) {
            list.findViewById(entries[i]).performClick();
            Activity screen = next(auth[i].asSubclass(Activity.class));
            WebView web = screen.findViewById(R.id.wv_auth);
            // A callback carrying error=access_denied and no code must toast the failure and
            // finish the auth screen.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callbacks[i] + "?error=access_denied");
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void sinaWeibo() throws Exception {
        share("sinauser1", R.id.ll_share_sina, SinaAuthActivity.class, Constant.SINA_AUTH_CALL_BACK_URL, SinaShareActivity.class, "sina");
    }

    @Test
    public void tencentWeibo() throws Exception {
        share("tweibouser1", R.id.ll_share_qq_weibo, TWeiboAuthActivity.class, Constant.TWEIBO_AUTH_CALL_BACK_URL, TWeiboShareActivity.class, "tweibo");
    }

    @Test
    public void renren() throws Exception {
        share("renrenuser1", R.id.ll_share_renren, RRAuthActivity.class, Constant.RENREN_CALL_BACK_URL, RRShareActivity.class, "renren");
    }

    @Test
    public void douban() throws Exception {
        share("doubanuser1", R.id.ll_share_douban, DBAuthActivity.class, Constant.DOUBAN_AUTH_CALL_BACK_URL, DBShareActivity.class, "douban");
    }

    @Test
    public void qqZoneIsSentThroughTheSdk() throws Exception {
        // QQ zone goes through no auth screen here. The click alone must end with the success
        // toast within 5 seconds.
        shareList("qzoneuser1").findViewById(R.id.ll_share_qq_zone).performClick();
        waitFor("发送成功", 5, () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The entry's auth screen gets the callback with a code; the stand-in's token opens the share
     * screen with the share text; an empty text is refused; the text is posted, and the share
     * mission's reward (50 coins in task.xml) reaches the server stand-in.
     */
    private void share(String name, int entry, Class<? extends Activity> authType, String callback,
            Class<? extends Activity> shareType, String service) throws Exception {
        ShareListActivity list = shareList(name);
        ServerState.User me = server().state.user(name);
        list.findViewById(entry).performClick();
        Activity auth = next(authType);
        WebView web = auth.findViewById(R.id.wv_auth);
        // The code is "c" followed by the account name, for example "csinauser1", so each service
        // receives a distinct code.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback + "?code=c" + name);
        Activity share = next(shareType);
        EditText text = share.findViewById(R.id.et_content);
        // The share screen must open prefilled with the app's standard share text.
        assertEquals(Constant.SHARE_CONTENT, text.getText().toString());

        text.setText("");
        share.findViewById(R.id.btn_ok).performClick();
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());

        // The balance is read before posting, under the state lock, so the reward is checked as a
        // difference of exactly 50. For example, a balance of 0 must become 50.
        int money;
        synchronized (server().state) {
            money = me.money;
        }
        text.setText("来碰碰找" + name);
        share.findViewById(R.id.btn_ok).performClick();
        waitFor("发送成功", 10, () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The service's post list must hold exactly this one text, which also shows the refused
        // empty text was never posted.
        assertEquals(Arrays.asList("来碰碰找" + name), server().shares.posts.get(service));
        waitFor("the mission's reward", 10, () -> {
            synchronized (server().state) {
                return me.money == money + 50;
            }
        });
    }
}
