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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerFindGuesserActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.fingerguess.FingerLvDescriptionDialogActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Finger guessing (趣味 -> 猜拳) against the stand-in, the other player a second client.
 */
public class FingerGuessTest extends AppTest {
    private static final String PASSWORD = new MD5().getMD5ofStrUpperCase("secret2");

    @Test
    public void mainScreenShowsLevelTitleAndRecordsAfterAGame() throws Exception {
        ServerState.User me = savedAccount("fgmain1", "secret1");
        other("fgmain2", "拳友二");
        try (Peer mine = new Peer(server(), "fgmain1", me.password); Peer his = peer("fgmain2")) {
            // rock against scissors three times: a win for fgmain1
            assertEquals(1, challenge(mine, "fgmain2", 100, 1, 1, 1));
            assertEquals("the answerer loses", 3, answer(his, gameId(his.next("16,43", 10)), 2, 2, 2));
        }
        FingerGuessMain fg = fingerGuess(open(SMMainActivity.class, launch()));
        TextView win = fg.findViewById(R.id.tv_win);
        waitFor("the record", 10, () -> "1".equals(win.getText().toString()));
        assertEquals("0", ((TextView) fg.findViewById(R.id.tv_lose)).getText().toString());
        assertEquals("LV.1 猜拳新手", ((TextView) fg.findViewById(R.id.tv_lv)).getText().toString());
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) fg.findViewById(R.id.pull_to_refresh_listview))
            .getRefreshableView();
        View row = waitFor("the career row", 10, () -> row(list, 0));
        assertEquals("拳友二", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_statu_win).getVisibility());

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
            find.findViewById(R.id.ib_search).performClick();
            assertEquals("碰碰号不能为空", ShadowToast.getTextOfLatestToast());
            number.setText("99999");
            find.findViewById(R.id.ib_search).performClick();
            waitFor("the unknown number refused", 10, () -> "您查询的用户不存在，请确认碰碰号是否正确".equals(ShadowToast.getTextOfLatestToast()));

            FingerChooseFistDialogActivity fist = challengeDialog(find, him);
            pick(fist, R.id.ib_quantou1, R.id.ib_quantou2, R.id.ib_quantou3);
            // the stake is given in hundreds: 200 is 20000 coins, over the balance of 10000
            ((EditText) fist.findViewById(R.id.et_dizhu)).setText("200");
            fist.findViewById(R.id.ib_choose_fist_btn).performClick();
            AlertDialog refused = waitFor("the recharge dialog", 10, () -> alert("\u00a0金币不足"));
            refused.dismiss();
            ((EditText) fist.findViewById(R.id.et_dizhu)).setText("10");
            fist.findViewById(R.id.ib_choose_fist_btn).performClick();
            waitFor("the challenge sent", 10, () -> "出拳成功，继续出拳".equals(ShadowToast.getTextOfLatestToast()));

            Packet notice = his.next("16,43", 10);
            assertNotNull("the challenge reaches the other player", notice);
            Body.Reader challenge = new Body.Reader(chatData(notice));
            challenge.str1();
            assertEquals(1000, challenge.int4());
            assertEquals("fgch1", challenge.str1());
            synchronized (server().state) {
                assertEquals("the stake is held", 9000, me.money);
            }
        }
    }

    // ---- helpers ----

    /** A user on the stand-in with a nick and a head photo, not saved in the app. */
    private static ServerState.User other(String name, String nick) throws Exception {
        synchronized (server().state) {
            ServerState.User u = server().state.register(name, PASSWORD);
            u.nick = nick;
            u.photo = u.bigPhoto = picture(0xFFCC6633);
            u.photoUrl = u.bigPhotoUrl = server().state.fileUrl(u.photo);
            return u;
        }
    }

    private static Peer peer(String name) throws Exception {
        return new Peer(server(), name, PASSWORD);
    }

    /** The ret of a challenge (44,3) the peer sends. */
    private static int challenge(Peer from, String to, int stake, int... ops) throws Exception {
        return from.request("44,3", new Body().str1(to).int4(stake).int1(ops[0]).int1(ops[1]).int1(ops[2]).toBytes()).getBody()[0];
    }

    /** The ret of an answer (44,5) the peer sends. */
    private static int answer(Peer from, String gameId, int... ops) throws Exception {
        return from.request("44,5", new Body().str1(gameId).int1(ops[0]).int1(ops[1]).int1(ops[2]).toBytes()).getBody()[0];
    }

    /** The data of a pushed SendMessageRequest (name, data, msgId, timestamp). */
    private static byte[] chatData(Packet push) {
        Body.Reader in = new Body.Reader(push.getBody());
        in.str1();
        return in.bytes4();
    }

    /** The game id a 16,43 or 16,44 notice starts with. */
    private static String gameId(Packet push) {
        assertNotNull("a game notice", push);
        return new Body.Reader(chatData(push)).str1();
    }

    /** 趣味 -> 猜拳 from the main screen. */
    private static FingerGuessMain fingerGuess(SMMainActivity main) throws Exception {
        main.findViewById(R.id.btn_funny).performClick();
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
        waitFor("the user found", 10, () -> find.findViewById(R.id.rl_info).getVisibility() == View.VISIBLE);
        assertEquals(him.nick, ((TextView) find.findViewById(R.id.tv_name)).getText().toString());
        find.findViewById(R.id.ib_challenge).performClick();
        return next(FingerChooseFistDialogActivity.class);
    }

    private static void pick(Activity dialog, int... buttons) {
        for (int id : buttons) {
            dialog.findViewById(id).performClick();
        }
    }

    /** The shown alert dialog with the title, or null. */
    private static AlertDialog alert(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    /** The list's row at the position, laid out, or null while there is none. */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null || adapter.getCount() <= position ? null : adapter.getView(position, null, list);
    }
}
