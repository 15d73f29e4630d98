/*
 * Drives the app's settings screens under Robolectric against the local test server, with one
 * account per test. Each test opens the main screen for a saved account and clicks through a
 * settings row. It then checks both the server's copy of the user, through server().state, and
 * what the screen shows afterwards. Server changes arrive asynchronously, so those checks poll
 * with waitFor, mostly up to 20 seconds for the server and 10 for the screen. Child screens are
 * reached with next, and their results are handed back with returnResult, in the order the app
 * would deliver them. A nested content provider answers media store queries for the notification
 * sound test.
 */
package com.brisavo;

import static com.brisavo.AccountTest.choose;
import static com.brisavo.AccountTest.click;
import static com.brisavo.AccountTest.galleryPicture;
import static com.brisavo.AccountTest.logIn;
import static com.brisavo.AccountTest.loginScreen;
import static com.brisavo.AccountTest.opens;
import static com.brisavo.AccountTest.pictureStep;
import static com.brisavo.AccountTest.returnResult;
import static com.brisavo.AccountTest.toast;
import static com.brisavo.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brisavo.server.ServerState;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.CitiesActivity;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.setting.FeedBackActivity;
import com.cybelix.activitys.setting.NewMsgSoundSettingActivity;
import com.cybelix.activitys.setting.NoticeSettingActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.setting.RemindTimeSettingActivity;
import com.cybelix.activitys.setting.SettingEmailActivity;
import com.cybelix.activitys.setting.SettingNickNameActivity;
import com.cybelix.activitys.setting.SettingPasswordActivity;
import com.cybelix.activitys.setting.SettingSignatureActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.users.HelpActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.widget.WheelView;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings jobs, each from the main screen the app opens for a saved account. */
public class SettingsTest extends AppTest {

    /** The main screen with its settings section shown. */
    private SMMainActivity settings(String name) throws Exception {
        SMMainActivity main = mainScreen(name);
        click(main, R.id.btn_setting);
        return main;
    }

    /**
     * True when the red, green and blue channels of the two colours each differ by less than 24,
     * with alpha ignored, so a re-encoded picture still matches. For example, 0xFF30B040 against
     * 0xFF22AA44 differs by 14, 6 and 4, so it counts as near.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
            && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    /**
     * Uses integer division, so a 5 by 4 bitmap is read at (2, 2) and a 1 by 1 bitmap at (0, 0).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Changes four profile fields in turn: photo, sex, age and area. Each one is checked first on
     * the server's user and then on the personal info screen.
     */
    @Test
    public void personalInfoReachesTheServerAndShows() throws Exception {
        click(settings("profiler1"), R.id.ll_personal_info);
        PersonalInfoActivity info = next(PersonalInfoActivity.class);
        ServerState.User user = server().state.user("profiler1");

        // The photo array is compared by reference, so the wait below ends as soon as the server
        // holds a different array. The decoded centre colour is what proves the content.
        byte[] oldPhoto = user.photo;
        click(info, R.id.ll_set_head_img);
        choose(1);
        galleryPicture(info, 0xFF22AA44);
        pictureStep(info);
        pictureStep(info);
        waitFor("the new photo on the stand-in", 20, () -> user.photo != oldPhoto);
        assertTrue(near(centre(BitmapFactory.decodeByteArray(user.photo, 0, user.photo.length)), 0xFF22AA44));
        waitFor("the new photo on the screen", 10, () -> near(centre(((BitmapDrawable)
            ((ImageView) info.findViewById(R.id.iv_head_img)).getDrawable()).getBitmap()), 0xFF22AA44));

        // The second choice must make the server store sex 2 and the screen show "女".
        click(info, R.id.ll_sex);
        choose(1);
        waitFor("sex on the stand-in", 20, () -> user.sex == 2);
        waitFor("sex on the screen", 10, () -> text(info, R.id.tv_sex).equals("女"));

        click(info, R.id.ll_age);
        // With the year wheel at index 80, the server's age is accepted as either 19 or 20 rather
        // than one exact number. The screen must then show whichever value the server kept.
        DateActivity date = next(DateActivity.class);
        ((WheelView) date.findViewById(R.id.year)).setCurrentItem(80);
        click(date, R.id.btn_date_select);
        returnResult(info, date);
        waitFor("age on the stand-in", 20, () -> user.age >= 19 && user.age <= 20);
        waitFor("age on the screen", 10, () -> text(info, R.id.tv_age).equals(String.valueOf(user.age)));

        // Country index 3 and city index 1 must be stored as province 3 and city 1. The row's text
        // must be the name that ConnectionService.getAreaById gives for that pair.
        click(info, R.id.ll_city);
        CitiesActivity cities = next(CitiesActivity.class);
        ((WheelView) cities.findViewById(R.id.country)).setCurrentItem(3);
        ((WheelView) cities.findViewById(R.id.city)).setCurrentItem(1);
        click(cities, R.id.btn_city_select);
        returnResult(info, cities);
        waitFor("area on the stand-in", 20, () -> user.province == 3 && user.city == 1);
        waitFor("area on the screen", 10, () -> text(info, R.id.tv_city).equals(ConnectionService.getAreaById(3, 1)));
    }

    /**
     * Runs the same refuse-then-accept sequence on three rows: a blank nick, an empty signature
     * and an address with nothing after the @ are each refused with their own toast.
     */
    @Test
    public void nickSignatureAndEmailEachRefuseBadInput() throws Exception {
        click(settings("namer02"), R.id.ll_personal_info);
        PersonalInfoActivity info = next(PersonalInfoActivity.class);
        ServerState.User user = server().state.user("namer02");

        editRow(info, R.id.ll_nick_name, SettingNickNameActivity.class, R.id.et_nickname, " ", "昵称不能为空！", "阿花",
            () -> user.nick, R.id.tv_nick_name);
        editRow(info, R.id.ll_signature, SettingSignatureActivity.class, R.id.et_signature, "", "个性签名不能为空！", "天天开心",
            () -> user.sign, R.id.tv_signature);
        editRow(info, R.id.ll_email, SettingEmailActivity.class, R.id.et_email, "hua@", "邮箱格式错误！", "hua@example.com",
            () -> user.email, R.id.tv_email);
    }

    /**
     * A row of the personal info screen: its edit screen refuses the bad input with the toast, then
     * the good one reaches the stand-in (read by onServer) and shows in the row's text view.
     */
    private static void editRow(PersonalInfoActivity info, int row, Class<? extends Activity> editor, int field, String bad,
            String refusal, String good, Callable<String> onServer, int shown) throws Exception {
        click(info, row);
        Activity edit = next(editor);
        // The bad value goes first and its refusal toast is checked before the good value is typed
        // into the same field. The edit screen must therefore stay open after refusing.
        type(edit, field, bad);
        click(edit, R.id.btn_ok);
        toast(refusal);
        type(edit, field, good);
        click(edit, R.id.btn_ok);
        // The info screen receives the edit screen's result only through this call; without it the
        // row text would not change.
        returnResult(info, edit);
        // onServer is called again on every poll, so it has to read the live field of the server's
        // user rather than a copied value.
        waitFor(good + " on the stand-in", 20, () -> good.equals(onServer.call()));
        waitFor(good + " on the screen", 10, () -> text(info, shown).equals(good));
    }

    /**
     * After the change, the server and the app's preferences must both hold the upper-case MD5
     * digest of the new password, not its text. After logging out, only the new password must let
     * the same account back in.
     */
    @Test
    public void passwordChangeFromSettings() throws Exception {
        // the tabbed main screen, whose settings section can log out to try both passwords
        MyApp.setIsSlidingMenu(false);
        savedAccount("changer1", "secret1");
        MainActivity main = open(MainActivity.class, launch());
        click(main, R.id.img_settings);
        click(main, R.id.ll_setting_pwd);
        SettingPasswordActivity change = next(SettingPasswordActivity.class);
        type(change, R.id.et_old_pwd, "secret1");
        type(change, R.id.et_new_pwd, "secret2");
        type(change, R.id.et_repwd, "secret2");
        click(change, R.id.btn_ok);
        returnResult(main, change);
        // Computed with the same MD5 helper and upper-case form the assertions expect, so plain
        // string equality works on both sides.
        String digest = new MD5().getMD5ofStrUpperCase("secret2");
        waitFor("the new password on the stand-in", 20, () -> digest.equals(server().state.user("changer1").password));
        waitFor("the new password kept by the app", 10,
            () -> digest.equals(ConnectionService.getPreferences().getString("account_password", null)));

        // Logging out asks for confirmation. The positive button must lead to a login screen
        // started within 20 seconds.
        click(main, R.id.ll_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = loginScreen(nextStarted(20));
        // The old password must now be refused with its toast before the new one opens the tabbed
        // main screen.
        logIn(login, "changer1", "secret1");
        toast("密码错误");
        logIn(login, "changer1", "secret2");
        opens(MainActivity.class);
    }

    /**
     * The follow toggle starts unchecked. One click must make the server store 2 in this user's
     * forbidUnfollow field.
     */
    @Test
    public void forbidUnfollowReachesTheServer() throws Exception {
        SMMainActivity main = settings("forbidder1");
        assertFalse(((ToggleButton) main.findViewById(R.id.togbtn_attention)).isChecked());
        click(main, R.id.togbtn_attention);
        waitFor("the setting on the stand-in", 20, () -> server().state.user("forbidder1").forbidUnfollow == 2);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // An empty send is refused first, so only the accepted send can reach the server's
        // feedback list.
        click(settings("feeder01"), R.id.ll_fb);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        click(feedback, R.id.btn_send);
        toast("反馈内容不能为空");
        type(feedback, R.id.et_feedback, "很好用");
        click(feedback, R.id.btn_send);
        toast("发送成功，感谢您的反馈");
        // The last entry of the server's feedback list is the newest form. It is URL-decoded as
        // UTF-8 so the Chinese content can be matched as plain text.
        String form = URLDecoder.decode(server().state.feedback.get(server().state.feedback.size() - 1), "UTF-8");
        assertTrue(form, form.contains("content=很好用") && form.contains("name=feeder01"));
    }

    @Test
    public void versionCheckThenUpdate() throws Exception {
        // With no newer version on the server, the check only toasts. After a newer one is set,
        // the same row opens the update screen, and the download must end in an install intent
        // whose file holds exactly the published bytes.
        SMMainActivity main = settings("updater1");
        click(main, R.id.ll_update_version);
        toast("当前版本已是最新版本，无需更新！");

        byte[] apk = "a newer installer".getBytes(StandardCharsets.UTF_8);
        // Server threads read this state concurrently, so the new version is set while holding its
        // lock.
        synchronized (server().state) {
            server().state.setNewVersion("9.0", "修正了一些问题", apk);
        }
        click(main, R.id.ll_update_version);
        UpdateAppActivity update = next(UpdateAppActivity.class);
        assertEquals("修正了一些问题", text(update, R.id.tv_update_content));
        // the host lets the installer run
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        click(update, R.id.btn_update);
        Intent install = nextStarted(20);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file path. The file is read back from disk and compared byte for
        // byte with what was published.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void helpPageIsServedAndLoaded() throws Exception {
        // The help web view must load help.html from the server's file base. Fetching that URL
        // directly must answer 200 with a page containing both headings.
        click(settings("helper01"), R.id.ll_help);
        HelpActivity help = next(HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
        assertEquals(server().fileBase() + "/help.html", url);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("帮助中心") && page.contains("设置"));
        }
    }

    @Test
    public void slidingMenuPreferencePicksTheMainScreen() throws Exception {
        // setChecked(false) only switches screens if the toggle was checked, so the sliding screen
        // starts with it on. Turning it off must store KEY_IS_SLIDING as false and make a restart
        // open the tabbed screen. Turning it back on must reverse both.
        SMMainActivity main = settings("slider01");
        assertEquals(View.GONE, main.findViewById(R.id.ll_sm).getVisibility());
        ((ToggleButton) main.findViewById(R.id.togbtn_sm)).setChecked(false);
        MainActivity tabbed = next(MainActivity.class);
        assertFalse(app().getSharedPreferences("com.brisavo.userInfo", 0).getBoolean(MyApp.KEY_IS_SLIDING, true));
        assertEquals(MainActivity.class.getName(), restart().getComponent().getClassName());

        click(tabbed, R.id.img_settings);
        ((ToggleButton) tabbed.findViewById(R.id.togbtn_sm)).setChecked(true);
        opens(SMMainActivity.class);
        assertEquals(SMMainActivity.class.getName(), restart().getComponent().getClassName());
    }

    /** The host's media store: the notification sounds a device has (internal audio). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each sound's _ID is its index plus one, so Bell is 1, Chime 2 and Drop 3.
         */
        static final String[] SOUNDS = { "Bell", "Chime", "Drop" };

        @Override
        public boolean onCreate() {
            // Returning true tells Robolectric the provider started and can answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns. The _ID column holds the sound's
            // number and every other column holds its name.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> path = uri.getPathSegments();
            // Only URIs whose first path segment is "internal" get rows; any other URI gets an
            // empty cursor.
            for (int i = 0; i < SOUNDS.length && path.get(0).equals("internal"); i++) {
                // A fourth segment is an id that keeps one row. For example,
                // internal/audio/media/2 returns only Chime, while internal/audio/media returns
                // all three.
                if (path.size() == 4 && Long.parseLong(path.get(3)) != i + 1) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    row[k] = projection[k].equals(MediaStore.Audio.Media._ID) ? (Object) (long) (i + 1) : SOUNDS[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Type lookups and all writes are not supported here: they return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Unchecks chat notices, picks the second sound and sets a remind start time. It then closes
     * the screens and reopens them to check that all three were kept and that the end time still
     * reads 22:00.
     */
    @Test
    public void noticeSoundAndRemindTimeAreKeptAndShownAgain() throws Exception {
        // the host: its media store, its default notification sound, and a player for any sound
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The default notification sound points at id 1, which the provider answers as Bell.
        Settings.System.putString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND,
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/1");
        // Each source reports 500 ms of duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        SMMainActivity main = settings("noticer1");
        click(main, R.id.ll_msg_attention);
        NoticeSettingActivity notice = next(NoticeSettingActivity.class);
        assertTrue(((ToggleButton) notice.findViewById(R.id.cb_chat)).isChecked());
        click(notice, R.id.cb_chat);

        click(notice, R.id.ll_tishi_sound);
        NewMsgSoundSettingActivity sound = next(NewMsgSoundSettingActivity.class);
        ListView list = (ListView) sound.findViewById(R.id.lv_sound);
        // getCount counts adapter items, but child views only exist after layout, so the test
        // waits before reading row 1.
        assertEquals(3, list.getCount());
        waitFor("the sound list's rows", 5, () -> list.getChildCount() == 3);
        assertEquals("Chime", ((TextView) list.getChildAt(1).findViewById(R.id.tv_sound_name)).getText().toString());
        // Clicking the view with id 1 inside the row selects that sound. Saving must then finish
        // the sound screen.
        list.getChildAt(1).findViewById(1).performClick();
        click(sound, R.id.btn_save);
        assertTrue(sound.isFinishing());

        click(notice, R.id.ll_remind_time);
        RemindTimeSettingActivity remind = next(RemindTimeSettingActivity.class);
        // This toggle is clicked once here and found unchecked after reopening, so it starts
        // checked.
        click(remind, R.id.cb_remind);
        click(remind, R.id.ll_start_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        // The positive button applies 9:30, which the row must show zero-padded as 09:30.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:30", text(remind, R.id.tv_start_time));
        // Both screens are finished, so the checks below see fresh instances rather than the ones
        // that were edited.
        remind.finish();
        notice.finish();

        click(main, R.id.ll_msg_attention);
        NoticeSettingActivity again = next(NoticeSettingActivity.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.cb_chat)).isChecked());
        assertEquals("Chime", text(again, R.id.tv_tishi_sound));
        click(again, R.id.ll_remind_time);
        RemindTimeSettingActivity remindAgain = next(RemindTimeSettingActivity.class);
        assertFalse(((ToggleButton) remindAgain.findViewById(R.id.cb_remind)).isChecked());
        assertEquals("09:30", text(remindAgain, R.id.tv_start_time));
        assertEquals("22:00", text(remindAgain, R.id.tv_end_time));
    }

    /** The launcher again while the service runs and is logged in: the screen AlphaActivity opens. */
    private Intent restart() throws Exception {
        // AlphaActivity is opened with the launcher intent. The intent it starts next, awaited for
        // up to 20 seconds, names the main screen it chose.
        open(AlphaActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return nextStarted(20);
    }
}
