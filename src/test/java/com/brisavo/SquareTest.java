/*
 * Tests the square message board with the app's main screen as one client and Peer connections as
 * other clients using the server's binary protocol. Other users' messages are posted with request
 * bodies built by Body, and the app's list is read back row by row. The app's own post is read
 * back through another Peer. Waits on the square list use ticking, which advances the main
 * looper's clock so the app's delayed polls run. Money and follow lists on the server's users are
 * changed under the state lock before the app reads them.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.square.AtActivity;
import com.cybelix.activitys.square.ComposeActivity;
import com.cybelix.activitys.users.PayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The square: reading what others post, the @我的 view, and composing with a price and an @. */
public class SquareTest extends AppTest {

    @Test
    public void othersMessagesAreListedWithTheirNamesAndTheAtMeViewShowsTheOneForMe() throws Exception {
        // The reader's nick is the name that Ann's message @-mentions and that the @我的 view must
        // match.
        ServerState.User me = savedAccount("reader1", "secret1");
        me.nick = "读者";
        SMMainActivity main = open(SMMainActivity.class, launch());
        settle();
        ServerState.User ann = user("poster1", "安妮");
        ServerState.User bob = user("poster2", "鲍勃");
        // Both peers are closed when this block ends, and each post has already been acknowledged
        // by then.
        try (Peer a = new Peer(server(), ann.name, ann.password); Peer b = new Peer(server(), bob.name, bob.password)) {
            post(a, "@读者 晚上好", me.name);
            post(b, "大家好");
        }
        ListView list = square(main);
        // Bob posts second, so the test waits for his row. The order check then requires Ann's row
        // to come before Bob's.
        ticking("both messages in the square", 30, () -> rows(list).contains("鲍勃: 大家好"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.indexOf("安妮: @读者 晚上好") >= 0
            && rows.indexOf("安妮: @读者 晚上好") < rows.indexOf("鲍勃: 大家好"));

        // The title opens a popup whose @ item switches to the list of messages naming this user.
        // Idling the looper runs that switch.
        main.findViewById(R.id.ll_title_middle).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_at).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView atList = main.findViewById(R.id.lv_atList);
        assertEquals(View.VISIBLE, atList.getVisibility());
        // Only Ann's message names 读者, so it must be the only row.
        assertEquals("[安妮: @读者 晚上好]", rows(atList).toString());
    }

    /**
     * Starts with 5 coins against a 10 coin price, so the first real send must stop at the balance
     * dialog and the second, after a top-up, must succeed.
     */
    @Test
    public void composeRefusesEmptyTextAtsAFriendPaysThePriceAndRefusesTooFrequentPosts() throws Exception {
        ServerState.User me = savedAccount("writer1", "secret1");
        me.nick = "作者";
        ServerState.User friend = user("friend1", "小红");
        // Following is recorded on both users so the friend appears in the @ screen's following
        // list.
        synchronized (server().state) {
            me.money = 5;
            me.following.add(friend.name);
            friend.followers.add(me.name);
        }
        SMMainActivity main = open(SMMainActivity.class, launch());
        main.findViewById(R.id.btn_new).performClick();
        // Built through a controller so the screen can later be paused and resumed to load the
        // balance again.
        ActivityController<ComposeActivity> controller = Robolectric.buildActivity(ComposeActivity.class,
            nextStarted(30)).setup();
        ComposeActivity compose = controller.get();
        TextView price = compose.findViewById(R.id.tv_price);
        waitFor("the price and the balance", 30, () -> price.isShown() && compose.cMoney.equals("5"));
        assertEquals("发布需花费10彩币", price.getText().toString());

        compose.findViewById(R.id.btn_send).performClick();
        assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());

        compose.findViewById(R.id.btn_at).performClick();
        Intent atRequest = nextStarted(30);
        AtActivity at = open(AtActivity.class, atRequest);
        ((EditText) at.findViewById(R.id.et_search)).setText("99999999999");
        // An eleven-digit number must be refused as an unknown user before the following list is
        // used.
        at.findViewById(R.id.btn_search).performClick();
        waitFor("a number too large refused", 30, () -> "您查询的用户不存在，请确认碰碰号是否正确".equals(ShadowToast.getTextOfLatestToast()));
        at.findViewById(R.id.btn_following).performClick();
        ListView friends = at.findViewById(R.id.lv_list);
        // Picking the first following entry finishes the @ screen. Its result is handed to the
        // compose screen the way the app would deliver it, which must insert "@小红 ".
        friends.performItemClick(null, 0, 0);
        assertTrue(at.isFinishing());
        shadowOf(compose).receiveResult(atRequest, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        EditText text = compose.findViewById(R.id.et_content);
        assertEquals("@小红 ", text.getText().toString());
        // After a lone "]", a single backspace must remove only that character and leave the @
        // name intact.
        text.append("]");
        compose.findViewById(R.id.ib_backspace).performClick();
        assertEquals("a lone ] goes as one character", "@小红 ", text.getText().toString());
        text.append("一起去广场");

        // With 5 coins against the price of 10, sending shows the balance dialog. Its positive
        // button must start the pay screen.
        compose.findViewById(R.id.btn_send).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账户余额不足，请充值！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PayActivity.class.getName(), nextStarted(30).getComponent().getClassName());

        synchronized (server().state) {
            me.money = 100;
        }
        // Pausing and resuming makes the screen load the balance again, which is now 100.
        controller.pause().resume();
        waitFor("the new balance", 30, () -> compose.cMoney.equals("100"));
        compose.findViewById(R.id.btn_send).performClick();
        waitFor("the send", 30, compose::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // 100 minus the price of 10 leaves 90.
        assertEquals(90, me.money);
        try (Peer reader = new Peer(server(), friend.name, friend.password)) {
            // The peer sees the account name rather than the nick, and the @ list holds the
            // friend's account name.
            assertEquals("writer1: @小红 一起去广场 [friend1]", lastMessage(reader));
        }

        ListView list = square(main);
        ticking("the message in the square", 30, () -> rows(list).contains("作者: @小红 一起去广场"));

        // A second send right after the first must be refused as too frequent.
        main.findViewById(R.id.btn_new).performClick();
        ComposeActivity again = next(ComposeActivity.class);
        ((EditText) again.findViewById(R.id.et_content)).setText("再说一句");
        again.findViewById(R.id.btn_send).performClick();
        assertEquals("发言太过频繁，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** A user of the stand-in with a nick, who may log in as a second client. */
    static ServerState.User user(String name, String nick) throws Exception {
        synchronized (server().state) {
            // Each user's password is the upper-case MD5 of its own name, and Peer logs in with
            // u.password.
            ServerState.User u = server().state.register(name, new MD5().getMD5ofStrUpperCase(name));
            u.nick = nick;
            return u;
        }
    }

    /** Another user posts a text to the square (52,3) with the @-names; the stand-in answers 1. */
    private static void post(Peer peer, String text, String... at) throws Exception {
        // Fields in order: int1 1, the UTF-8 text through bytes4, int1 with the number of @-names,
        // then str1 for each name. With no names, the body ends at the count 0.
        Body body = new Body().int1(1).bytes4(text.getBytes("UTF-8")).int1(at.length);
        for (String name : at) {
            body.str1(name);
        }
        // Any reply body that does not start with 1 fails the test here.
        assertEquals(1, peer.request("52,3", body.toBytes()).getBody()[0]);
    }

    private static ListView square(SMMainActivity main) {
        // The pull-to-refresh wrapper holds the ListView that actually shows the rows.
        return ((PullToRefreshListView) main.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** The square's newest message as another user reads it (52,1, 52,2): "from: text [@-names]". */
    private static String lastMessage(Peer reader) throws Exception {
        // 52,1 answers the newest sequence number, and 52,2 fetches that message. Fields the
        // result does not use are read and discarded in their order, keeping the reader aligned.
        long seq = new Body.Reader(reader.request("52,1", null).getBody()).long8();
        Body.Reader in = new Body.Reader(reader.request("52,2", new Body().long8(seq).toBytes()).getBody());
        // The status byte must be 1. The long and the byte after it are skipped.
        assertEquals(1, in.int1());
        in.long8();
        in.int1();
        String from = in.str1();
        in.long8();
        String text = new String(in.bytes4(), "UTF-8");
        List<String> at = new ArrayList<String>();
        // The @-name count is one byte followed by that many names. With none, the result ends in
        // "[]".
        for (int n = in.int1(); n > 0; n--) {
            at.add(in.str1());
        }
        return from + ": " + text + " " + at;
    }

    /** "nick: text" of each row the list shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by the adapter with no view to reuse, so rows outside the visible
            // area are included too.
            View row = adapter.getView(i, null, list);
            TextView nick = row.findViewById(R.id.tv_nick);
            TextView message = row.findViewById(R.id.tv_message);
            // Rows without a nick view are left out of the result.
            if (nick != null) {
                rows.add(nick.getText() + ": " + message.getText());
            }
        }
        return rows;
    }

    /** Waits as waitFor does, moving the main looper's clock on, so that delayed polls run. */
    private static <T> T ticking(String what, int seconds, Callable<T> condition) throws Exception {
        return waitFor(what, seconds, () -> {
            // Each poll advances the clock by 500 ms, so ten polls let a task posted 5 seconds
            // ahead run. The condition's value is returned once waitFor accepts it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.call();
        });
    }
}
