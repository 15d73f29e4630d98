package com.brisavo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

/**
 * Base of the chat job tests: the other users as second clients on the stand-in, the chat screen
 * as the app opens it, and what a user sees on the chat screens.
 */
public abstract class ChatJobTest extends AppTest {
    static final String PEER_PASSWORD = new MD5().getMD5ofStrUpperCase("secret2");
    private final List<Peer> peers = new ArrayList<Peer>();

    @After
    public void closePeers() {
        for (Peer p : peers) {
            p.close();
        }
        // the app keeps these in statics, which outlive a test's activities
        ChatMainActivity.isActivited = false;
        SMMainActivity.isAcitvityAlive = false;
    }

    /** Another user, online on the stand-in as a second client. */
    Peer peer(String name, String nick) throws Exception {
        synchronized (server().state) {
            server().state.register(name, PEER_PASSWORD).nick = nick;
        }
        Peer p = new Peer(server(), name, PEER_PASSWORD);
        peers.add(p);
        return p;
    }

    /** The app started for a saved account, then the chat with the other user as its screens open it. */
    ChatMainActivity chatScreen(String me, String other) throws Exception {
        mainScreen(me);
        return open(ChatMainActivity.class, new Intent(app(), ChatMainActivity.class)
            .putExtra(ChatMainActivity.EXTRA_CHAT_NAME, other));
    }

    /** Sends a chat message (16,1 text, 16,2 picture, 16,3 voice) from the peer; its msgId. */
    static String send(Peer from, String command, String to, byte[] data) throws Exception {
        Packet reply = from.request(command, new Body().str1(to).bytes4(data).toBytes());
        return new Body.Reader(reply.getBody()).str1();
    }

    /** The next notice of the command pushed to the peer, idling the app while waiting. */
    static Packet received(Peer peer, String command) throws Exception {
        return waitFor(command + " at the peer", 15, () -> {
            for (Packet p; (p = peer.pushes.poll()) != null;) {
                if (p.getMessageCommand().equals(command)) {
                    return p;
                }
            }
            return null;
        });
    }

    /** The chat message id a receipt (16,229 / 16,230) names. */
    static String receiptFor(Packet receipt) {
        Body.Reader in = new Body.Reader(receipt.getBody());
        in.str1();
        return in.str1();
    }

    static View lastRow(ListView lv) {
        int last = lv.getAdapter().getCount() - 1;
        return last < 0 ? null : lv.getAdapter().getView(last, null, lv);
    }

    /** The text of the view with the id, null while it is not shown. */
    static String shownText(View row, int id) {
        TextView tv = row == null ? null : row.findViewById(id);
        return tv == null || tv.getVisibility() != View.VISIBLE ? null : tv.getText().toString();
    }

    /** The menu's unread badge, "" while hidden. */
    static String badge(Activity screen) {
        return screen.findViewById(R.id.rl_chat_count).getVisibility() == View.VISIBLE
            ? ((TextView) screen.findViewById(R.id.tv_chat_count)).getText().toString() : "";
    }

    /** Position of the chat list's row with the nick, -1 when there is none. */
    static int row(ListView lv, String nick) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (nick.equals(shownText(lv.getAdapter().getView(i, null, lv), R.id.tv_user_name))) {
                return i;
            }
        }
        return -1;
    }

    /** The count on the chat list's row for the nick; null when hidden or without the row. */
    static String chatCount(Activity screen, String nick) {
        ListView lv = screen.findViewById(R.id.lv_chat_list);
        if (lv == null || row(lv, nick) < 0) {
            return null;
        }
        return shownText(lv.getAdapter().getView(row(lv, nick), null, lv), R.id.tv_count);
    }

    static void assertColor(int expected, Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(c), Math.abs((c >> shift & 0xFF) - (expected >> shift & 0xFF)) < 24);
        }
    }
}
