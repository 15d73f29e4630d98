/*
 * Drives user jobs from the main screen. detailOf goes through 好友墙 and 找人, enters a PP number and
 * returns the UserDetailActivity that opens, from which the tests follow, report or open the
 * user's space. user() registers users straight into server().state, each with PASSWORD and a
 * one-colour head photo. That lets peer() log any of them in as a second client, and lets shows()
 * tell the photos apart by their middle pixel. started() and screen() turn the next started intent
 * into a running activity, passing over reward dialogs, and answer() presses a button on the
 * latest alert dialog.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.activitys.users.FindFriendActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Users' jobs from the main screen: 好友墙 -> 找人 -> a PP number opens the user's detail, with
 * follow, report and the user's space; the other users act through the stand-in or a Peer.
 */
public class UserTest extends AppTest {
    /**
     * Every user made here shares this digest, the upper-case MD5 form that Peer sends at log-in,
     * so peer(u) works for each of them.
     */
    static final String PASSWORD = new MD5().getMD5ofStrUpperCase("secret1");

    @Test
    public void detailShowsAnotherUsersProfilePhotoAndGifts() throws Exception {
        // Colours passed in carry alpha 0xFF, but shows() compares only the low 24 bits, hence
        // 0x20A040 in the checks below.
        ServerState.User other = user("detail2", 0xFF20A040);
        synchronized (server().state) {
            other.nick = "小绿";
            other.sign = "今天天气不错";
            other.age = 23;
            // The big photo gets its own colour so the full-image check can tell it apart from the
            // head photo.
            other.bigPhoto = picture(0xFFC02020);
            other.bigPhotoUrl = server().state.fileUrl(other.bigPhoto);
        }
        try (Peer giver = peer(user("detail3", 0xFF808080))) {
            // detail3 sends 26,3 with 101, other's name and 2. No client is logged in as other, so
            // the wait is for the server to keep the notice in other.offline before the viewer
            // opens the detail.
            giver.send(new Packet("26,3", 0, new Body().str1("101").str1(other.name).int4(2).toBytes()));
            waitFor("the gift's notice kept for the receiver", 10, () -> {
                synchronized (server().state) {
                    return !other.offline.isEmpty();
                }
            });
        }
        UserDetailActivity detail = detailOf(mainScreen("detail1"), other);
        waitFor("the nick", 10, () -> text(detail, R.id.tv_user_name).equals("小绿"));
        // endsWith leaves room for any text shown before the number.
        assertTrue(text(detail, R.id.tv_pp_num).endsWith(String.valueOf(other.ppNum)));
        assertEquals("今天天气不错", text(detail, R.id.tvSign));
        assertEquals("23", text(detail, R.id.tvAge));
        waitFor("the photo", 10, () -> shows(detail, R.id.iv_head_img, 0x20A040));
        // 0xD02040 is the colour the test expects for the received gift's image in iv_gift1.
        waitFor("the received rose", 10, () -> shows(detail, R.id.iv_gift1, 0xD02040));
        screenshot(detail, "user-detail");

        detail.findViewById(R.id.iv_head_img).performClick();
        waitFor("the big photo", 10, () -> shows(detail, R.id.iv_full_img, 0xC02020));
    }

    @Test
    public void followThenUnfollowTellsTheOtherUser() throws Exception {
        ServerState.User other = user("follow2", 0xFF20A040);
        try (Peer followed = peer(other)) {
            UserDetailActivity detail = detailOf(mainScreen("follow1"), other);
            assertEquals("添加关注", text(detail, R.id.tvFollowText));

            detail.findViewById(R.id.ll_img_friends).performClick();
            // Each click first asks for confirmation; pressing the positive button carries out the
            // follow or the unfollow.
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor("the unfollow button", 10, () -> text(detail, R.id.tvFollowText).equals("取消关注"));
            synchronized (server().state) {
                assertTrue(other.followers.contains("follow1"));
            }
            // The followed user's client gets a 12,3 push naming the follower, and a 12,7 push
            // after the unfollow.
            assertEquals("follow1", new Body.Reader(followed.next("12,3", 10).getBody()).str1());

            detail.findViewById(R.id.ll_img_friends).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor("the follow button", 10, () -> text(detail, R.id.tvFollowText).equals("添加关注"));
            synchronized (server().state) {
                assertTrue(server().state.user("follow1").following.isEmpty());
            }
            assertEquals("follow1", new Body.Reader(followed.next("12,7", 10).getBody()).str1());
        }
    }

    @Test
    public void reportIsKeptAndCancelKeepsNothing() throws Exception {
        ServerState.User other = user("report2", 0xFF20A040);
        UserDetailActivity detail = detailOf(mainScreen("report1"), other);
        detail.findViewById(R.id.ll_img_report).performClick();
        // The first report is cancelled with the negative button, so exactly one report, from the
        // second try, must be on the server.
        answer(DialogInterface.BUTTON_NEGATIVE);
        detail.findViewById(R.id.ll_img_report).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the report's answer", 10, () -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server().state) {
            assertEquals(1, server().state.reports.size());
            assertEquals("report1", server().state.reports.get(0).reporter);
            assertEquals("report2", server().state.reports.get(0).reported);
        }
    }

    @Test
    public void spaceShowsAnotherUsersNewsNewestFirstWithPictures() throws Exception {
        ServerState.User other = user("space2", 0xFF20A040);
        try (Peer owner = peer(other)) {
            // The owner publishes and logs out before the viewer looks, so the space can only come
            // from the server.
            publish(owner, "第一条");
            publish(owner, "第二条", picture(0xFFE0C020), picture(0xFF2040E0));
        }
        UserDetailActivity detail = detailOf(mainScreen("space1"), other);
        detail.findViewById(R.id.ll_space).performClick();
        UserSpaceActivity space = screen(UserSpaceActivity.class);
        ListView list = (ListView) space.findViewById(R.id.lv_mynews);
        // A list with a header counts the header in its adapter too, so two news give a count of
        // 3.
        waitFor("both news", 10, () -> list.getAdapter().getCount() == 3);
        View newest = row(list, 0);
        assertEquals("第二条", text(newest, R.id.tv_content));
        assertEquals("第一条", text(row(list, 1), R.id.tv_content));
        GridView pictures = (GridView) newest.findViewById(R.id.gv_upload_pic);
        assertEquals(2, pictures.getAdapter().getCount());
        // Pictures are expected in upload order, the yellow one first and then the blue one.
        assertTrue(shows((ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_pic), 0xE0C020));
        assertTrue(shows((ImageView) pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iv_pic), 0x2040E0));
        screenshot(space, "user-space");
    }

    /** The user publishes a text news with the pictures (74,1, then 74,2 for each); its id. */
    static String publish(Peer peer, String text, byte[]... pictures) throws Exception {
        // The 74,1 answer starts with a result byte, which must be 1, followed by the new news id
        // as str1. Each 74,2 picture upload names that id.
        Body.Reader answer = new Body.Reader(peer.request("74,1", new Body().int1(1).str4(text).toBytes()).getBody());
        assertEquals(1, answer.int1());
        String id = answer.str1();
        for (byte[] picture : pictures) {
            peer.request("74,2", new Body().str1(id).bytes4(picture).toBytes());
        }
        return id;
    }

    /** A Peer logged in as the user. */
    static Peer peer(ServerState.User u) throws Exception {
        return new Peer(server(), u.name, PASSWORD);
    }

    /** The view the list's adapter makes for its item (the header left out). */
    static View row(ListView list, int item) {
        // Header views come before items in the adapter, so item 0 of a list with one header is at
        // position 1.
        return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
    }

    /** A user of the stand-in with a head photo of the colour, as registration leaves it. */
    static ServerState.User user(String name, int color) throws Exception {
        // Registration and the photo fields are set in one locked block, so server threads never
        // see a half-made user.
        synchronized (server().state) {
            ServerState.User u = server().state.register(name, PASSWORD);
            u.nick = name;
            // The head photo and the big photo start as the same picture; tests that need to tell
            // them apart give bigPhoto its own picture.
            u.photo = u.bigPhoto = picture(color);
            u.photoUrl = u.bigPhotoUrl = server().state.fileUrl(u.photo);
            return u;
        }
    }

    /** 好友墙 -> 找人 -> the user's PP number: the detail screen the app opens. */
    static UserDetailActivity detailOf(SMMainActivity main, ServerState.User u) throws Exception {
        main.findViewById(R.id.btn_friend).performClick();
        // Idling runs the friend tab's posted work, so btn_title_right belongs to that tab when it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_title_right).performClick();
        FindFriendActivity find = screen(FindFriendActivity.class);
        ((EditText) find.findViewById(R.id.et_pp)).setText(String.valueOf(u.ppNum));
        find.findViewById(R.id.btn_find).performClick();
        return screen(UserDetailActivity.class);
    }

    /** The next screen the app starts, passing over a task's reward dialog that it shows meanwhile. */
    static Intent started() throws Exception {
        return waitFor("a screen to start", 30, () -> {
            // Drains the started intents in order and drops reward-dialog intents for good.
            // Returning null while none is left keeps the wait going, for up to 30 s.
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
                if (!isReward(next)) {
                    return next;
                }
            }
            return null;
        });
    }

    static boolean isReward(Intent screen) {
        // An intent without a component is never counted as a reward.
        return screen.getComponent() != null && screen.getComponent().getClassName().equals(MissionDialogActivity.class.getName());
    }

    static <T extends Activity> T screen(Class<T> type) throws Exception {
        return open(type, started());
    }

    /** Whether the image view shows a picture of about the colour (at its middle). */
    static boolean shows(Activity a, int id, int rgb) {
        return shows((ImageView) a.findViewById(id), rgb);
    }

    static boolean shows(ImageView v, int rgb) {
        Drawable d = v.getDrawable();
        // Returns false while the drawable is missing or is not a bitmap, for example before an
        // image has loaded, so polled waits keep going.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the middle pixel, at half the width and half the height, is compared.
        return close(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), rgb);
    }

    /** Whether the pixel is about the colour (JPEG keeps colours only about). */
    static boolean close(int pixel, int rgb) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is never compared. Each channel may
        // differ by up to 24. For example, 0xFF22A13E against 0x20A040 differs by 2, 1 and 2, so
        // it counts as close.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }

    /** Presses the button of the dialog the app shows last. */
    static void answer(int button) {
        // A dialog must have been shown before this is called. The tests pass
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE to getButton.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }
}
