package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brisavo.server.ServerState;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.CitiesActivity;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.login.RegPersonInfoActivity;
import com.cybelix.activitys.login.RegUsernamePwdActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, register, the first-run guide, log out, and logging in again. */
public class AccountTest extends AppTest {

    // ---- the user's part, through the screens ----

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the toast with the text. */
    static void toast(String text) throws Exception {
        waitFor("toast " + text, 20, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an item of the dialog the screen shows, then its OK button when it has one. */
    static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // A list dialog may close itself on the item click, so the positive button is pressed only
        // while the dialog still shows and has one.
        if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    static void returnResult(Activity caller, Activity finished) {
        // A result exists only after the screen has called finish, so this is checked before the
        // result is delivered.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's gallery: answers the screen's pick request with a picture of the colour. */
    static void galleryPicture(Activity caller, int color) throws Exception {
        Intent pick = nextStarted(10);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The colour's low 24 bits make the content URI differ per colour; 0xFF22AA44 gives
        // .../media/2271812.
        Uri uri = Uri.parse("content://media/external/images/media/" + (color & 0xFFFFFF));
        // The URI is backed by the JPEG bytes, so the app can read the picked picture through its
        // content resolver.
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture(color)));
        shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's crop or filter step after a picture is picked, run and answered. */
    static void pictureStep(Activity caller) throws Exception {
        returnResult(caller, next(PictureService.FilterActivity.class));
    }

    /** An account on the stand-in only (not saved in the app). */
    static ServerState.User account(String name, String plainPassword) throws Exception {
        synchronized (server().state) {
            // The password is stored as its uppercase MD5 hash, the same form savedAccount writes
            // into the app's preferences.
            return server().state.register(name, new MD5().getMD5ofStrUpperCase(plainPassword));
        }
    }

    /** The login screen the intent opens; the first-run guide it starts on top, if any, is left unopened. */
    static LoginActivity loginScreen(Intent intent) throws Exception {
        LoginActivity login = open(LoginActivity.class, intent);
        Intent guide = shadowOf(app()).peekNextStartedActivity();
        // Only a started LeaderActivity is consumed; any other intent stays queued for the test to
        // read.
        if (guide != null && guide.getComponent().getClassName().equals(LeaderActivity.class.getName())) {
            shadowOf(app()).getNextStartedActivity();
        }
        return login;
    }

    /** The next screen the app starts is of the type; the job ends there, so it is left unopened. */
    static void opens(Class<? extends Activity> type) throws Exception {
        assertEquals(type.getName(), nextStarted(30).getComponent().getClassName());
    }

    static void logIn(LoginActivity login, String name, String password) {
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /**
     * The host's start while the app's process lives on: the launcher intent again; AlphaActivity
     * stops the running service and starts it again, which the host does.
     */
    protected Intent relaunch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(AlphaActivity.class, launcher);
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertNotNull("AlphaActivity stops the running service", stopped);
        assertEquals(ConnectionService.class.getName(), stopped.getComponent().getClassName());
        // The old controller is destroyed and a new service created, playing the host restarting
        // what AlphaActivity stopped; the field then holds the instance the after-test cleanup
        // destroys.
        service.destroy();
        service = Robolectric.buildService(ConnectionService.class).create();
        return nextStarted(30);
    }

    // ---- the jobs ----

    @Test
    public void logInByName() throws Exception {
        account("namer01", "secret1");
        LoginActivity login = loginScreen(launch());
        click(login, R.id.btn_login);
        toast("帐号或密码不能为空");
        // A wrong password must give its toast and leave the user offline on the server.
        logIn(login, "namer01", "wrong11");
        toast("密码错误");
        assertNull(server().online("namer01"));
        logIn(login, "namer01", "secret1");
        opens(SMMainActivity.class);
        assertNotNull(server().online("namer01"));
    }

    @Test
    public void logInByPpNumber() throws Exception {
        // The login field also takes the number the server assigned, and after login the app must
        // keep that number under account_ppnum.
        int ppNum = account("numberer1", "secret1").ppNum;
        logIn(loginScreen(launch()), String.valueOf(ppNum), "secret1");
        opens(SMMainActivity.class);
        assertNotNull(server().online("numberer1"));
        assertEquals(ppNum, ConnectionService.getPreferences().getInt("account_ppnum", -1));
    }

    @Test
    public void registerWithProfileThenNameAndPassword() throws Exception {
        LoginActivity login = loginScreen(launch());
        click(login, R.id.btn_reg);
        RegPersonInfoActivity info = next(RegPersonInfoActivity.class);
        click(info, R.id.btn_next);
        // Without a head picture the next button is refused.
        toast(app().getString(R.string.toast_null_head));

        click(info, R.id.iv_head);
        // Item 1 of the head dialog leads to the gallery pick answered below, followed by the
        // app's crop or filter step returning to the info screen.
        choose(1);
        galleryPicture(info, 0xFF22AA44);
        pictureStep(info);
        type(info, R.id.et_nickname, "小新");
        click(info, R.id.et_sex);
        // Item 0 is picked and the dialog cancelled, so the choice must stick without pressing OK;
        // 男 is kept as sex 1 in regVO.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("男", text(info, R.id.et_sex));
        assertEquals("the sex shown is the one kept for registering", 1, ConnectionService.regVO.getSex());
        click(info, R.id.et_sex);
        // Choosing item 1 switches to 女, which the server record later shows as sex 2.
        choose(1);
        assertEquals("女", text(info, R.id.et_sex));
        click(info, R.id.et_city);
        CitiesActivity cities = next(CitiesActivity.class);
        // The city and date pickers are accepted as they stand; the registered user's age and city
        // are later compared with what these fields show.
        click(cities, R.id.btn_city_select);
        returnResult(info, cities);
        click(info, R.id.et_age);
        DateActivity date = next(DateActivity.class);
        click(date, R.id.btn_date_select);
        returnResult(info, date);
        click(info, R.id.btn_next);

        RegUsernamePwdActivity names = next(RegUsernamePwdActivity.class);
        type(names, R.id.et_username, "newbie01");
        type(names, R.id.et_pwd, "secret1");
        // Mismatched passwords must give their toast and register nothing on the server.
        type(names, R.id.et_re_pwd, "secret2");
        click(names, R.id.btn_finish);
        toast(app().getString(R.string.toast_check_repassword));
        assertNull(server().state.user("newbie01"));
        type(names, R.id.et_re_pwd, "secret1");
        click(names, R.id.btn_finish);
        opens(SMMainActivity.class);

        ServerState.User user = server().state.user("newbie01");
        assertEquals(new MD5().getMD5ofStrUpperCase("secret1"), user.password);
        assertEquals("小新", user.nick);
        assertEquals(2, user.sex);
        assertEquals(text(info, R.id.et_age), String.valueOf(user.age));
        assertEquals(text(info, R.id.et_city), ConnectionService.getAreaById(user.province, user.city));
        assertTrue(user.photo.length > 0);
        assertNotNull(server().online("newbie01"));
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() throws Exception {
        // Opened directly rather than through loginScreen, so the guide started on the first run
        // stays queued and can be taken.
        LoginActivity login = open(LoginActivity.class, launch());
        LeaderActivity guide = next(LeaderActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pages.getAdapter().getCount());
        // Moving to the last of the three pages brings up the start button clicked next.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(guide, R.id.btn_start_pp);
        assertTrue(guide.isFinishing());

        login.onBackPressed();
        // After backing out, a relaunch in the same process must open the login screen without
        // starting the guide again.
        open(LoginActivity.class, relaunch());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loggingInAgainAfterBackingOut() throws Exception {
        account("returner1", "secret1");
        // Backing out of the login screen, then relaunching, checks that login still works with
        // the recreated service.
        loginScreen(launch()).onBackPressed();
        logIn(loginScreen(relaunch()), "returner1", "secret1");
        opens(SMMainActivity.class);
        assertNotNull(server().online("returner1"));
    }

    @Test
    public void logOutInTheTabbedMainScreenStaysLoggedOut() throws Exception {
        // Makes the app open the tabbed main screen rather than the sliding-menu one.
        MyApp.setIsSlidingMenu(false);
        savedAccount("leaver01", "secret1");
        MainActivity main = open(MainActivity.class, launch());
        assertNotNull(server().online("leaver01"));
        click(main, R.id.img_settings);
        click(main, R.id.ll_exit);
        // Confirms the exit dialog; the app must then return to the login screen and drop the user
        // from the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opens(LoginActivity.class);
        assertNull(server().online("leaver01"));

        // After a relaunch, the saved account must not log in by itself: no user online, and the
        // connection not logged in.
        loginScreen(relaunch());
        assertNull(server().online("leaver01"));
        assertFalse(ConnectionService.getConnection().isLogined());
    }
}
