/*
 * Plays finger guessing through the app's screens against the test server, the opponent being a
 * Peer logged in as a user made by other. Peers act through challenge (44,3), answer (44,5) or a
 * square post (44,4), each returning the first byte of the reply body, while the app's side picks
 * its three fists by tapping one button per round. Results are checked in three places: the
 * server's balances, read under the state lock; the notices the peer receives; and the rows and
 * dialogs the app shows. By the games' own comments, moves 1, 2 and 3 are rock, scissors and
 * paper, and a result of 3 means the side told has lost.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.PlayState;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerFindGuesserActivity;
import com.cybelix.activitys.fingerguess.FingerGuessBoardActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.fingerguess.FingerLvDescriptionDialogActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.square.SMVO;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Finger guessing (趣味 -> 猜拳) against the stand-in, the other player a second client.
 */
public class FingerGuessTest extends AppTest {
    /**
     * other registers users with this hash and peer logs in with it, so both must share it.
     */
    private static final String PASSWORD = new MD5().getMD5ofStrUpperCase("secret2");

    @Test
    public void mainScreenShowsLevelTitleAndRecordsAfterAGame() throws Exception {
        // The returned user's password lets a Peer act as the app's own account before the app is
        // opened.
        ServerState.User me = savedAccount("fgmain1", "secret1");
        other("fgmain2", "拳友二");
        try (Peer mine = new Peer(server(), "fgmain1", me.password); Peer his = peer("fgmain2")) {
            // rock against scissors three times: a win for fgmain1
            assertEquals(1, challenge(mine, "fgmain2", 100, 1, 1, 1));
            // The answer must quote the game id carried by the 16,43 notice the challenged peer
            // receives.
            assertEquals("the answerer loses", 3, answer(his, gameId(his.next("16,43", 10)), 2, 2, 2));
        }
        // The game is settled before the app opens, so the record, level and career rows come from
        // the server on load.
        FingerGuessMain fg = fingerGuess(open(SMMainActivity.class, launch()));
        TextView win = fg.findViewById(R.id.tv_win);
        waitFor("the record", 10, () -> "1".equals(win.getText().toString()));
        assertEquals("0", ((TextView) fg.findViewById(R.id.tv_lose)).getText().toString());
        // A single win shows LV.1 with the title 猜拳新手.
        assertEquals("LV.1 猜拳新手", ((TextView) fg.findViewById(R.id.tv_lv)).getText().toString());
        View row = waitFor("the career row", 10, () -> row(careers(fg), 0));
        assertEquals("拳友二", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_statu_win).getVisibility());

        // Tapping the level opens its description dialog, and ib_x_btn finishes it.
        fg.findViewById(R.id.tv_lv).performClick();
        FingerLvDescriptionDialogActivity lv = next(FingerLvDescriptionDialogActivity.class);
        lv.findViewById(R.id.ib_x_btn).performClick();
        assertTrue(lv.isFinishing());
    }

    @Test
    public void challengeChecksTheNumberAndTheStakeThenReachesThePlayer() throws Exception {
        ServerState.User me = savedAccount("fgch1", "secret1");
        ServerState.User him = other("fgch2", "拳友");
        try (Peer his = peer("fgch2")) {
            FingerFindGuesserActivity find = findGuesser(fingerGuess(open(SMMainActivity.class, launch())));
            EditText number = find.findViewById(R.id.et_search_id);
            // An empty number is refused by a toast.
            find.findViewById(R.id.ib_search).performClick();
            assertEquals("碰碰号不能为空", ShadowToast.getTextOfLatestToast());
            // 99999 is not a registered number, so the lookup is refused.
            number.setText("99999");
            find.findViewById(R.id.ib_search).performClick();
            waitFor("the unknown number refused", 10, () -> "您查询的用户不存在，请确认碰碰号是否正确".equals(ShadowToast.getTextOfLatestToast()));

            FingerChooseFistDialogActivity fist = challengeDialog(find, him);
            pick(fist, R.id.ib_quantou1, R.id.ib_quantou2, R.id.ib_quantou3);
            ((EditText) fist.findViewById(R.id.et_dizhu)).setText("99999999999");
            // An 11-digit stake is refused as it is typed, the limit being 500.
            assertEquals("输入的数字不能超过500", ShadowToast.getTextOfLatestToast());
            // the stake is given in hundreds: 200 is 20000 coins, over the balance of 10000
            ((EditText) fist.findViewById(R.id.et_dizhu)).setText("200");
            fist.findViewById(R.id.ib_choose_fist_btn).performClick();
            // The refusal is an alert whose title starts with a no-break space, which alert
            // compares exactly.
            AlertDialog refused = waitFor("the recharge dialog", 10, () -> alert("\u00a0金币不足"));
            refused.dismiss();
            ((EditText) fist.findViewById(R.id.et_dizhu)).setText("10");
            fist.findViewById(R.id.ib_choose_fist_btn).performClick();
            waitFor("the challenge sent", 10, () -> "出拳成功，继续出拳".equals(ShadowToast.getTextOfLatestToast()));

            Packet notice = his.next("16,43", 10);
            assertNotNull("the challenge reaches the other player", notice);
            Body.Reader challenge = new Body.Reader(chatData(notice));
            challenge.str1();
            // The notice's data holds the game id, the stake in coins (10 typed arrives as 1000)
            // and then the challenger's name.
            assertEquals(1000, challenge.int4());
            assertEquals("fgch1", challenge.str1());
            synchronized (server().state) {
                // 10000 less the held 1000.
                assertEquals("the stake is held", 9000, me.money);
            }
        }
    }

    @Test
    public void aChallengeFromTheChatNoticeIsAnsweredPlayedAndSettled() throws Exception {
        // mainScreen leaves the app logged in as fgrc1 on its main screen.
        SMMainActivity main = mainScreen("fgrc1");
        ServerState.User him = other("fgrc2", "挑战者");
        try (Peer his = peer("fgrc2")) {
            // The peer stakes 1000 coins on paper, 3, in every round.
            assertEquals(1, challenge(his, "fgrc1", 1000, 3, 3, 3));
            ChatMainActivity chat = chat(main, "fgrc2");
            // The challenge appears as the last row of the chat with the challenger, offering 迎战,
            // and its ll_gift area opens the answer dialog.
            View notice = lastRow(chat.findViewById(R.id.lv_chat));
            assertEquals("挑战者向您发起猜拳挑战", text(notice, R.id.tv_to_who));
            assertEquals("迎战", text(notice, R.id.iv_msg_state));
            notice.findViewById(R.id.ll_gift).performClick();
            FingerReceiveFistDialogActivity answer = next(FingerReceiveFistDialogActivity.class);
            // scissors against paper three times: the answer wins
            pick(answer, R.id.ib_jiandao1, R.id.ib_jiandao2, R.id.ib_jiandao3);
            answer.findViewById(R.id.ib_choose_fist_btn).performClick();
            FingerGuessPlayAnimationActivity play = next(FingerGuessPlayAnimationActivity.class);
            assertEquals("挑战者", text(play.getWindow().getDecorView(), R.id.tv_name_top));
            synchronized (server().state) {
                // The winner gains the stake and the loser loses it: 10000 + 1000 and 10000 −
                // 1000.
                assertEquals(11000, server().state.user("fgrc1").money);
                assertEquals(9000, him.money);
            }
            // The 16,44 result data starts with the game id, followed by the result byte for the
            // challenger.
            Body.Reader result = new Body.Reader(chatData(his.next("16,44", 10)));
            result.str1();
            assertEquals("the challenger is told they lost", 3, result.int1());
        }
    }

    @Test
    public void bestOfThreeStarsTheRoundsWonAndTheReplayShowsTheStoredRounds() throws Exception {
        ServerState.User me = savedAccount("fgbo1", "secret1");
        other("fgbo2", "对手");
        try (Peer mine = new Peer(server(), "fgbo1", me.password); Peer his = peer("fgbo2")) {
            // rock beats scissors, scissors ties, paper beats rock: won, two stars
            assertEquals(1, challenge(mine, "fgbo2", 100, 1, 2, 3));
            assertEquals(3, answer(his, gameId(his.next("16,43", 10)), 2, 2, 1));
        }
        FingerGuessMain fg = fingerGuess(open(SMMainActivity.class, launch()));
        View row = waitFor("the career row", 10, () -> row(careers(fg), 0));
        row.findViewById(R.id.replay).performClick();
        FingerGuessPlayAnimationActivity play = next(FingerGuessPlayAnimationActivity.class);
        // Ten seconds of looper time let the replay animation show every fist and then the result
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int[] his = { R.id.ib_fist1, R.id.ib_fist2, R.id.ib_fist3 }, mine = { R.id.ib_fist1_bottom, R.id.ib_fist2_bottom, R.id.ib_fist3_bottom };
        // His moves 2, 2, 1 and mine 1, 2, 3, mapped to drawables in round order.
        int[] hisFists = { R.drawable.finger_scissors, R.drawable.finger_scissors, R.drawable.finger_rock };
        int[] myFists = { R.drawable.finger_rock, R.drawable.finger_scissors, R.drawable.finger_paper };
        for (int i = 0; i < 3; i++) {
            assertEquals("his round " + (i + 1), hisFists[i], image(play.findViewById(his[i])));
            assertEquals("my round " + (i + 1), myFists[i], image(play.findViewById(mine[i])));
        }
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result.isShowing());
        int light = R.drawable.finger_two_out_of_three_result_dialog_box_star_light, dim = R.drawable.finger_two_out_of_three_result_dialog_box_star;
        // Two won rounds light two of the three stars.
        assertEquals(light, image(result.findViewById(R.id.iv_star1)));
        assertEquals(light, image(result.findViewById(R.id.iv_star2)));
        assertEquals(dim, image(result.findViewById(R.id.iv_star3)));
        // The gold shown equals the 100 stake.
        assertEquals("+100", text(result.getWindow().getDecorView(), R.id.tv_gold));
        assertEquals("经验：+10", text(result.getWindow().getDecorView(), R.id.tv_experience));
    }

    @Test
    public void anUnansweredChallengeTimesOutAndALateAnswerIsRefused() throws Exception {
        synchronized (server().state) {
            // The timeout is cut to 1500 so the wait is short, and the finally block puts it back
            // for other tests.
            server().play.challengeTimeout = 1500;
        }
        try {
            SMMainActivity main = mainScreen("fgto1");
            ServerState.User me = server().state.user("fgto1"), him = other("fgto2", "慢拳");
            try (Peer his = peer("fgto2")) {
                // His 500-coin challenge is left unanswered so that it expires.
                assertEquals(1, challenge(his, "fgto1", 500, 1, 1, 1));
                FingerChooseFistDialogActivity fist = challengeDialog(findGuesser(fingerGuess(main)), him);
                pick(fist, R.id.ib_bu1, R.id.ib_bu2, R.id.ib_bu3);
                ((EditText) fist.findViewById(R.id.et_dizhu)).setText("10");
                // fgto1's own 1000-coin challenge is held until it also times out.
                fist.findViewById(R.id.ib_choose_fist_btn).performClick();
                waitFor("the challenge sent", 10, () -> "出拳成功，继续出拳".equals(ShadowToast.getTextOfLatestToast()));
                // His expired challenge brings him a 16,45 notice.
                assertNotNull("his challenge timed out", his.next("16,45", 10));
                // The held stake comes back on timeout, leaving the full 10000.
                waitFor("my stake back", 10, () -> {
                    synchronized (server().state) {
                        return me.money == 10000;
                    }
                });
            }
            ChatMainActivity chat = chat(main, "fgto2");
            ListView rows = chat.findViewById(R.id.lv_chat);
            // The chat holds two rows, his challenge and the timeout of mine, the latter last.
            View timeout = waitFor("the timeout row", 10, () -> rows.getAdapter().getCount() == 2 ? lastRow(rows) : null);
            assertEquals("慢拳在指定时间内未响应您的猜拳", text(timeout, R.id.tv_to_who));
            assertEquals("超时", text(timeout, R.id.iv_msg_state));

            // Row 0 is his expired challenge. Answering it now is refused by a toast, and the row
            // keeps 超时.
            row(rows, 0).findViewById(R.id.ll_gift).performClick();
            FingerReceiveFistDialogActivity answer = next(FingerReceiveFistDialogActivity.class);
            pick(answer, R.id.ib_bu1, R.id.ib_bu2, R.id.ib_bu3);
            answer.findViewById(R.id.ib_choose_fist_btn).performClick();
            waitFor("the late answer refused", 10, () -> "挑战已超时，不能迎战，系统已清除本局游戏".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("超时", text(row(rows, 0), R.id.iv_msg_state));
        } finally {
            synchronized (server().state) {
                // 24 × 60 × 60 × 1000 = 86400000.
                server().play.challengeTimeout = 24 * 60 * 60 * 1000L;
            }
        }
    }

    @Test
    public void theBoardListsPlayersWithTheirRecordsAndChallengesThem() throws Exception {
        other("fgbd2", "榜上有名");
        other("fgbd3", "陪练");
        try (Peer top = peer("fgbd2"); Peer second = peer("fgbd3")) {
            assertEquals(1, challenge(top, "fgbd3", 100, 3, 3, 3));
            // fgbd3 plays rock against paper three times and loses, so fgbd2 has one win and no
            // loss.
            assertEquals(3, answer(second, gameId(second.next("16,43", 10)), 1, 1, 1));
        }
        FingerGuessMain fg = fingerGuess(mainScreen("fgbd1"));
        fg.findViewById(R.id.btn_bang).performClick();
        FingerGuessBoardActivity board = next(FingerGuessBoardActivity.class);
        ListView list = ((PullToRefreshListView) board.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        View row = waitFor("the board row", 10, () -> {
            // Rows are scanned by nick until row returns null past the end.
            for (int i = 0; row(list, i) != null; i++) {
                if ("榜上有名".equals(text(row(list, i), R.id.tv_name))) {
                    return row(list, i);
                }
            }
            return null;
        });
        assertEquals("1", text(row, R.id.tv_win));
        assertEquals("0", text(row, R.id.tv_lose));
        row.findViewById(R.id.ib_challenge).performClick();
        FingerChooseFistDialogActivity fist = next(FingerChooseFistDialogActivity.class);
        // The dialog is addressed by user name, not nick, through EXTRA_TO_WHO.
        assertEquals("fgbd2", fist.getIntent().getStringExtra(FingerChooseFistDialogActivity.EXTRA_TO_WHO));
    }

    @Test
    public void aChallengeOnTheSquareIsAnsweredByAnotherPlayer() throws Exception {
        ServerState.User him = other("fgsq2", "广场拳手");
        try (Peer his = peer("fgsq2")) {
            // 44,4 posts a 2000-coin challenge with scissors in every round to the square, and the
            // reply byte 1 means accepted.
            assertEquals(1, his.request("44,4", new Body().int4(2000).int1(2).int1(2).int1(2).toBytes()).getBody()[0]);
            SMMainActivity main = mainScreen("fgsq1");
            ListView square = ((PullToRefreshListView) main.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
            View post = waitFor("the square challenge", 10, () -> {
                for (int i = 0; row(square, i) != null; i++) {
                    SMVO vo = (SMVO) adapter(square).getItem(i);
                    // The post is found by type 44 and the poster's name among the square's data
                    // items.
                    if (vo.getType() == 44 && vo.getFromName().equals("fgsq2")) {
                        return row(square, i);
                    }
                }
                return null;
            });
            post.findViewById(R.id.tv_message).performClick();
            FingerReceiveFistDialogActivity answer = next(FingerReceiveFistDialogActivity.class);
            // rock against scissors three times: the answer wins
            pick(answer, R.id.ib_quantou1, R.id.ib_quantou2, R.id.ib_quantou3);
            answer.findViewById(R.id.ib_choose_fist_btn).performClick();
            next(FingerGuessPlayAnimationActivity.class);
            Body.Reader result = new Body.Reader(chatData(his.next("16,44", 10)));
            result.str1();
            assertEquals("the poster is told they lost", 3, result.int1());
            synchronized (server().state) {
                // 10000 + 2000 and 10000 − 2000.
                assertEquals(12000, server().state.user("fgsq1").money);
                assertEquals(8000, him.money);
            }
        }
    }

    @Test
    public void aChallengePostedOnTheSquareIsAnsweredByAnotherPlayer() throws Exception {
        SMMainActivity main = mainScreen("fgsp1");
        ServerState.User me = server().state.user("fgsp1"), him = other("fgsp2", "广场应战者");
        // ib_send_challenge opens the fist dialog with no target, so the challenge is posted to
        // the square.
        fingerGuess(main).findViewById(R.id.ib_send_challenge).performClick();
        FingerChooseFistDialogActivity fist = next(FingerChooseFistDialogActivity.class);
        pick(fist, R.id.ib_quantou1, R.id.ib_quantou2, R.id.ib_quantou3);
        ((EditText) fist.findViewById(R.id.et_dizhu)).setText("20");
        fist.findViewById(R.id.ib_choose_fist_btn).performClick();
        waitFor("the challenge posted", 10, () -> "出拳成功，继续出拳".equals(ShadowToast.getTextOfLatestToast()));
        String gameId;
        synchronized (server().state) {
            // 20 hundreds held: 10000 − 2000.
            assertEquals("the stake is held", 8000, me.money);
            // The new post is the last entry of the server's square, and its content starts with
            // the game id the peer answers with.
            PlayState.SquareMessage post = server().play.square.get(server().play.square.size() - 1);
            assertEquals(44, post.type);
            assertEquals("fgsp1", post.from);
            gameId = new Body.Reader(post.content).str1();
        }
        try (Peer his = peer("fgsp2")) {
            // scissors against rock three times: the poster wins
            assertEquals("the answerer loses", 3, answer(his, gameId, 2, 2, 2));
        }
        ChatMainActivity chat = chat(main, "fgsp2");
        View result = lastRow(chat.findViewById(R.id.lv_chat));
        // The poster learns the result from a chat row sent by the answerer.
        assertEquals("广场应战者响应了您的猜拳，您的结果：胜", text(result, R.id.tv_to_who));
        assertEquals("胜利", text(result, R.id.iv_msg_state));
        synchronized (server().state) {
            assertEquals(12000, me.money);
            assertEquals(8000, him.money);
        }
    }

    // ---- helpers ----

    /** A user on the stand-in with a nick and a head photo, not saved in the app. */
    static ServerState.User other(String name, String nick) throws Exception {
        // The user is registered and filled in under the state lock, as every other access to the
        // state in this class is.
        synchronized (server().state) {
            ServerState.User u = server().state.register(name, PASSWORD);
            u.nick = nick;
            // One picture serves as both head photos, and fileUrl gives the URL the server serves
            // it at.
            u.photo = u.bigPhoto = picture(0xFFCC6633);
            u.photoUrl = u.bigPhotoUrl = server().state.fileUrl(u.photo);
            return u;
        }
    }

    static Peer peer(String name) throws Exception {
        return new Peer(server(), name, PASSWORD);
    }

    /** The ret of a challenge (44,3) the peer sends. */
    private static int challenge(Peer from, String to, int stake, int... ops) throws Exception {
        // The target, stake and three moves are written in that order, and the first reply byte is
        // the result code.
        return from.request("44,3", new Body().str1(to).int4(stake).int1(ops[0]).int1(ops[1]).int1(ops[2]).toBytes()).getBody()[0];
    }

    /** The ret of an answer (44,5) the peer sends. */
    private static int answer(Peer from, String gameId, int... ops) throws Exception {
        // Only the game id and three moves are sent, since the stake was set by the challenge.
        return from.request("44,5", new Body().str1(gameId).int1(ops[0]).int1(ops[1]).int1(ops[2]).toBytes()).getBody()[0];
    }

    /** The data of a pushed SendMessageRequest (name, data, msgId, timestamp). */
    private static byte[] chatData(Packet push) {
        Body.Reader in = new Body.Reader(push.getBody());
        // The sender name is skipped to reach the data.
        in.str1();
        return in.bytes4();
    }

    /** The game id a 16,43 or 16,44 notice starts with. */
    private static String gameId(Packet push) {
        // A missing notice fails with this message instead of a NullPointerException.
        assertNotNull("a game notice", push);
        return new Body.Reader(chatData(push)).str1();
    }

    /** 趣味 -> 猜拳 from the main screen. */
    private static FingerGuessMain fingerGuess(SMMainActivity main) throws Exception {
        main.findViewById(R.id.btn_funny).performClick();
        // Idling between the taps lets the fun page show before ll_finger_guess is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_finger_guess).performClick();
        return next(FingerGuessMain.class);
    }

    private static FingerFindGuesserActivity findGuesser(FingerGuessMain fg) throws Exception {
        fg.findViewById(R.id.ib_find_guess).performClick();
        return next(FingerFindGuesserActivity.class);
    }

    /** Looks the user up by PP number and opens the challenge dialog for them. */
    private static FingerChooseFistDialogActivity challengeDialog(FingerFindGuesserActivity find, ServerState.User him) throws Exception {
        ((EditText) find.findViewById(R.id.et_search_id)).setText(String.valueOf(him.ppNum));
        find.findViewById(R.id.ib_search).performClick();
        // rl_info becomes visible when the lookup answers, and its name must be the target's nick
        // before the challenge is tapped.
        waitFor("the user found", 10, () -> find.findViewById(R.id.rl_info).getVisibility() == View.VISIBLE);
        assertEquals(him.nick, ((TextView) find.findViewById(R.id.tv_name)).getText().toString());
        find.findViewById(R.id.ib_challenge).performClick();
        return next(FingerChooseFistDialogActivity.class);
    }

    private static void pick(Activity dialog, int... buttons) {
        for (int id : buttons) {
            // One tap per round, in round order.
            dialog.findViewById(id).performClick();
        }
    }

    /** The shown alert dialog with the title, or null. */
    private static AlertDialog alert(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog with exactly this title counts, otherwise the result is null and
        // waitFor keeps polling.
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    /** 聊天 -> the chat with the user, from the main screen. */
    static ChatMainActivity chat(SMMainActivity main, String name) throws Exception {
        main.findViewById(R.id.btn_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView chats = main.findViewById(R.id.lv_chat_list);
        int position = waitFor("the chat with " + name, 10, () -> {
            // refreshChats reloads the list on every poll, so a chat stored after the list was
            // built still turns up.
            SMMainActivity.refreshChats(SMMainActivity.mContent);
            for (int i = 0; i < chats.getAdapter().getCount(); i++) {
                if (((ChatingVO) chats.getAdapter().getItem(i)).getChatName().equals(name)) {
                    return i;
                }
            }
            return null;
        });
        chats.performItemClick(row(chats, position), position, position);
        return next(ChatMainActivity.class);
    }

    private static ListView careers(FingerGuessMain fg) {
        return ((PullToRefreshListView) fg.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    static View lastRow(ListView list) {
        return row(list, adapter(list).getCount() - 1);
    }

    /** The drawable resource an image view shows. */
    private static int image(View view) {
        // Robolectric's shadow keeps the resource id the drawable was made from, so images compare
        // as R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // With header views, the ListView wraps its adapter. Unwrapping makes positions index data
        // items and not header rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The list's row at the position, laid out, or null while there is none. */
    private static View row(ListView list, int position) {
        ListAdapter adapter = adapter(list);
        // getView with no view to reuse builds a new row for the item as it is now. Returning null
        // past the end lets scanning loops stop.
        return adapter == null || adapter.getCount() <= position ? null : adapter.getView(position, null, list);
    }
}
