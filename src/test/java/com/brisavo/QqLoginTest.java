package com.brisavo;

import static com.brisavo.AccountTest.click;
import static com.brisavo.AccountTest.logIn;
import static com.brisavo.AccountTest.loginScreen;
import static com.brisavo.AccountTest.opens;
import static com.brisavo.AccountTest.returnResult;
import static com.brisavo.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Peer;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.login.QQCallbackActivity;
import com.cybelix.activitys.login.QQLoginActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.setting.SettingPasswordActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * QQ login and binding QQ, against the share services' stand-in (token and openid) and the server
 * stand-in: the test plays the browser, handing the QQ auth screen the callback URL with a code.
 */
public class QqLoginTest extends AppTest {

    /** The QQ auth screen that the click opens gets the callback with the code; the callback screen opens. */
    private static QQLoginActivity signIn(Activity from, int button, String code) throws Exception {
        from.findViewById(button).performClick();
        QQLoginActivity auth = next(QQLoginActivity.class);
        WebView web = auth.findViewById(R.id.wv_pay);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constant.TENCENT_CONNECT_CALL_BACK_URL + "?code=" + code + "&state=pptest");
        next(QQCallbackActivity.class);
        return auth;
    }

    @Test
    public void qqLoginMakesAnAccountLogsInAndItsPasswordCanBeChangedTwice() throws Exception {
        // the tabbed main screen, whose settings section can log out to try the last password
        MyApp.setIsSlidingMenu(false);
        LoginActivity login = open(LoginActivity.class, launch());
        nextStarted(5); // the first-run guide, over the login screen
        signIn(login, R.id.fl_qq, "qqlogin1");
        next(PersonalInfoActivity.class); // a new user's profile, started after the main screen
        MainActivity main = next(MainActivity.class);
        String name = ConnectionService.getPreferences().getString("account_name", "");
        assertNotNull("online on the server", server().online(name));

        // the account made by QQ login changes its password without an old one, and again after that
        click(main, R.id.img_settings);
        changePassword(main, name, "newpass1");
        changePassword(main, name, "newpass2");
        click(main, R.id.ll_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        logIn(loginScreen(nextStarted(20)), name, "newpass2");
        opens(MainActivity.class);
    }

    /** 修改密码 with the old password hidden, its result handed back, until the stand-in holds the new one. */
    private static void changePassword(Activity main, String name, String password) throws Exception {
        click(main, R.id.ll_setting_pwd);
        SettingPasswordActivity pwd = next(SettingPasswordActivity.class);
        assertFalse(pwd.findViewById(R.id.et_old_pwd).isShown());
        type(pwd, R.id.et_new_pwd, password);
        type(pwd, R.id.et_repwd, password);
        click(pwd, R.id.btn_ok);
        returnResult(main, pwd);
        String digest = new MD5().getMD5ofStrUpperCase(password);
        waitFor("the new password on the stand-in", 20, () -> digest.equals(server().state.user(name).password));
    }

    @Test
    public void bindingQqFromSettingsReachesTheServer() throws Exception {
        SMMainActivity main = mainScreen("binder01");
        main.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QQLoginActivity auth = signIn(main, R.id.ll_qq, "qqbind1");
        assertEquals("绑定QQ", ((TextView) auth.findViewById(R.id.tv_title)).getText().toString());
        waitFor("绑定QQ成功", 10, () -> "绑定QQ成功".equals(ShadowToast.getTextOfLatestToast()));

        // a QQ login with that QQ account is now binder01's
        String openId = LoginVO.getLoginVOByNameAndType("binder01", LoginVO.TYPE_QQ).getOpenid();
        String password = new MD5().getMD5ofStrUpperCase("secret1");
        synchronized (server().state) {
            server().state.register("qqcheck1", password);
        }
        try (Peer peer = new Peer(server(), "qqcheck1", password)) {
            Body.Reader answer = new Body.Reader(peer.request("34,1", new Body().str1(openId).str1("").toBytes()).getBody());
            assertEquals(1, answer.int1());
            assertEquals("binder01", answer.str1());
        }
    }
}
