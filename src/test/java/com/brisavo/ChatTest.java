/*
 * Drives the chat screens under Robolectric against the test server, each other user being a Peer
 * client whose packets reach the app and whose received packets the tests decode with Body.Reader.
 * A test opens a screen, acts through its views, then waits with waitFor until the screen or a
 * peer shows the result. Bodies are read field by field in the order they were written. For 16,1
 * that is the sender's name (str1), the content (bytes4) and the message id (str1), and 16,2
 * starts with the same two fields. Each test uses its own user names, which keeps their accounts
 * and stored chats apart.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.server.Body;
import com.brisavo.server.Packet;
import com.brisavo.server.Peer;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.model.ChatingVO;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.SMMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The chat jobs against the stand-in server, the other users being second clients (Peer): text
 * with expressions, receiving on the chat screen and elsewhere, pictures, the chat list, offline
 * messages and read receipts. Voice is in VoiceTest.
 */
public class ChatTest extends ChatJobTest {
    @Test
    public void textWithExpressionsReachesTheOtherUserExactly() throws Exception {
        Peer friend = peer("txfriend", "Tex");
        ChatMainActivity chat = chatScreen("txme", "txfriend");
        EditText input = chat.findViewById(R.id.et_input);
        // The spaces are replaced by the next setText, so nothing of them can leak into the
        // message checked below.
        input.setText("   ");
        chat.findViewById(R.id.btn_chat_footer_send).performClick();

        input.setText("你好");
        // Opening the smiley panel builds the face pages, and idling the main looper lets the
        // ViewPager lay out page 0, so getChildAt(0) is that page's GridView.
        chat.findViewById(R.id.btn_chat_footer_smiley).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
        // Face position 2 inserts the text FaceXml.expressionImgNames[2] after 你好, as the expected
        // string shows, and append then adds ! after it.
        faces.performItemClick(null, 2, 2);
        input.append("!");
        chat.findViewById(R.id.btn_chat_footer_send).performClick();

        // the first text the friend gets is this one: the blank one sent nothing
        Body.Reader in = new Body.Reader(received(friend, "16,1").getBody());
        assertEquals("txme", in.str1());
        // The content is compared as UTF-8 text, so the face travels as its name inside the
        // message and not as a separate field.
        assertEquals("你好" + FaceXml.expressionImgNames[2] + "!", new String(in.bytes4(), StandardCharsets.UTF_8));
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The status view reaching 已发送 is awaited before the content is read, so the last row is
        // known to be the sent one.
        waitFor("the sent row", 10, () -> "已发送".equals(shownText(lastRow(lv), R.id.iv_msg_state)));
        assertEquals("你好" + FaceXml.expressionImgNames[2] + "!", shownText(lastRow(lv), R.id.tv_chatcontent));
    }

    @Test
    public void aFaceAfterVoiceModeAndBackGoesIntoTheClearedField() throws Exception {
        peer("vkfriend", "Vic");
        ChatMainActivity chat = chatScreen("vkme", "vkfriend");
        EditText input = chat.findViewById(R.id.et_input);
        input.setText("hello");
        // The cursor is put at 2, mid-word. Had the field kept its text, the face would land
        // between he and llo, so the exact match below shows the field was emptied.
        input.setSelection(2);
        input.performClick();
        // btn_arrowup followed by btn_key_board takes the footer away from the keyboard and back,
        // the round trip the test is about.
        chat.findViewById(R.id.btn_arrowup).performClick();
        chat.findViewById(R.id.btn_key_board).performClick();
        chat.findViewById(R.id.btn_chat_footer_smiley).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
        faces.performItemClick(null, 2, 2);
        assertEquals(FaceXml.expressionImgNames[2], input.getText().toString());
    }

    @Test
    public void aTextReceivedOnTheOpenChatIsShownAndReadReceiptGoesBack() throws Exception {
        Peer friend = peer("ocfriend", "Oscar");
        ChatMainActivity chat = chatScreen("ocme", "ocfriend");
        // send returns the id of the friend's message, which is later matched against the id in
        // the receipt.
        String msgId = send(friend, "16,1", "ocme", "早上好[微笑]".getBytes(StandardCharsets.UTF_8));

        ListView lv = chat.findViewById(R.id.lv_chat);
        // The lambda yields null until the adapter holds exactly one row, so waitFor keeps polling
        // until the received text is listed.
        View row = waitFor("the received row", 10, () -> lv.getAdapter().getCount() == 1 ? lastRow(lv) : null);
        assertEquals("早上好[微笑]", shownText(row, R.id.tv_chatcontent));
        // rows hold no placeholder nick
        assertEquals("", shownText(row, R.id.tv_username));
        // With this chat open, the app answers the text with a 16,229 carrying the same id. This
        // is the packet that moves a sender's row to 已阅读 in
        // theSendersRowGoesFromSentToArrivedToRead.
        assertEquals(msgId, receiptFor(received(friend, "16,229")));
    }

    @Test
    public void elsewhereTheCountsGoUpAndInTheBackgroundATappedNotificationOpensTheChatList() throws Exception {
        Peer friend = peer("elfriend", "Elsa");
        savedAccount("elme", "secret1");
        ActivityController<SMMainActivity> main = Robolectric.buildActivity(SMMainActivity.class, launch()).setup();
        SMMainActivity screen = main.get();
        send(friend, "16,1", "elme", "在吗".getBytes(StandardCharsets.UTF_8));
        // With no chat open, the message only counts as unread, and the menu badge shows 1.
        waitFor("the menu badge", 10, () -> badge(screen).equals("1"));

        screen.findViewById(R.id.btn_message).performClick();
        send(friend, "16,1", "elme", "在吗?".getBytes(StandardCharsets.UTF_8));
        waitFor("the chat list's count", 10, () -> "2".equals(chatCount(screen, "Elsa")));
        waitFor("the menu badge", 10, () -> badge(screen).equals("2"));

        // Pausing and stopping the main activity puts the app in the background, where the third
        // text becomes a notification.
        main.pause().stop();
        send(friend, "16,1", "elme", "晚安".getBytes(StandardCharsets.UTF_8));
        ShadowNotificationManager notices = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The chat notice is looked up under id -10000 and the follow notice under -555555, so the
        // later one does not replace the first.
        Notification chatNotice = waitFor("the chat notification", 10, () -> notices.getNotification(-10000));
        assertEquals("Elsa", chatNotice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("晚安", chatNotice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a follow notice posted later leaves the chat notification's screen as it was
        friend.request("12,2", new Body().str1("elme").toBytes());
        waitFor("the follow notification", 10, () -> notices.getNotification(-555555));

        // The notice's saved intent is replayed through AlphaActivity. The SMMainActivity it leads
        // to must show ChatListFragment in slidingmenumain and count all three unread texts.
        open(AlphaActivity.class, shadowOf(chatNotice.contentIntent).getSavedIntent());
        SMMainActivity reopened = next(SMMainActivity.class);
        assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.slidingmenumain) instanceof ChatListFragment);
        waitFor("the chat list's count", 10, () -> "3".equals(chatCount(reopened, "Elsa")));
    }

    @Test
    public void theChatListShowsEachConversationsCountOpeningOneClearsItAndDeletingOneDropsIt() throws Exception {
        Peer ann = peer("clann", "Ann");
        Peer bob = peer("clbob", "Bob");
        savedAccount("clme", "secret1");
        ActivityController<SMMainActivity> main = Robolectric.buildActivity(SMMainActivity.class, launch()).setup();
        SMMainActivity screen = main.get();
        screen.findViewById(R.id.btn_message).performClick();
        send(ann, "16,1", "clme", "一".getBytes(StandardCharsets.UTF_8));
        send(ann, "16,1", "clme", "二".getBytes(StandardCharsets.UTF_8));
        send(bob, "16,1", "clme", "三".getBytes(StandardCharsets.UTF_8));
        // Counts are per conversation, giving 2 for Ann and 1 for Bob, and the badge sums them to
        // 3.
        waitFor("both conversations", 10, () -> "2".equals(chatCount(screen, "Ann")) && "1".equals(chatCount(screen, "Bob")));
        waitFor("the menu badge", 10, () -> badge(screen).equals("3"));

        ListView lv = screen.findViewById(R.id.lv_chat_list);
        int annRow = row(lv, "Ann");
        // performItemClick needs a row view, so the adapter builds one at Ann's position as found
        // by name.
        lv.performItemClick(lv.getAdapter().getView(annRow, null, lv), annRow, annRow);
        main.pause();
        // The chat screen is built from the intent that the tap started, while the main screen
        // sits paused behind it.
        ActivityController<ChatMainActivity> chat = Robolectric.buildActivity(ChatMainActivity.class, nextStarted(10)).setup();
        // Opening Ann's chat sends one 16,229 per message, which leaves only Bob's text unread.
        received(ann, "16,229");
        received(ann, "16,229");
        waitFor("Ann's messages read", 10, () -> ChatingVO.getAllUnreadCount("clme") == 1);
        chat.pause().stop().destroy();
        main.resume();
        // Ann's row stays in the list with no count shown, which chatCount reports as null.
        waitFor("Ann's count cleared", 10, () -> row(lv, "Ann") >= 0 && chatCount(screen, "Ann") == null);
        assertEquals("1", chatCount(screen, "Bob"));
        waitFor("the menu badge", 10, () -> badge(screen).equals("1"));

        // 删除聊天 -> 确定 on Bob's row drops the row and its count from the menu badge
        int bobRow = row(lv, "Bob");
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(bobRow, null, lv), bobRow, bobRow);
        // The positive button confirms the delete, and idling the looper lets the list refresh
        // before Bob's row is looked up again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, row(lv, "Bob"));
        // With nothing unread, the badge is empty text rather than 0.
        assertEquals("", badge(screen));
    }

    @Test
    public void offlineMessagesArriveAfterLoginAndTheirSendersGetArrivalReceipts() throws Exception {
        Peer ann = peer("ofann", "Ann");
        Peer bob = peer("ofbob", "Bob");
        savedAccount("ofme", "secret1");
        // Both texts are sent before the app starts, so they reach ofme only when launching the
        // main screen logs in with the saved account.
        String fromAnn = send(ann, "16,1", "ofme", "你在线吗".getBytes(StandardCharsets.UTF_8));
        String fromBob = send(bob, "16,1", "ofme", "回来了吗".getBytes(StandardCharsets.UTF_8));

        SMMainActivity screen = open(SMMainActivity.class, launch());
        // Each sender gets its own 16,230 with the id of the message it sent.
        assertEquals(fromAnn, receiptFor(received(ann, "16,230")));
        assertEquals(fromBob, receiptFor(received(bob, "16,230")));
        waitFor("the menu badge", 10, () -> badge(screen).equals("2"));
    }

    @Test
    public void theSendersRowGoesFromSentToArrivedToRead() throws Exception {
        Peer friend = peer("rrfriend", "Rita");
        ChatMainActivity chat = chatScreen("rrme", "rrfriend");
        ((EditText) chat.findViewById(R.id.et_input)).setText("收到请回复");
        chat.findViewById(R.id.btn_chat_footer_send).performClick();
        Body.Reader in = new Body.Reader(received(friend, "16,1").getBody());
        // The name and content are skipped to reach the message id, the third field.
        in.str1();
        in.bytes4();
        String msgId = in.str1();

        ListView lv = chat.findViewById(R.id.lv_chat);
        waitFor("已发送", 10, () -> "已发送".equals(shownText(lastRow(lv), R.id.iv_msg_state)));
        // Status packets for that id are pushed one at a time, each awaited before the next:
        // 16,228 gives 已送达 and 16,229 gives 已阅读.
        friend.send(new Packet("16,228", 900, new Body().str1(msgId).toBytes()));
        waitFor("已送达", 10, () -> "已送达".equals(shownText(lastRow(lv), R.id.iv_msg_state)));
        friend.send(new Packet("16,229", 901, new Body().str1(msgId).toBytes()));
        waitFor("已阅读", 10, () -> "已阅读".equals(shownText(lastRow(lv), R.id.iv_msg_state)));
    }

    @Test
    public void aGalleryPictureReachesTheOtherUserAndAReceivedOneOpensInTheViewer() throws Exception {
        Peer friend = peer("pcfriend", "Pia");
        ChatMainActivity chat = chatScreen("pcme", "pcfriend");
        File gallery = new File(app().getFilesDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(gallery)) {
            // A green picture in app storage serves as the gallery file picked below.
            out.write(picture(0xFF00AA00));
        }
        chat.findViewById(R.id.btn_chat_footer_camera).performClick();
        // Item 1 of the camera dialog leads to an ACTION_PICK request, answered with the file's
        // Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        Intent filterIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        // After the pick, the app starts the filter for a result. Creating it is enough for it to
        // set a result, which is handed back to the chat as if it had finished.
        Activity filter = Robolectric.buildActivity(PictureService.FilterActivity.class, filterIntent).create().get();
        shadowOf(chat).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        Body.Reader in = new Body.Reader(received(friend, "16,2").getBody());
        assertEquals("pcme", in.str1());
        byte[] sent = in.bytes4();
        // The sent bytes decode to the chosen colour after the filter step.
        assertColor(0xFF00AA00, BitmapFactory.decodeByteArray(sent, 0, sent.length));

        send(friend, "16,2", "pcme", picture(0xFFCC2222));
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The received picture is the first row whose message has getMsgDirect() equal to 1. The
        // scan returns null until one appears.
        int row = waitFor("the received picture", 10, () -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((ChatingVO.Message) lv.getAdapter().getItem(i)).getMsgDirect() == 1) {
                    return i;
                }
            }
            return null;
        });
        // This drains everything started so far, so next(PicShowActivity.class) sees only what the
        // photo tap starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv_chat_photo).performClick();
        PicShowActivity viewer = next(PicShowActivity.class);
        List<String> pictures = (List<String>) viewer.getIntent().getSerializableExtra(PicShowActivity.EXTRA_PIC_LIST);
        int shown = viewer.getIntent().getIntExtra(PicShowActivity.EXTRA_PIC_INDEX, -1);
        // The conversation holds two pictures, the sent one and the received one, so the label
        // reads the shown index plus one over 2.
        assertEquals((shown + 1) + "/2", ((TextView) viewer.findViewById(R.id.tv_pic_position)).getText().toString());
        assertColor(0xFFCC2222, BitmapFactory.decodeFile(pictures.get(shown)));
    }
}
