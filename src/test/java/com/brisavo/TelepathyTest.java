/*
 * Drives the telepathy round and the candle screen through the app's real screens, while server()
 * plays the other users and some of them log in as Peer clients. The first test lets a second
 * client start a round, follows the system account's chat notice into TelepathyActivity, and makes
 * a wrong pick and then a right one. The other two tests open the candle screen through lighten()
 * and check the coins, the pushed notice or the recharge dialog. Dialogs are matched by their
 * tv_info text through dialog(), and server state is only read or changed while its lock is held.
 */
package com.brisavo;

import static com.brisavo.FingerGuessTest.chat;
import static com.brisavo.FingerGuessTest.lastRow;
import static com.brisavo.FingerGuessTest.other;
import static com.brisavo.FingerGuessTest.peer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.telepathy.Lighten;
import com.cybelix.activitys.telepathy.TelepathyActivity;
import com.cybelix.model.TelepathyVO;
import com.ixreria.sm.activitys.SMMainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Telepathy and lighting a candle (趣味 -> 点蜡烛) against the stand-in, the other user a second
 * client.
 */
public class TelepathyTest extends AppTest {

    @Test
    public void theNoticeOpensNineFacesAWrongPickUsesACandleAndTheRightPickWins() throws Exception {
        SMMainActivity main = mainScreen("tpme");
        // Four extra users join the lighter so the offered faces include names other than the
        // lighter's, and one of them becomes the wrong pick.
        for (int i = 1; i <= 4; i++) {
            other("tpface" + i, "面孔" + i);
        }
        other("tplighter", "点灯人");
        try (Peer lighter = peer("tplighter")) {
            // The lighter's 51,2 request names tpme, and its answer's first byte must be 1 before
            // the system notice is looked for.
            assertEquals(1, lighter.request("51,2", new Body().int1(1).str1("tpme").toBytes()).getBody()[0]);
        }
        ChatMainActivity fromSystem = chat(main, system());
        assertEquals("the system account's nick", app().getString(R.string.pp10000Nick), text(fromSystem, R.id.tvChatName));
        View notice = lastRow(fromSystem.findViewById(R.id.lv_chat));
        assertEquals("有人对您一见钟情，快去心电感应一下！", text(notice, R.id.tv_chatcontent));
        notice.findViewById(R.id.tv_chatcontent).performClick();
        TelepathyActivity telepathy = next(TelepathyActivity.class);
        GridView faces = telepathy.findViewById(R.id.gv_telepathy);
        waitFor("the nine faces", 10, () -> faces.getAdapter().getCount() == 9);
        String msgId = telepathy.getIntent().getStringExtra(TelepathyActivity.EXTRA_MSG_ID);
        List<String> names = TelepathyVO.getVO(msgId).getNames();
        // The wrong pick is tpface1's index when tpface1 is among the offered names, else
        // tpface2's.
        int wrong = names.indexOf("tpface1") >= 0 ? names.indexOf("tpface1") : names.indexOf("tpface2");

        faces.performItemClick(faces.getAdapter().getView(wrong, null, faces), wrong, 0);
        // One wrong pick must leave tv_candle reading 4, and the picked face must then show its
        // ll_guess_wrong mark.
        waitFor("a candle used", 10, () -> "4".equals(text(telepathy.getWindow().getDecorView(), R.id.tv_candle)));
        assertEquals(View.VISIBLE, faces.getAdapter().getView(wrong, null, faces).findViewById(R.id.ll_guess_wrong).getVisibility());

        int right = names.indexOf("tplighter");
        faces.performItemClick(faces.getAdapter().getView(right, null, faces), right, 0);
        // This test takes status 3 on the round's TelepathyVO to mean the round is won; the right
        // face must then show ll_guess_right.
        waitFor("the round won", 10, () -> TelepathyVO.getVO(msgId).getStatus() == 3);
        assertEquals(View.VISIBLE, faces.getAdapter().getView(right, null, faces).findViewById(R.id.ll_guess_right).getVisibility());
    }

    @Test
    public void lightingACandleCostsCoinsAndTellsTheOtherUser() throws Exception {
        SMMainActivity main = mainScreen("ltme");
        ServerState.User me = server().state.user("ltme"), you = other("ltyou", "心上人");
        // The server's threads share this state, so it is changed under its lock. Setting candles
        // to 0 makes the light cost coins, which the asserted 9950 then checks on screen and on
        // the server.
        synchronized (server().state) {
            // the suggestion is a user of the other sex: only ltyou is one
            for (ServerState.User u : server().state.users.values()) {
                u.sex = u == you ? 2 : 1;
            }
            server().play.player(me).candles = 0;
        }
        try (Peer yours = peer("ltyou")) {
            Lighten lighten = lighten(main);
            lighten.findViewById(R.id.ll_ib_light).performClick();
            AlertDialog lit = waitFor("the lit dialog", 10, () -> dialog("点亮成功，对方将与您进行心电感应！"));
            assertEquals("9950", text(lighten.getWindow().getDecorView(), R.id.tv_gold));
            synchronized (server().state) {
                assertEquals(9950, me.money);
            }
            // next skips other pushes and returns null after 10 s, hence the assertNotNull. The
            // first str1 of the notice body is its sender.
            Packet notice = yours.next("16,225", 10);
            assertNotNull("the other user gets the notice", notice);
            assertEquals("from the system account", system(), new Body.Reader(notice.getBody()).str1());
            lit.dismiss();
        }
    }

    @Test
    public void lightingWithTooLittleMoneyShowsTheRechargeDialog() throws Exception {
        SMMainActivity main = mainScreen("ltpoor");
        other("ltsomeone", "某人");
        synchronized (server().state) {
            ServerState.User me = server().state.user("ltpoor");
            // With 10 coins and no candles the light cannot be paid for, so the recharge dialog is
            // expected instead.
            me.money = 10;
            server().play.player(me).candles = 0;
        }
        Lighten lighten = lighten(main);
        lighten.findViewById(R.id.ll_ib_light).performClick();
        AlertDialog poor = waitFor("the recharge dialog", 10, () -> dialog("您的账户余额不足，您可以去每日任务领取蜡烛，或去充值！"));
        assertEquals("充值", text(poor.getWindow().getDecorView(), R.id.btn_cancel));
    }

    /** 趣味 -> 点蜡烛 from the main screen, once it shows the suggested user. */
    private static Lighten lighten(SMMainActivity main) throws Exception {
        main.findViewById(R.id.btn_funny).performClick();
        // Idling the main looper runs what the tab click posted, so ll_yjzq can be found and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_yjzq).performClick();
        Lighten lighten = next(Lighten.class);
        // The suggested user counts as loaded once iv_photo has a drawable.
        waitFor("the suggested user", 10, () -> ((ImageView) lighten.findViewById(R.id.iv_photo)).getDrawable() != null);
        return lighten;
    }

    /** The shown dialog whose tv_info says the text, or null. */
    private static AlertDialog dialog(String info) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog, a dismissed one or one without tv_info gives null rather than a failure, so
        // waitFor can poll this helper until the wanted text shows.
        View text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_info);
        return text != null && info.equals(text(d.getWindow().getDecorView(), R.id.tv_info)) ? d : null;
    }

    /** The system account's name. */
    private static String system() {
        return app().getString(R.string.PP10000Name);
    }
}
