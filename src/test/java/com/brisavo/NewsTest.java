/*
 * Exercises the friend-circle news screens under Robolectric against the test server. Users are
 * created and follows set directly in server().state under its lock, and the followed users act
 * over their own connections through Peer objects: these send Packets and read the ones pushed to
 * them. The app under test is driven from its main screen. The static helpers at the end carry the
 * shared steps: reaching the circle or the own space, picking gallery pictures through the app's
 * dialog and the screens that follow, and reading notice packets field by field in their fixed
 * order. Each test checks two sides, what the lists show and what the server kept or forwarded to
 * followers.
 */
package com.brisavo;

import static com.brisavo.UserTest.close;
import static com.brisavo.UserTest.isReward;
import static com.brisavo.UserTest.peer;
import static com.brisavo.UserTest.publish;
import static com.brisavo.UserTest.row;
import static com.brisavo.UserTest.screen;
import static com.brisavo.UserTest.shows;
import static com.brisavo.UserTest.started;
import static com.brisavo.UserTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.users.AllCommentsActivity;
import com.cybelix.activitys.users.AllCommentsReplyActivity;
import com.cybelix.activitys.users.FriendCircleActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.PublishNewsActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.sm.activitys.SMMainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * News jobs from the main screen: 趣味 -> 朋友圈 (the friend circle), publishing with pictures,
 * comments and replies, deleting, the picture viewer and the space background; the followed
 * users act through Peers.
 */
public class NewsTest extends AppTest {

    @Test
    public void circleShowsFollowedUsersNewsNewestFirstLiveAndDeleted() throws Exception {
        ServerState.User friend = user("circle2", 0xFF20A040);
        ServerState.User stranger = user("circle3", 0xFF808080);
        // Peers opened in try-with-resources are closed when the block ends, even when an
        // assertion fails.
        try (Peer a = peer(friend); Peer c = peer(stranger)) {
            // publish returns the news id, kept so this news can be deleted later.
            String first = publish(a, "一");
            publish(c, "别人的");
            publish(a, "二");
            // Only circle2 is followed, so circle3's news never shows.
            SMMainActivity main = mainScreen("circle1", friend);
            // Waits until ConnectionService no longer reports a news fetch, so the circle opens on
            // the full list.
            waitFor("the news fetched at login", 10, () -> !ConnectionService.isGetNews());
            FriendCircleActivity circle = circle(main);
            ListView list = (ListView) circle.findViewById(R.id.lv_news);
            // Integer arithmetic: with a 1920-pixel root the list must be taller than 1280.
            assertTrue("the news list fills the screen", list.getHeight() > list.getRootView().getHeight() * 2 / 3);
            // The adapter holds one item more than there are followed news: 3 for 二 and 一, 4 after
            // 三, and 3 again once 一 is deleted.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("二", text(row(list, 0), R.id.tv_content));
            assertEquals("一", text(row(list, 1), R.id.tv_content));

            publish(a, "三");
            // 三 is published while the circle is open and must arrive without reopening it; the
            // llNewsNotice bar becomes visible as well.
            waitFor("the live news", 10, () -> list.getAdapter().getCount() == 4);
            assertEquals("三", text(row(list, 0), R.id.tv_content));
            assertEquals(View.VISIBLE, circle.findViewById(R.id.llNewsNotice).getVisibility());

            // Packet "74,5" is sent by the author with the first news id in its body; after it the
            // open list drops that news and 二 moves to row 1.
            a.send(new Packet("74,5", 0, new Body().str1(first).toBytes()));
            waitFor("the deleted news to go", 10, () -> list.getAdapter().getCount() == 3);
            assertEquals("二", text(row(list, 1), R.id.tv_content));
            screenshot(circle, "friend-circle");
        }
    }

    @Test
    public void newsFetchedAtALoginWhileTheCircleIsOpenShowThere() throws Exception {
        ServerState.User friend = user("relogin2", 0xFF20A040);
        try (Peer a = peer(friend)) {
            publish(a, "没有评论");
        }
        ServerState.User me = savedAccount("relogin1", "secret1");
        // The account is saved on the device before launch, so the app logs in on its own at
        // startup.
        SMMainActivity main = open(SMMainActivity.class, launch());
        waitFor("the news fetched at login", 10, () -> !ConnectionService.isGetNews());
        ListView list = (ListView) circle(main).findViewById(R.id.lv_news);
        assertEquals(1, list.getAdapter().getCount());

        // the connection drops; meanwhile the account, used on another phone, follows the friend
        synchronized (server().state) {
            // All three changes happen in one hold of the lock, so the client's next login sees
            // the dropped connection, the other device and the new follow together.
            server().online(me.name).onException(new IOException("connection lost"));
            me.udid = "another-phone";
            follow(me, friend);
        }
        // The list that was open before the drop gains the friend's news once the app logs in
        // again; the circle is not reopened.
        waitFor("the news fetched at the new login", 20, () -> list.getAdapter().getCount() == 2);
        assertEquals("没有评论", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void publishRefusesNothingThenSendsTextWithTwoPictures() throws Exception {
        ServerState.User me = savedAccount("publish1", "secret1");
        ServerState.User fan = user("publish2", 0xFF808080);
        follow(fan, me);
        try (Peer follower = peer(fan)) {
            FriendCircleActivity circle = circle(open(SMMainActivity.class, launch()));
            circle.findViewById(R.id.btn_news).performClick();
            Intent publishing = started();
            PublishNewsActivity publish = open(PublishNewsActivity.class, publishing);
            // Publishing with neither text nor a recording is refused with a toast before anything
            // is sent.
            publish.findViewById(R.id.btn_publish).performClick();
            waitFor("the refusal", 10, () -> "请输入信息或录音后再发送哦！".equals(ShadowToast.getTextOfLatestToast()));

            GridView grid = (GridView) publish.findViewById(R.id.gv_image);
            addPictures(publish, grid, 0xFFE0C020, 0xFF2040E0);
            // Two pictures plus the add cell make 3 grid items; nothing has reached the server
            // yet.
            assertEquals(3, grid.getAdapter().getCount());
            synchronized (server().state) {
                assertTrue(server().state.newsOf(me.name).isEmpty());
            }
            ((EditText) publish.findViewById(R.id.et_content)).setText("周末去爬山");
            publish.findViewById(R.id.btn_publish).performClick();
            // The publish screen finishing marks the end of sending.
            waitFor("the publishing to end", 20, publish::isFinishing);

            ServerState.News news;
            synchronized (server().state) {
                news = server().state.newsOf(me.name).get(0);
            }
            assertEquals("周末去爬山", news.content);
            // picList holds the local file paths that were sent, in order; each file must match,
            // byte for byte, what the server serves at its stored URL, taken in the map's
            // iteration order.
            List<String> sent = PublishNewsActivity.picList;
            List<String> urls = new ArrayList<String>(news.pictures.values());
            assertEquals(2, urls.size());
            for (int i = 0; i < 2; i++) {
                try (InputStream in = new URL(urls.get(i)).openStream()) {
                    assertArrayEquals(Files.readAllBytes(new File(sent.get(i)).toPath()), in.readAllBytes());
                }
            }
            // Body fields are read in order: one string skipped, then int 1, the author's name and
            // the news id.
            Body.Reader notice = new Body.Reader(follower.next("74,15", 10).getBody());
            notice.str1();
            assertEquals(1, notice.int1());
            assertEquals(me.name, notice.str1());
            assertEquals(news.id, notice.str1());

            // The publish screen's result code and intent are handed to the circle explicitly,
            // with the publishing intent as the request; only then does the new news head the
            // list.
            shadowOf(circle).receiveResult(publishing, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
            ListView list = (ListView) circle.findViewById(R.id.lv_news);
            assertEquals("周末去爬山", text(row(list, 0), R.id.tv_content));
            GridView pictures = (GridView) row(list, 0).findViewById(R.id.gv_upload_pic);
            // The second picture cell must show the colour of the second picture added, compared
            // without alpha.
            assertTrue(shows((ImageView) pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iv_pic), 0x2040E0));
            screenshot(circle, "news-published");

            // four pictures fill the first row: the add cell on the second row still shows
            circle.findViewById(R.id.btn_news).performClick();
            PublishNewsActivity more = open(PublishNewsActivity.class, started());
            GridView moreGrid = (GridView) more.findViewById(R.id.gv_image);
            addPictures(more, moreGrid, 0xFFE0C020, 0xFF2040E0, 0xFF20C040, 0xFFC02040);
            // Child 4 is the add cell after four pictures; its bottom must lie inside the grid's
            // height, so the second row is not cut off.
            assertTrue(moreGrid.getChildAt(4).getBottom() <= moreGrid.getHeight());
            // Back leaves this publish screen without sending anything, so the space below still
            // holds one news.
            more.findViewById(R.id.btn_back).performClick();

            UserSpaceActivity space = ownSpace(circle);
            ListView spaceList = (ListView) space.findViewById(R.id.lv_mynews);
            // As in the circle, the space's adapter counts one item more than there are news.
            waitFor("the news in the space", 10, () -> spaceList.getAdapter().getCount() == 2);
            assertEquals("周末去爬山", text(row(spaceList, 0), R.id.tv_content));
        }
    }

    @Test
    public void commentAndReplyReachTheStandInAndTellTheirOwners() throws Exception {
        ServerState.User owner = user("comment2", 0xFF20A040);
        ServerState.User other = user("comment3", 0xFF808080);
        try (Peer a = peer(owner); Peer b = peer(other)) {
            String id = publish(a, "求评论");
            // The other user comments through packet "74,11" carrying owner, news id, an empty
            // string, int 1 and the text; the owner's peer must then receive a "74,14".
            b.send(new Packet("74,11", 0, new Body().str1(owner.name).str1(id).str1("").int1(1).str4("沙发").toBytes()));
            a.next("74,14", 10);
            SMMainActivity main = mainScreen("comment1", owner);
            waitFor("the news fetched at login", 10, () -> !ConnectionService.isGetNews());
            ListView list = (ListView) circle(main).findViewById(R.id.lv_news);
            // Position 1 with the newest news' row opens that news' comments.
            list.performItemClick(row(list, 0), 1, 0);
            AllCommentsActivity comments = screen(AllCommentsActivity.class);
            ListView commentList = (ListView) comments.findViewById(R.id.lv_comments);
            // One comment so far, plus the leading item, makes 2.
            assertEquals(2, commentList.getAdapter().getCount());

            comments.findViewById(R.id.btn_publish_comment).performClick();
            Intent commenting = started();
            AllCommentsReplyActivity reply = open(AllCommentsReplyActivity.class, commenting);
            // An empty comment is refused the same way as an empty news.
            reply.findViewById(R.id.btn_publish).performClick();
            waitFor("the refusal", 10, () -> "请输入信息或录音后再发送哦！".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) reply.findViewById(R.id.et_content)).setText("好看");
            reply.findViewById(R.id.btn_publish).performClick();
            waitFor("the comment to be sent", 10, reply::isFinishing);
            // The comment screen's result is handed back explicitly; the list then holds 3 items.
            shadowOf(comments).receiveResult(commenting, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
            assertEquals(3, commentList.getAdapter().getCount());
            // The owner's peer is told that comment1 commented, aimed at the owner, with the text
            // "好看".
            assertNotice(a.next("74,14", 10), "comment1", owner.name, "好看");

            // Position 1 is the first comment, written by comment3, so the reply answers comment3:
            // both comment3 and the owner are notified with comment3 as the one answered.
            commentList.performItemClick(null, 1, 0);
            reply = screen(AllCommentsReplyActivity.class);
            ((EditText) reply.findViewById(R.id.et_content)).setText("同意");
            reply.findViewById(R.id.btn_publish).performClick();
            waitFor("the reply to be sent", 10, reply::isFinishing);
            assertNotice(b.next("74,14", 10), "comment1", other.name, "同意");
            assertNotice(a.next("74,14", 10), "comment1", other.name, "同意");
            // The server keeps the three comments in order, and the reply's destName is comment3.
            synchronized (server().state) {
                List<ServerState.Comment> kept = server().state.news.get(id).comments;
                assertEquals(3, kept.size());
                assertEquals("好看", kept.get(1).content);
                assertEquals("同意", kept.get(2).content);
                assertEquals(other.name, kept.get(2).destName);
            }
        }
    }

    @Test
    public void deletingOwnNewsTakesItFromTheSpaceTheStandInAndTheFollowers() throws Exception {
        ServerState.User me = savedAccount("delete1", "secret1");
        ServerState.User fan = user("delete2", 0xFF808080);
        follow(fan, me);
        try (Peer follower = peer(fan)) {
            FriendCircleActivity circle = circle(open(SMMainActivity.class, launch()));
            circle.findViewById(R.id.btn_news).performClick();
            PublishNewsActivity publish = screen(PublishNewsActivity.class);
            ((EditText) publish.findViewById(R.id.et_content)).setText("删掉我");
            publish.findViewById(R.id.btn_publish).performClick();
            // The follower's "74,15" shows the publish went out; the news id is then polled from
            // the server, which assigns it.
            assertTrue(follower.next("74,15", 10) != null);
            String newsId = waitFor("the news on the stand-in", 10, () -> {
                synchronized (server().state) {
                    return server().state.newsOf(me.name).isEmpty() ? null : server().state.newsOf(me.name).get(0).id;
                }
            });

            UserSpaceActivity space = ownSpace(circle);
            ListView list = (ListView) space.findViewById(R.id.lv_mynews);
            waitFor("the news in the space", 10, () -> list.getAdapter().getCount() == 2);
            // A long click on the news row opens a menu; item 1 is chosen and the confirmation
            // answered with the positive button.
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            UserTest.answer(DialogInterface.BUTTON_POSITIVE);
            waitFor("the news to leave the space", 10, () -> list.getAdapter().getCount() == 1);
            synchronized (server().state) {
                assertTrue(server().state.newsOf(me.name).isEmpty());
            }
            // The deletion notice has the same layout as the publish notice but carries int 2, and
            // it names the deleted id.
            Body.Reader notice = new Body.Reader(follower.next("74,16", 10).getBody());
            notice.str1();
            assertEquals(2, notice.int1());
            assertEquals(me.name, notice.str1());
            assertEquals(newsId, notice.str1());
        }
    }

    @Test
    public void pictureViewerShowsThePositionAndMovesOnASwipe() throws Exception {
        ServerState.User friend = user("viewer2", 0xFF20A040);
        try (Peer a = peer(friend)) {
            publish(a, "两张", picture(0xFFE0C020), picture(0xFF2040E0));
        }
        SMMainActivity main = mainScreen("viewer1", friend);
        waitFor("the news fetched at login", 10, () -> !ConnectionService.isGetNews());
        ListView list = (ListView) circle(main).findViewById(R.id.lv_news);
        GridView pictures = (GridView) row(list, 0).findViewById(R.id.gv_upload_pic);
        // Clicking the first picture opens the viewer, which shows position "1/2".
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        PicShowActivity viewer = screen(PicShowActivity.class);
        assertEquals("1/2", UserTest.text(viewer, R.id.tv_pic_position));
        screenshot(viewer, "picture-viewer");

        View pager = viewer.findViewById(R.id.vpPic);
        // A leftward drag from 80% to 20% of the pager's width, with moves 10 ms apart that share
        // the down time t, must advance the viewer to "2/2".
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float[] xs = { pager.getWidth() * 0.8f, pager.getWidth() * 0.6f, pager.getWidth() * 0.4f, pager.getWidth() * 0.2f };
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, xs[3], y, 0));
        waitFor("the second picture", 10, () -> UserTest.text(viewer, R.id.tv_pic_position).equals("2/2"));
    }

    @Test
    public void chosenBackgroundReachesTheStandInAndShowsInTheCircle() throws Exception {
        ServerState.User me = savedAccount("background1", "secret1");
        FriendCircleActivity circle = circle(open(SMMainActivity.class, launch()));
        ListView list = (ListView) circle.findViewById(R.id.lv_news);
        // Adapter item 0, built fresh, is the circle's header holding the background image;
        // clicking it opens the dialog that fromGallery answers.
        ImageView header = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_head_bg);
        header.performClick();
        fromGallery(circle, 0xFFC02080);
        waitFor("the background's answer", 10, () -> "背景设置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(header, 0xC02080));
        synchronized (server().state) {
            // The server keeps the background as image bytes; decoded, its centre pixel must be
            // close to the chosen colour as UserTest.close judges it, not equal to it.
            Bitmap kept = BitmapFactory.decodeByteArray(me.background, 0, me.background.length);
            assertTrue(close(kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2), 0xC02080));
        }
        screenshot(circle, "circle-background");
    }

    /** NotifyCommentRequest: msgId, owner, news id, comment id, commenter, the one answered, time, type, content */
    static void assertNotice(Packet notice, String from, String to, String content) {
        // Reads are positional, so every field before a checked one must be consumed even when
        // ignored; only the content is read with str4.
        Body.Reader in = new Body.Reader(notice.getBody());
        in.str1();
        in.str1();
        in.str1();
        in.str1();
        assertEquals(from, in.str1());
        assertEquals(to, in.str1());
        in.str1();
        assertEquals(1, in.int1());
        assertEquals(content, in.str4());
    }

    /** The circle's own head: the user's own space. */
    static UserSpaceActivity ownSpace(FriendCircleActivity circle) throws Exception {
        ListView list = (ListView) circle.findViewById(R.id.lv_news);
        // Adapter item 0, built fresh, is the circle's header; clicking its ib_head opens the
        // user's own space.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_head).performClick();
        return screen(UserSpaceActivity.class);
    }

    /** Taps the publish screen's add cell and picks a picture of each colour from the gallery. */
    static void addPictures(PublishNewsActivity publish, GridView grid, int... colors) throws Exception {
        for (int color : colors) {
            // The add cell is taken as the last item, so its index is recomputed after each pick:
            // 0 with no picture yet, 1 after one.
            int add = grid.getAdapter().getCount() - 1;
            grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
            fromGallery(publish, color);
        }
    }

    /**
     * The host's part of choosing a picture: 从相册中选择 in the app's dialog, the gallery gives the
     * picture's file, and each screen of the app's own that follows (crop, filter) runs and hands
     * its result back.
     */
    static void fromGallery(Activity host, int color) throws Exception {
        // Item 1 of the app's latest dialog is the gallery choice, which must start an
        // ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = started();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // nanoTime in the name keeps each picked file distinct within a run.
        File file = new File(app().getCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), picture(color));
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Drains every started screen: intents that isReward accepts are skipped, and each other
        // one is opened through open with PictureService.FilterActivity as the type. Its result is
        // handed back to the host, and the looper is drained so the host's handling ends before
        // the next intent is taken.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
            if (isReward(next)) {
                continue;
            }
            Activity screen = open(PictureService.FilterActivity.class, next);
            shadowOf(host).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void follow(ServerState.User who, ServerState.User whom) throws Exception {
        synchronized (server().state) {
            // Both sides of the follow are set under one hold of the lock, so following and
            // followers never disagree on the server.
            who.following.add(whom.name);
            whom.followers.add(who.name);
        }
    }

    /** The main screen for a saved account that follows the users (as set on the stand-in). */
    SMMainActivity mainScreen(String name, ServerState.User... followed) throws Exception {
        // Follows are set before launch, so the automatic login already sees them.
        ServerState.User me = savedAccount(name, "secret1");
        for (ServerState.User u : followed) {
            follow(me, u);
        }
        return open(SMMainActivity.class, launch());
    }

    /** 趣味 -> 朋友圈 */
    static FriendCircleActivity circle(SMMainActivity main) throws Exception {
        // The main looper is drained after the section click so its entries can take the next
        // click.
        main.findViewById(R.id.btn_funny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_friend_circle).performClick();
        return screen(FriendCircleActivity.class);
    }
}
