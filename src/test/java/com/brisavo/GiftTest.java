/*
 * Exercises gifts end to end against the server that server() returns, while Robolectric drives
 * the app's screens. Test users are registered straight into the server's state under that state's
 * lock and logged in as extra clients through Peer. Balances are set and read the same way. Each
 * test arranges server data first, then taps through activities and waits with waitFor for replies
 * that arrive asynchronously. Leaderboard tests give each test's users its own name prefix, so
 * nicks on a board can be told apart.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.activitys.users.GiftGridActivity;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.task.TaskService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts: sending one, the gift notice, received gifts and the gift leaderboards. */
public class GiftTest extends AppTest {
    /**
     * Upper-case MD5 of the test password. Peers log in with this digest, so it serves both for
     * registering a user and for logging in as that user.
     */
    private static final String DIGEST = new MD5().getMD5ofStrUpperCase("secret1");

    /** Another user on the stand-in, logged in as a second client. */
    private static Peer peer(String name, String nick, int sex) throws Exception {
        // Registration and the nick and sex edits happen under the state's monitor, the lock the
        // other state reads and writes in this class take too.
        synchronized (server().state) {
            ServerState.User u = server().state.register(name, DIGEST);
            u.nick = nick;
            u.sex = sex;
        }
        // The Peer is a second logged-in client, and callers close it with try-with-resources.
        return new Peer(server(), name, DIGEST);
    }

    private static Packet sendGift(Peer from, String giftId, String to, int count) throws Exception {
        // The body is the gift id, the receiver's name, then a 4-byte count, in that order.
        // Callers check the first byte of the reply body for 1 as success.
        return from.request("26,3", new Body().str1(giftId).str1(to).int4(count).toBytes());
    }

    /**
     * Read under the state lock so the value is taken consistently with the server's own updates.
     */
    private static int money(String name) throws Exception {
        synchronized (server().state) {
            return server().state.user(name).money;
        }
    }

    private static void idle() {
        // Runs the main looper's queued tasks so that posted work, such as opening a dialog or a
        // fragment, takes effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the gift and fills the count in the send dialog that opens. */
    private static Dialog sendDialog(GridView grid, String count) {
        // Position 0 is the first gift in the grid. The receiver's notice shows its id as 101, and
        // the balance checks assume it costs 10.
        grid.performItemClick(null, 0, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_count)).setText(count);
        dialog.findViewById(R.id.btn_send).performClick();
        // Returns the dialog rather than closing it, so a caller can keep pressing its buttons
        // after a refused count.
        return dialog;
    }

    private static AlertDialog alert(String title) throws Exception {
        // Yields the latest alert dialog only once it is showing with exactly this title,
        // otherwise null, so an older dialog with another title is not taken.
        return waitFor(title, 20, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString()) ? d : null;
        });
    }

    @Test
    public void sendingAGiftChecksTheCountTakesTheMoneyAndNotifiesTheReceiver() throws Exception {
        try (Peer receiver = peer("gift_to1", "收礼人", 2)) {
            savedAccount("gift_from1", "secret1");
            // the sender has done the send-a-gift mission already, so its reward doesn't change the balance
            try (Peer before = new Peer(server(), "gift_from1", DIGEST)) {
                before.request("65,2", new Body().int4(TaskService.TASK_ID_SEND_GIFT).toBytes());
            }
            synchronized (server().state) {
                // Set after the mission request so the balance starts at exactly 10000 for the
                // arithmetic below.
                server().state.user("gift_from1").money = 10000;
            }
            SMMainActivity main = open(SMMainActivity.class, launch());
            UserDetailActivity detail = open(UserDetailActivity.class,
                new Intent(main, UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_NAME, "gift_to1"));
            detail.findViewById(R.id.ll_img_send_gift).performClick();
            GiftGridActivity gifts = next(GiftGridActivity.class);
            GridView grid = gifts.findViewById(R.id.gv_gift);
            waitFor("the gifts", 20, () -> grid.getAdapter().getCount() == 3);

            // 99999999999 is larger than the int maximum 2147483647. It gets the same refusal
            // toast as the empty count below.
            Dialog tooMany = sendDialog(grid, "99999999999");
            waitFor("a count too large refused", 20, () -> "礼物数量必须为大于0的整数，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
            // Pressing add on the dialog that still holds the refused text leaves 2 in the field.
            tooMany.findViewById(R.id.btn_add).performClick();
            assertEquals("2", ((EditText) tooMany.findViewById(R.id.et_count)).getText().toString());
            sendDialog(grid, "");
            waitFor("the count refused", 20, () -> "礼物数量必须为大于0的整数，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));

            sendDialog(grid, "2");
            AlertDialog done = alert("赠送成功");
            assertEquals("赠送成功，马上去和她聊天！", shadowOf(done).getMessage().toString());
            // Two gifts at 10 each: 10000 - 20 = 9980, which the gift screen's gold label must
            // also show.
            assertEquals(10000 - 2 * 10, money("gift_from1"));
            TextView gold = gifts.findViewById(R.id.tv_gold);
            waitFor("the new balance", 20, () -> gold.getText().toString().equals("9980"));
            Packet notice = receiver.next("16,4", 10);
            assertNotNull("gift notice", notice);
            // The notice body is the sender's name, then a length-prefixed nested body holding the
            // gift id, the sender's name and the count.
            Body.Reader in = new Body.Reader(notice.getBody());
            assertEquals("gift_from1", in.str1());
            Body.Reader gift = new Body.Reader(in.bytes4());
            assertEquals("101", gift.str1());
            assertEquals("gift_from1", gift.str1());
            assertEquals(2, gift.int4());

            synchronized (server().state) {
                // 15 is below the 20 that two gifts cost, so the send hits the low-balance alert.
                // Its positive button starts the pay screen, and the balance stays at 15.
                server().state.user("gift_from1").money = 15;
            }
            sendDialog(grid, "2");
            alert("余额不足").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(PayActivity.class.getName(), nextStarted(10).getComponent().getClassName());
            assertEquals(15, money("gift_from1"));
        }
    }

    @Test
    public void receivedGiftsAreNoticedAndListedWithTheirCounts() throws Exception {
        try (Peer a = peer("gift_a2", "甲", 1); Peer b = peer("gift_b2", "乙", 2)) {
            savedAccount("gift_me2", "secret1");
            ActivityController<SMMainActivity> main = Robolectric.buildActivity(SMMainActivity.class, launch()).setup();
            main.get().findViewById(R.id.rl_sm_head).performClick();
            PersonalInfoActivity myPage = next(PersonalInfoActivity.class);
            // The gifts arrive while the main screen is paused. The two gifts from two senders are
            // then expected as one system notification whose text counts 2.
            main.pause();

            // Gift 101 three times from one user and gift 102 twice from another. The received
            // grid later shows one cell per gift with its count, 101 first.
            assertEquals(1, sendGift(a, "101", "gift_me2", 3).getBody()[0]);
            assertEquals(1, sendGift(b, "102", "gift_me2", 2).getBody()[0]);
            NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("the gift notices", 20, () -> shadowOf(notices).getAllNotifications().size() == 1
                && "您收到2份礼物".equals(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText()));

            myPage.findViewById(R.id.ll_my_gift).performClick();
            AllReceiveGiftActivity received = next(AllReceiveGiftActivity.class);
            GridView grid = received.findViewById(R.id.gv_all_gift);
            waitFor("the received gifts", 20, () -> grid.getAdapter().getCount() == 2);
            assertEquals("我的礼物", ((TextView) received.findViewById(R.id.tv_giftTitle)).getText().toString());
            assertEquals("玫瑰 × 3", cellText(grid, 0, R.id.tv_gift_name));
            assertEquals("百合 × 2", cellText(grid, 1, R.id.tv_gift_name));
        }
    }

    private static String cellText(AdapterView<?> list, int position, int id) {
        // Builds a fresh row view for the position, with no convertView, and reads the text of the
        // given child.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The nicks on the board, top first. */
    private static List<String> rows(ListView board) {
        List<String> nicks = new ArrayList<String>();
        for (int i = 0; i < board.getAdapter().getCount(); i++) {
            // One entry per adapter item, in adapter order, so list index equals board place.
            nicks.add(cellText(board, i, R.id.tv_user_name));
        }
        return nicks;
    }

    /** Waits until the board holds the three nicks, and returns their places. */
    private static int[] places(ListView board, String... nicks) throws Exception {
        // Gives null while any nick is still missing from the board, so waiting goes on. indexOf
        // finds the first row with the nick, and the per-test prefix keeps nicks unique.
        return waitFor("the board", 20, () -> {
            List<String> rows = rows(board);
            int[] at = new int[nicks.length];
            for (int i = 0; i < nicks.length; i++) {
                if ((at[i] = rows.indexOf(nicks[i])) < 0) {
                    return null;
                }
            }
            return at;
        });
    }

    /** Three users who send each other gifts: first sends 900, second 600, third 300. */
    private static void threeSenders(String prefix) throws Exception {
        try (Peer a = peer(prefix + "a", prefix + "甲", 1); Peer b = peer(prefix + "b", prefix + "乙", 2);
                Peer c = peer(prefix + "c", prefix + "丙", 1)) {
            // At 10 per gift 101, a spends 900, b 600 and c 300, so the send order is 甲, 乙, 丙.
            // Received totals are b 900, c 600, a 300, so that order is 乙, 丙, 甲.
            sendGift(a, "101", prefix + "b", 90);
            sendGift(b, "101", prefix + "c", 60);
            sendGift(c, "101", prefix + "a", 30);
        }
    }

    private static LeaderboardActivity openBoard(SMMainActivity main) throws Exception {
        // The fun section holds the leaderboard entry. Idling lets the section appear before its
        // row is tapped.
        main.findViewById(R.id.btn_funny).performClick();
        idle();
        main.findViewById(R.id.ll_leader_board).performClick();
        return next(LeaderboardActivity.class);
    }

    @Test
    public void theLeaderboardRanksSendersAndReceiversAndOpensAUser() throws Exception {
        threeSenders("lb3");
        LeaderboardActivity board = openBoard(mainScreen("lb3me"));
        ListView list = board.findViewById(R.id.lv_board_tab);
        int[] sent = places(list, "lb3甲", "lb3乙", "lb3丙");
        assertTrue(sent[0] < sent[1] && sent[1] < sent[2]);
        // The top sender's total: 90 gifts at 10 each.
        assertEquals("900", cellText(list, sent[0], R.id.tv_total_money));

        // The second tab shows the receive ranking.
        board.findViewById(R.id.ib_tab2).performClick();
        int[] received = places(list, "lb3乙", "lb3丙", "lb3甲");
        assertTrue(received[0] < received[1] && received[1] < received[2]);

        // received[1] is the row of 丙, the middle receiver, so the detail screen it opens must be
        // for lb3c.
        list.performItemClick(null, received[1], 0);
        UserDetailActivity detail = next(UserDetailActivity.class);
        assertEquals("lb3c", detail.getIntent().getStringExtra(UserDetailActivity.EXTRA_NAME));
    }

    @Test
    public void theLeaderboardLeftOnTheReceiveBoardReopensOnTheSendBoard() throws Exception {
        threeSenders("lb4");
        SMMainActivity main = mainScreen("lb4me");
        LeaderboardActivity board = openBoard(main);
        board.findViewById(R.id.ib_tab2).performClick();
        places(board.findViewById(R.id.lv_board_tab), "lb4乙", "lb4丙", "lb4甲");
        // Leaves the board while its receive tab is selected.
        board.onBackPressed();

        board = openBoard(main);
        // The title popup picks the month. The rows then come back in the send order 甲, 乙, 丙, so
        // the reopened board is on the send tab, not on the receive tab it was left on.
        board.findViewById(R.id.ll_title_middle).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_month).performClick();
        int[] sent = places(board.findViewById(R.id.lv_board_tab), "lb4甲", "lb4乙", "lb4丙");
        assertTrue(sent[0] < sent[1] && sent[1] < sent[2]);
    }
}
