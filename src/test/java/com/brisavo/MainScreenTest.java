/*
 * Checks the two main screens, the sliding-menu SMMainActivity and the tabbed MainActivity, and
 * the sections they open. Each menu row or tab must put its fragment in the content frame, and the
 * file also covers the friend wall grids, finding a user by number, the online and nearby people
 * lists, and each fun hub entry. Each test arranges server data, opens a screen with a saved
 * account, and waits with waitFor for asynchronous results. The helpers read adapters by building
 * each row or cell view afresh, so checks see what the adapter produces, not whatever happens to
 * be laid out.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.sns.ShareListActivity;
import com.cybelix.activitys.telepathy.Lighten;
import com.cybelix.activitys.users.FindFriendActivity;
import com.cybelix.activitys.users.FriendCircleActivity;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.activitys.users.SearchActivity;
import com.cybelix.activitys.users.StoreActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.FriendWallFragment;
import com.ixreria.sm.activitys.FunnyFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.SearchFragment;
import com.ixreria.sm.activitys.SettingFragment;
import com.ixreria.sm.activitys.SquareFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Both main screens and the sections they open: friend wall, finding people, the fun hub. */
public class MainScreenTest extends AppTest {

    @Test
    public void eachMenuRowShowsItsSection() throws Exception {
        SMMainActivity main = mainScreen("menu1");
        // The screen opens on the square section.
        assertSection(main, R.id.slidingmenumain, SquareFragment.class);
        // The last row returns to the square section the screen started on.
        int[] rows = { R.id.btn_search, R.id.btn_message, R.id.btn_friend, R.id.btn_funny, R.id.btn_setting,
            R.id.btn_square };
        Class<?>[] sections = { SearchFragment.class, ChatListFragment.class, FriendWallFragment.class,
            FunnyFragment.class, SettingFragment.class, SquareFragment.class };
        for (int i = 0; i < rows.length; i++) {
            // Opens the sliding menu before each row is tapped.
            main.toggle();
            main.findViewById(rows[i]).performClick();
            assertSection(main, R.id.slidingmenumain, sections[i]);
            if (i == 0) {
                // the search section's online query ends before the section is left
                ListView people = main.findViewById(R.id.pd_list);
                waitFor("the online query", 30, () -> footer(people).getText().toString().equals("查看更多"));
            }
        }
    }

    @Test
    public void eachTabShowsItsSection() throws Exception {
        // The flag is cleared before MainActivity opens. Each tab must then swap the fragment in
        // fl_main_frag.
        MyApp.setIsSlidingMenu(false);
        savedAccount("tabs1", "secret1");
        MainActivity main = open(MainActivity.class, launch());
        assertSection(main, R.id.fl_main_frag, SquareFragment.class);
        int[] tabs = { R.id.img_chat, R.id.img_friends, R.id.img_server, R.id.img_settings, R.id.img_online_user };
        Class<?>[] sections = { ChatListFragment.class, FriendWallFragment.class, FunnyFragment.class,
            SettingFragment.class, SquareFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertSection(main, R.id.fl_main_frag, sections[i]);
        }
    }

    @Test
    public void friendWallShowsFollowingsAndFollowersAndACellOpensTheUser() throws Exception {
        ServerState.User me = savedAccount("wall1", "secret1");
        // me follows a and b, while c follows me. b, made through FingerGuessTest.other, has a
        // picture, as the bitmap check on cell 0 shows; a has none.
        ServerState.User a = SquareTest.user("wallA", "阿甲"), b = FingerGuessTest.other("wallB", "阿乙");
        ServerState.User c = SquareTest.user("wallC", "阿丙");
        follow(me, a);
        follow(me, b);
        follow(c, me);
        SMMainActivity main = open(SMMainActivity.class, launch());
        main.findViewById(R.id.btn_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView following = main.findViewById(R.id.gv_friend_wall);
        // Two followings plus one blank padding cell: the grid is padded to a whole number of
        // rows, as the modulo check shows.
        waitFor("the followings", 30, () -> cells(following).equals("[阿乙, 阿甲, ]"));
        assertEquals(0, following.getAdapter().getCount() % following.getNumColumns());
        View padding = following.getAdapter().getView(2, null, following);
        ImageView paddingHead = padding.findViewById(R.id.iv_head);
        // The padding cell shows no backgrounds and an empty bitmap.
        assertNull("a padding cell shows nothing", padding.findViewById(R.id.rl_head_img).getBackground());
        assertNull(paddingHead.getBackground());
        assertNull(((BitmapDrawable) paddingHead.getDrawable()).getBitmap());
        // Taps the padding cell. The next detail screen checked below must still be the
        // follower's.
        following.performItemClick(null, 2, 2);
        View pictured = following.getAdapter().getView(0, null, following);
        assertNotNull(((BitmapDrawable) ((ImageView) pictured.findViewById(R.id.iv_head)).getDrawable()).getBitmap());
        // Cell 1 (a, no picture) built over a padding view or over a pictured view must show the
        // placeholder colour and no bitmap, so nothing carries over from the reused view.
        for (View reused : new View[] { padding, pictured }) {
            View cell = following.getAdapter().getView(1, reused, following);
            assertEquals("a reused cell of a user without a picture shows the placeholder",
                main.getResources().getColor(R.color.head_placeholder),
                ((ColorDrawable) cell.findViewById(R.id.rl_head_img).getBackground()).getColor());
            assertNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_head)).getDrawable()).getBitmap());
        }

        View wall = SMMainActivity.mContent.getView();
        // Tapping the head starts a flip animation toward the followers grid.
        wall.findViewById(R.id.iv_head).performClick();
        Animation flip = wall.findViewById(R.id.rl_main).getAnimation();
        waitFor("the flip to the followers", 10, () -> {
            // Each poll advances the looper 100 ms and steps the animation to the current clock,
            // so it can run to its end and show the followers layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            flip.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            return main.findViewById(R.id.ll_attention_me).isShown();
        });
        GridView followers = main.findViewById(R.id.gv_friend_wall_am);
        // One follower, padded with two blank cells.
        assertEquals("[阿丙, , ]", cells(followers));
        followers.performItemClick(null, 0, 0);
        // A follower cell opens that user's detail, with the name under the extra key
        // com.brisavo.name.
        assertEquals(c.name, next(UserDetailActivity.class).getIntent().getStringExtra("com.brisavo.name"));
    }

    @Test
    public void findByPPNumberRefusesEmptyOwnAndUnknownNumbersAndOpensARealOne() throws Exception {
        ServerState.User me = savedAccount("finder1", "secret1");
        ServerState.User other = SquareTest.user("found1", "被找的");
        SMMainActivity main = open(SMMainActivity.class, launch());
        main.findViewById(R.id.btn_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_title_right).performClick();
        FindFriendActivity find = next(FindFriendActivity.class);
        EditText pp = find.findViewById(R.id.et_pp);
        View go = find.findViewById(R.id.btn_find);
        // An empty number is refused.
        go.performClick();
        assertEquals("请输入合法碰碰号", ShadowToast.getTextOfLatestToast());
        pp.setText(String.valueOf(me.ppNum));
        go.performClick();
        assertEquals("您查询的是自己的碰碰号，请输入其他用户的碰碰号", ShadowToast.getTextOfLatestToast());
        // 99999999999 is over the int maximum, and its refusal toast is checked at once, without
        // waiting.
        pp.setText("99999999999");
        go.performClick();
        assertEquals("请输入合法碰碰号", ShadowToast.getTextOfLatestToast());
        pp.setText("99999");
        go.performClick();
        // The unknown number's toast only comes after the server answers, so it is awaited.
        waitFor("the unknown number's toast", 30, () -> "无此用户！".equals(ShadowToast.getTextOfLatestToast()));
        pp.setText(String.valueOf(other.ppNum));
        go.performClick();
        assertEquals(other.name, next(UserDetailActivity.class).getIntent().getStringExtra("com.brisavo.name"));
    }

    @Test
    public void onlinePeopleAreFilteredBySexAndPagedOn() throws Exception {
        ServerState.User me = savedAccount("seeker1", "secret1");
        // The seeker is sex 1. Of the 12 users online, only online0 is sex 1, and the other 11
        // carry 女 nicks.
        me.sex = 1;
        List<Peer> online = new ArrayList<Peer>();
        try {
            for (int i = 0; i < 12; i++) {
                ServerState.User u = SquareTest.user("online" + i, i == 0 ? "男0" : "女" + i);
                u.sex = i == 0 ? 1 : 2;
                // Each Peer keeps one user online; the finally block closes them all.
                online.add(new Peer(server(), u.name, u.password));
            }
            SMMainActivity main = open(SMMainActivity.class, launch());
            main.findViewById(R.id.btn_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = main.findViewById(R.id.pd_list);
            // The first page holds 10 rows even though 11 women are online.
            waitFor("the first page", 30, () -> rows(list).size() == 10);
            // Each row is a 女 nick followed by a space, because the distance is hidden.
            assertTrue(rows(list).toString(), String.join("", rows(list)).matches("(女\\d+ )+"));
            // the query goes on in the background past the first page: 查看更多 shows what it found
            settle();
            TextView more = footer(list);
            assertEquals("查看更多", more.getText().toString());
            ((View) more.getParent()).performClick();
            assertEquals(11, rows(list).size());

            main.findViewById(R.id.ll_title_middle).performClick();
            // Choosing men in the title popup leaves only online0.
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_boy).performClick();
            waitFor("the men", 30, () -> rows(list).toString().equals("[男0 ]"));
        } finally {
            for (Peer p : online) {
                p.close();
            }
        }
    }

    @Test
    public void nearbyPeopleGetTheHostsLocationAndAreListedNearestFirst() throws Exception {
        ServerState.User me = savedAccount("nearby1", "secret1");
        // far sits 0.012 degrees north of the host's fix at 31.23, about 1.33 km at roughly 111 km
        // per degree, and is shown as within 1.4 km. near sits 0.0005 degrees north, about 56 m,
        // and is shown as within 100 m.
        place(SquareTest.user("far1", "远的"), 31.242);
        place(SquareTest.user("near1", "近的"), 31.2305);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and the location permissions are granted so the nearby search can receive
        // the simulated fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SMMainActivity main = open(SMMainActivity.class, launch());
        main.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_near).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ListView list = main.findViewById(R.id.pd_list);
        waitFor("the nearby people", 30, () -> rows(list).contains("远的 1.4公里以内"));
        // The host's fix reaches the server in millionths of a degree: 31.23 becomes 31230000.
        assertEquals(31230000, me.latitude);
        assertEquals(121470000, me.longitude);
        List<String> rows = rows(list);
        // The nearer user's row must come directly before the farther one's.
        assertTrue(rows.toString(), rows.indexOf("近的 100米以内") == rows.indexOf("远的 1.4公里以内") - 1);
    }

    @Test
    public void eachFunHubEntryOpensItsScreen() throws Exception {
        MyApp.setIsSlidingMenu(false);
        savedAccount("fun1", "secret1");
        MainActivity main = open(MainActivity.class, launch());
        // The server tab shows the fun hub.
        main.findViewById(R.id.img_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = { R.id.ll_friend_circle, R.id.ll_search, R.id.ll_yjzq, R.id.ll_finger_guess,
            R.id.ll_leader_board, R.id.ll_pay, R.id.ll_store, R.id.ll_myShare, R.id.ll_mission };
        Class<?>[] screens = { FriendCircleActivity.class, SearchActivity.class, Lighten.class,
            FingerGuessMain.class, LeaderboardActivity.class, PayActivity.class, StoreActivity.class,
            ShareListActivity.class, MissionListActivity.class };
        for (int i = 0; i < entries.length; i++) {
            // Each entry must be visible before it is tapped. next consumes the screen the tap
            // starts, so the following entry is checked against its own screen.
            assertTrue(screens[i].getSimpleName(), main.findViewById(entries[i]).isShown());
            main.findViewById(entries[i]).performClick();
            next(screens[i].asSubclass(Activity.class));
        }
    }

    private static void follow(ServerState.User who, ServerState.User whom) throws Exception {
        synchronized (server().state) {
            // Keeps both sides of the relation in step: who's following set and whom's followers
            // set.
            who.following.add(whom.name);
            whom.followers.add(who.name);
        }
    }

    /** A user the stand-in knows to be at the latitude, on the meridian 121.47. */
    private static void place(ServerState.User u, double latitude) throws Exception {
        synchronized (server().state) {
            u.hasLocation = true;
            // Rounded to millionths of a degree: 31.2305 becomes 31230500.
            u.latitude = (int) Math.round(latitude * 1e6);
            u.longitude = 121470000;
        }
    }

    /** The names the grid's cells show, blank cells as "". */
    private static String cells(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each cell fresh, with no convertView, so blank padding cells come out as "".
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_user_name)).getText().toString());
        }
        return names.toString();
    }

    /** The text of the people list's footer: 查看更多, or 正在加载… while a query runs. */
    private static TextView footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last item.
        return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.pulldown_footer_text);
    }

    /** "nick distance" of each person the list shows (the distance blank when hidden). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView nick = row.findViewById(R.id.tv_user_name);
            TextView distance = row.findViewById(R.id.tv_distance);
            // Items without a nick view, such as the footer, are skipped.
            if (nick != null) {
                rows.add(nick.getText() + " " + (distance.getVisibility() == View.VISIBLE ? distance.getText() : ""));
            }
        }
        return rows;
    }

    /** The section shown in the main screen's content frame is of the type, and on the screen. */
    private static void assertSection(FragmentActivity main, int frame, Class<?> type) {
        // Runs pending main-looper work so the fragment change a click started is committed before
        // the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(frame);
        assertEquals(type, shown.getClass());
        // The fragment must be of the type and actually shown on screen.
        assertTrue(type.getSimpleName(), shown.getView().isShown());
    }
}
