/*
 * Binds a list of chat messages to ListView rows, inflating a left-hand layout for messages with
 * direction 1 and a right-hand layout otherwise, and filling each row by message type: text (types
 * 1 and 5), picture, voice, gift, or one of three finger-guessing game records. getItemViewType
 * and getViewTypeCount keep recycled rows matched to the layout they were inflated with, while
 * getView rebinds visibility, content and click listeners on every call because a recycled row
 * still carries the previous message's state. The static isPlaying and curAudio fields record
 * which voice clip is playing across all rows and adapter instances; play and pause clicks update
 * them and getView reads them to pick the icon. setStatus draws the small status label from the
 * send state, the telepathy record or the game record in FGDB, and the click handlers open
 * activities or dialogs or call back into the owning ChatMainActivity to resend.
 */
package com.cybelix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.telepathy.TelepathyActivity;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.activitys.users.GiftGridActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.ChatingVO.Message;
import com.cybelix.model.GiftVO;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.net.messages.SendReadedRequest;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    /**
     * Shared by reference with the caller, so messages added to that list show up here once the
     * ListView is told the data changed.
     */
    private List<Message> list;

    /**
     * The owning chat screen; it inflates layouts, shows dialogs, starts activities, and receives
     * the sendText, sendAudio and sendPicture calls made when a failed message is resent.
     */
    private ChatMainActivity context;

    /**
     * Static, so it is shared by every adapter instance; the play click only starts a clip while
     * this is false, which allows at most one clip to start until pause clears it.
     */
    public static boolean isPlaying = false;

    /**
     * Holds the message content (the audio URI) of the clip being played; getView compares it with
     * each voice message to decide whether the row shows the pause icon.
     */
    public static String curAudio;

    /**
     * Resets both shared fields so that no row shows the pause icon after the next rebind and the
     * next play click is accepted.
     */
    public static void clearAudioPlayingStatus() {
        curAudio = null;
        isPlaying = false;
    }

    /**
     * Sets both shared fields together so that isPlaying and curAudio always describe the same
     * clip.
     */
    public static void setStartPlayingStatus(String audioUri) {
        isPlaying = true;
        curAudio = audioUri;
    }


    public class AudioPlaying {
        private String audio;

        private boolean isPlaying;

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean isPlaying) {
            this.isPlaying = isPlaying;
        }
    }

    /**
     * Keeps the list reference rather than a copy and builds the inflater from the activity so
     * inflated rows use its theme.
     */
    public ChatMsgViewAdapter(ChatMainActivity context, List<Message> coll) {
        this.context = context;
        list = coll;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position serves as the id, so ids move when messages are inserted above a row.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Direction 1 maps to IMVT_COM_MSG (0) and every other direction, including unknown values, to
     * IMVT_TO_MSG (1); for example direction 2 gives 1. This must agree with the layout choice in
     * getView or a recycled row of the wrong side would be handed back.
     */
    public int getItemViewType(int position) {
        int type = IMsgViewType.IMVT_TO_MSG;
        Message entity = list.get(position);
        int msgDirect = entity.getMsgDirect();

        switch (msgDirect) {
            case 1:
                type = IMsgViewType.IMVT_COM_MSG;
                break;

            case 2:
                type = IMsgViewType.IMVT_TO_MSG;
                break;

            default:
                break;
        }
        return type;
    }

    /**
     * Two types, matching the two constants below, so the ListView keeps separate recycle pools
     * for left and right rows.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Values double as the view-type indices returned by getItemViewType, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Builds or reuses a row, then resets every type-specific section because the reused row may
     * have shown a different message type; listeners are re-created on each call so they capture
     * this call's message and position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = list.get(position);

        // One long-click listener per bind, shared by whichever views the chosen type makes
        // long-clickable.
        LongListener ll = new LongListener(message);

        boolean isComMsg = false;

        // Direction 1 selects the left-hand incoming layout; any other value falls to the
        // right-hand layout, in step with getItemViewType.
        int msgDirect = message.getMsgDirect();

        switch (msgDirect) {
            case 1:
                isComMsg = true;
                break;

            case 2:
                isComMsg = false;
                break;
            default:
                break;
        }
        ViewHolder viewHolder = null;

        // Only a fresh row is inflated and searched with findViewById; recycled rows reuse the
        // lookups stored in their tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            if (isComMsg) {
                // Inflated without a parent, so no parent layout params are applied and the row is
                // not attached here; the ListView attaches the returned view.
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }

            viewHolder.llGift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            viewHolder.rlChat = (RelativeLayout) convertView.findViewById(R.id.rl_chat);
            viewHolder.tvVoiceSeconds = (TextView) convertView.findViewById(R.id.tv_voice_seconds);
            // Both row layouts must provide tv_voice_seconds, since it is used at once; non-voice
            // branches hide it again on rebind.
            viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
            viewHolder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
            viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.ll_chat_content);
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.ivPhoto = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_voice_play);
            viewHolder.ivPause = (ImageView) convertView.findViewById(R.id.iv_voice_pause);
            viewHolder.ivChatPhoto = (RecyclingImageView) convertView.findViewById(R.id.iv_chat_photo);
            viewHolder.iv_msg_state = (TextView) convertView.findViewById(R.id.iv_msg_state);

            viewHolder.ivGift = (RecyclingImageView) convertView.findViewById(R.id.iv_gift);
            viewHolder.tvToWho = (TextView) convertView.findViewById(R.id.tv_to_who);
            viewHolder.tvGiftInfo = (TextView) convertView.findViewById(R.id.tv_gift_info);


            // Records which layout was inflated; later binds trust this flag rather than the
            // message direction to choose whose avatar to show.
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserVO user;
        // Incoming rows show the chat partner's avatar and outgoing rows the user's own; the
        // UserVO built here also supplies the name used by the avatar click.
        if (viewHolder.isComMsg) {
            user = new UserVO(true, message.getChatName());
        } else {
            user = new UserVO(true, message.getMyName());
        }

        final ViewHolder holder = viewHolder;

        // Each case shows its own section and hides the others, so a reused row never keeps
        // content from a previous type; unknown types change nothing but the time, avatar and
        // status.
        switch (message.getMsgType()) {
            case 1:
            case 5:
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.llGift.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                String msg = message.getMessage();

                // Matches a '[' followed by one or more characters other than ']' and then ']'; in
                // "hi [abc] ok" it matches "[abc]". The text and pattern are handed to
                // ExpressionUtil and the returned SpannableString is shown.
                String zhengze = "\\[[^\\]]+\\]";

                SpannableString spannableString = ExpressionUtil.getExpressionString(context, msg, zhengze);

                viewHolder.tvContent.setText(spannableString);
                viewHolder.tvContent.setOnLongClickListener(ll);
                // Set for both text types but acts only for type 5: telepathy status 1 opens the
                // telepathy screen, 2 shows a toast, 3 opens the profile named by getMrRight, and
                // a missing record or other status does nothing.
                viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (message.getMsgType()) {
                            case 5:
                                TelepathyVO vo =  TelepathyVO.getVO(message.getMsgId());
                                if (vo != null) {
                                    switch (vo.getStatus()) {
                                        case 1:
                                            Intent intent = new Intent(context, TelepathyActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("com.cybelix.telepathy.msgId", message.getMsgId());
                                            context.startActivity(intent);
                                            break;
                                        case 2:
                                            Toast.makeText(context, "感应失败，不能再次进入", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 3:
                                            Intent intent2 = new Intent(context, UserDetailActivity.class);
                                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent2.putExtra("com.brisavo.name", vo.getMrRight());
                                            context.startActivity(intent2);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                break;

            case 2:
                viewHolder.ivChatPhoto.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.llGift.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                // The message body is the picture URI; the bitmap is scaled to 200 by 200 for the
                // thumbnail.
                Bitmap pic = PictureService.resizePic(PictureService.getPicByUri(message.getMessage()), 200, 200);

                if (pic != null) {
                    viewHolder.ivChatPhoto.setImageBitmap(pic);
                } else {
                    // Clearing the drawable stops a recycled row from showing the previous
                    // message's picture when this one cannot be loaded.
                    viewHolder.ivChatPhoto.setImageDrawable(null);
                }
                viewHolder.ivChatPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collects every picture message in list order and notes where this row
                        // falls among them. Example: pictures at positions 1 and 3, clicking
                        // position 3 gives picList [pos1, pos3] and curIndex 1.
                        List<String> picList = new ArrayList<String>();
                        Message msg;
                        int curIndex = 0;
                        for (int i = 0; i < list.size(); i++) {
                            msg = list.get(i);
                            if (msg.getMsgType() == 2) {
                                picList.add(msg.getMessage());

                                if (i == position) {
                                    curIndex = picList.size() - 1;
                                }
                            }
                        }
                        // curIndex stays 0 if this row is not found, which still points into a
                        // non-empty list.
                        if (picList.size() > 0 && curIndex < picList.size()) {
                            Intent intent = new Intent(context, PicShowActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // picList is an ArrayList, which implements Serializable, so the cast
                            // lets it travel as an intent extra.
                            intent.putExtra("com.pp.picList", (Serializable) picList);
                            intent.putExtra("com.pp.picIndex", curIndex);
                            intent.putExtra("com.pp.isEdit", false);
                            context.startActivity(intent);
                        }
                    }

                });

                viewHolder.ivChatPhoto.setOnLongClickListener(ll);


                break;

            case 3:
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.VISIBLE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.llGift.setVisibility(View.GONE);

                // A reused row shows pause only when its clip is the one recorded as playing,
                // keeping icons right after scrolling.
                if (curAudio != null && curAudio.equals(message.getMessage())) {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                    viewHolder.ivPause.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                    viewHolder.ivPause.setVisibility(View.GONE);
                }

                viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks while another clip is playing are ignored; the user must press
                        // pause first, which clears isPlaying.
                        if (!isPlaying) {
                            setStartPlayingStatus(message.getMessage());
                            AudioService.getInstance().startPlay(message.getMessage(), ChatMainActivity.activityHandler);
                            holder.ivPlay.setVisibility(View.GONE);
                            holder.ivPause.setVisibility(View.VISIBLE);

                            // Only an incoming message in status 11 triggers the receipt, so a
                            // clip's receipt is sent once; after the update below the status is 12
                            // and the check fails on later plays.
                            if (message.getMsgDirect() == 1 && message.getMsgStatus() == 11) {
                                // 通知发送者语音已经播放
                                new Thread() {
                                    @Override
                                    public void run() {
                                        ConnectionService.sendNoLogicNoResponseMessage(new SendReadedRequest(message.getMsgId()));
                                    }
                                }.start();

                                // The stored record and the in-memory message are both set to 12,
                                // so the status label stays hidden after the list rebinds.
                                ChatingVO.updateMsgStatus(message.getMsgId(), 12);
                                message.setMsgStatus(12);

                                holder.iv_msg_state.setVisibility(View.GONE);

                            }
                        }
                    }

                });

                // Stops playback and clears the shared state regardless of which row's clip was
                // playing.
                viewHolder.ivPause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AudioService.getInstance().stopPlay();
                        clearAudioPlayingStatus();
                        holder.ivPlay.setVisibility(View.VISIBLE);
                        holder.ivPause.setVisibility(View.GONE);
                    }

                });

                // Duration is read for every voice bind and shown with a trailing '' mark, e.g. 7
                // becomes 7''.
                int sec = AudioService.getInstance().getSeconds(message.getMessage());
                viewHolder.tvVoiceSeconds.setVisibility(View.VISIBLE);
                viewHolder.tvVoiceSeconds.setText(sec + "''");

                // The bubble widens with duration: 10 seconds gives 10 * 3 + 80 = 110. The width
                // is set on existing layout params without requesting a layout.
                viewHolder.rlVoice.getLayoutParams().width = sec * 3 + 80;

                // Voice rows have no selectable text, so the long-click offers only resend and
                // does nothing unless the message failed.
                viewHolder.ivPlay.setOnLongClickListener(ll);
                viewHolder.ivPause.setOnLongClickListener(ll);

                break;

            case 4:
                viewHolder.llGift.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                // The message body is parsed into sender, recipient, gift id and count; the gift
                // row reuses llGift, ivGift, tvToWho and tvGiftInfo.
                final GiftNotify gn = new GiftNotify(message.getMessage());

                GiftVO gift = GiftVO.getGiftById(gn.getGiftId());
                UserVO toUser = new UserVO(true, gn.getToName());
                UserVO srcUser = new UserVO(true, gn.getSrcName());
                int count = gn.getGiftCount();


                // Shows the sender's and recipient's nicknames and then the gift name with its
                // count, e.g. "rose × 3".
                String toWho = String.format("%s 赠送 %s", srcUser.getUserInfo().getNick(), toUser.getUserInfo().getNick());
                String info = String.format("%s × %d", gift.getGname(), count);
                // The gift object loads its picture into the recycled image view itself.
                gift.getAndSetGiftPic(viewHolder.ivGift);

                viewHolder.tvToWho.setText(toWho);
                viewHolder.tvGiftInfo.setText(info);

                // Opens the gift action menu built in giftDo for this notification and message.
                viewHolder.llGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        giftDo(gn, message);
                    }
                });

                break;

            case 6:
                viewHolder.llGift.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                // The body carries binary game data stored one byte per character; ISO-8859-1 maps
                // characters 0 to 255 back to the same byte values, so getBytes recovers the
                // original bytes for the reader.
                final FingerGuessingVO.ToChallenger tc = FingerGuessingVO.getInstance().readToChallenger(message.getMessage().getBytes(Charset.forName("ISO-8859-1")), message.getMsgId());
                String stakeResult = "";
                String resultNotice = tc.getNotice();
                // Status 1 and 2 show a coin gain, status 3 a coin loss, both with experience
                // gained; any other status leaves the stake text empty.
                switch (tc.getStatus()) {
                    case 1:
                    case 2:
                        stakeResult = String.format("金币：+%d\n经验：+%d", tc.getGetStakes(), tc.getGetExp());
                        break;
                    case 3:
                        stakeResult = String.format("金币：-%d\n经验：+%d", tc.getGetStakes(), tc.getGetExp());
                        break;
                    default:
                        break;
                }

                // 设置头像
                Bitmap playerHead = (new UserVO(true, tc.getName())).getUserInfo().getRoundCornerPhoto();
                // Null clears the image so a recycled row does not keep another player's avatar.
                if (playerHead != null) {
                    viewHolder.ivGift.setImageBitmap(playerHead);
                } else {
                    viewHolder.ivGift.setImageDrawable(null);
                }

                viewHolder.tvToWho.setText(resultNotice);
                viewHolder.tvGiftInfo.setText(stakeResult);

                // Tapping the record replays the game animation once FGDB marks it finished; see
                // doToChallenger.
                viewHolder.llGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doToChallenger(tc, message);
                    }
                });

                break;
            case 7:
                viewHolder.llGift.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                // Same byte recovery as the type 6 record, here read as a timeout record carrying
                // a name, notice and stake.
                final FingerGuessingVO.ToChallengerTimeout tct = FingerGuessingVO.getInstance().readToChallengerTimeout(message.getMessage().getBytes(Charset.forName("ISO-8859-1")), message.getMsgId());

                String challengerTimeout = tct.getNotice();
                // Only the stake is shown, without a sign, since no result is recorded for a
                // timeout.
                String stakeTimeout = String.format("金币：%d", tct.getStakes());

                // 设置头像
                Bitmap playerHeadTimeout = (new UserVO(true, tct.getName())).getUserInfo().getRoundCornerPhoto();
                if (playerHeadTimeout != null) {
                    viewHolder.ivGift.setImageBitmap(playerHeadTimeout);
                } else {
                    viewHolder.ivGift.setImageDrawable(null);
                }

                viewHolder.tvToWho.setText(challengerTimeout);
                viewHolder.tvGiftInfo.setText(stakeTimeout);

                viewHolder.llGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doToChallengerTimeout(tct, message);
                    }
                });

                break;
            case 8:
                viewHolder.llGift.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.rlVoice.setVisibility(View.GONE);
                viewHolder.ivChatPhoto.setVisibility(View.GONE);
                viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

                // Read as a challenge sent to this player; the row shows the challenger's avatar,
                // notice and stake.
                final FingerGuessingVO.ToPlayer tp =  FingerGuessingVO.getInstance().readToPlayer(message.getMessage().getBytes(Charset.forName("ISO-8859-1")), message.getMsgId());

                String challenger = tp.getNotice();
                String stake = String.format("金币：%d", tp.getStakes());

                // 设置头像
                Bitmap challengerHeader = (new UserVO(true, tp.getName())).getUserInfo().getRoundCornerPhoto();
                if (challengerHeader != null) {
                    viewHolder.ivGift.setImageBitmap(challengerHeader);
                } else {
                    viewHolder.ivGift.setImageDrawable(null);
                }

                viewHolder.tvToWho.setText(challenger);
                viewHolder.tvGiftInfo.setText(stake);

                viewHolder.llGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doToPlayer(tp, message);
                    }
                });

                break;

            default:
                break;
        }

        // Time, avatar and status are bound for every type after the switch, including unknown
        // ones.
        viewHolder.tvSendTime.setText(message.getMsgTime());

        // The round-corner photo of the user chosen from isComMsg; null clears the view for the
        // same recycling reason as above.
        Bitmap photo = user.getUserInfo().getRoundCornerPhoto();

        if (photo != null) {
            viewHolder.ivPhoto.setImageBitmap(photo);
        } else {
            viewHolder.ivPhoto.setImageDrawable(null);
        }

        // Captured for the avatar click, which compares it with the logged-in name.
        final String cname = user.getName();

        viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's own avatar opens the personal settings screen; anyone else's opens
                // their profile by name.
                if (cname.equals(ConnectionService.myInfo().getName())) {
                    Intent intent = new Intent(context, PersonalInfoActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, UserDetailActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("com.brisavo.name", cname);
                    context.startActivity(intent);
                }
            }
        });

        // Passes the computed direction rather than the holder's flag; both agree because rows are
        // recycled within their view type.
        setStatus(message.getMsgStatus(), isComMsg, message.getMsgType(), viewHolder.iv_msg_state, message.getMsgId(), message);

        return convertView;
    }

    /**
     * Shows the label first and hides it in any branch with nothing to say. Incoming rows label
     * unread voice, telepathy state and game state; outgoing rows label the send state 1 to 6
     * (e.g. 5 is failed, which is also what enables resend on long click).
     */
    private void setStatus(int status, boolean isComing, int msgType, TextView iv, String msgId, Message message) {
        iv.setVisibility(View.VISIBLE);
        if (isComing) {
            // Only an incoming voice clip still in status 11 is marked; playing it moves it to 12
            // and this branch no longer matches.
            if (msgType == 3 && status == 11) {
                iv.setBackgroundResource(R.drawable.bg_message_status_readed);
                iv.setText("未读");
            } else if (msgType == 5) {
                TelepathyVO vo = TelepathyVO.getVO(msgId);
                if (vo == null) {
                    iv.setVisibility(View.GONE);
                } else {
                    switch (vo.getStatus()) {
                        case 1:
                            iv.setBackgroundResource(R.drawable.bg_message_status_sended);
                            iv.setText("点击进入");
                            break;
                        case 2:
                            iv.setBackgroundResource(R.drawable.bg_message_status_failed);
                            iv.setText("感应失败");
                            break;
                        case 3:
                            iv.setBackgroundResource(R.drawable.bg_message_status_readed);
                            iv.setText("感应成功");
                            break;

                        default:
                            iv.setVisibility(View.GONE);
                            break;
                    }
                }
            } else if (msgType == 6
                    || msgType == 7
                    || msgType == 8 ) {
                String notice = "";
                int resId = 0;
                // Game messages ignore the status argument and read the game state stored under
                // the message id, so the label follows FGDB after the game progresses.
                switch (FGDB.getStatusByMsgId(msgId)) {
                    case 13:
                        resId = R.drawable.bg_message_status_sended;
                        notice = "迎战";
                        break;
                    case 14:
                        resId = R.drawable.bg_message_status_readed;
                        notice = "胜利";
                        break;
                    case 15:
                        resId = R.drawable.bg_message_status_sending;
                        notice = "平手";
                        break;
                    case 16:
                        resId = R.drawable.bg_message_status_failed;
                        notice = "惨败";
                        break;
                    case 17:
                        resId = R.drawable.bg_message_status_failed;
                        notice = "超时";
                        break;
                    default:
                        iv.setVisibility(View.GONE);
                        break;
                }
                // The visibility doubles as a found flag: the default case hides the view, and
                // checking it here avoids applying resId 0 as a background.
                if (iv.getVisibility() != View.GONE) {
                    iv.setBackgroundResource(resId);
                    iv.setText(notice);
                }
            } else {
                iv.setVisibility(View.GONE);
            }
        } else {
            // Outgoing rows ignore message type; the label depends only on the send status.
            switch (status) {
                case 1:
                    iv.setBackgroundResource(R.drawable.bg_message_status_sending);
                    iv.setText("发送中");
                    break;
                case 2:
                    iv.setBackgroundResource(R.drawable.bg_message_status_sended);
                    iv.setText("已发送");
                    break;
                case 3:
                    iv.setBackgroundResource(R.drawable.bg_message_status_sended);
                    iv.setText("已送达");
                    break;
                case 4:
                    iv.setBackgroundResource(R.drawable.bg_message_status_readed);
                    iv.setText("已阅读");
                    break;
                case 5:
                    iv.setBackgroundResource(R.drawable.bg_message_status_failed);
                    iv.setText("失败");
                    break;
                case 6:
                    iv.setBackgroundResource(R.drawable.bg_message_status_failed);
                    iv.setText("被屏蔽");
                    break;
                default:
                    iv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Caches the views found in a row so recycled rows skip findViewById; stored as the row's tag.
     */
    static class ViewHolder {
        public RelativeLayout rlChat;

        public LinearLayout llGift;

        public TextView tvSendTime;

        public TextView tvUserName;

        public TextView tvContent;

        public RecyclingImageView ivPhoto;

        public RecyclingImageView ivGift;

        public RecyclingImageView ivChatPhoto;

        public RelativeLayout rlVoice;

        public ImageView ivPlay;

        public ImageView ivPause;

        public TextView tvVoiceSeconds;

        public RelativeLayout rlContent;

        /**
         * Always overwritten when the row is inflated, so the default never reaches a bind.
         */
        public boolean isComMsg = true;

        public TextView iv_msg_state;

        public TextView tvToWho;
        public TextView tvGiftInfo;
    }

    private void copy(final String content) {

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);

        aBuilder.setTitle("操作");

        String[] op = {"复制文本内容"};


        aBuilder.setItems(op, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
                // 从API 11开始android推荐使用android.content.ClipboardManager
                // 为了兼顾低版本
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            }
        });
        aBuilder.create().show();
    }


    /**
     * Builds a menu whose wording follows the recipient's sex (1 or 2; otherwise the first pair is
     * kept) and whose items depend on the chat and direction, then handles the chosen index.
     */
    @SuppressWarnings("deprecation")
    private void giftDo(final GiftNotify gn, final Message msg) {

        String chatTitle = "和他聊天";
        String hisGift = "他的礼物";
        UserVO user = new UserVO(true, gn.getToName());

        switch (user.getUserInfo().getSex()) {
            case 1:
                chatTitle = "和他聊天";
                hisGift = "他的礼物";
                break;
            case 2:
                chatTitle = "和她聊天";
                hisGift = "她的礼物";
                break;
            default:
                break;
        }

        String[] menu = null;
        String returnName = null;

        // In the chat with Constant.PP_10000_NAME a fourth item opens a chat with the sender; it
        // is the only menu with index 3.
        if (msg.getChatName().equals(Constant.PP_10000_NAME)) {
            menu = new String[]{"查看礼物", "我的礼物", "回送礼物", chatTitle};
            returnName = gn.getSrcName();
        } else {
            // An outgoing gift (direction 2) offers to send the recipient another; an incoming one
            // (direction 1) offers to send one back to the sender.
            switch (msg.getMsgDirect()) {
                case 2:
                    menu = new String[]{"查看礼物", hisGift, "再次赠送"};
                    returnName = gn.getToName();
                    break;
                case 1:
                    menu = new String[]{"查看礼物", "我的礼物", "回送礼物"};
                    returnName = gn.getSrcName();
                    break;
                default:
                    break;
            }
        }
         // Final copy so the dialog listener can read the chosen target name.
         final String rName = returnName;

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);

        aBuilder.setTitle("礼物");

        // Indices map by position: 0 show gift, 1 the recipient's gift list, 2 open the gift grid
        // aimed at rName, 3 chat with the sender.
        aBuilder.setItems(menu, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
                switch (i) {
                    case 0:
                        GiftVO cvo = GiftVO.getGiftById(gn.getGiftId());

                        LayoutInflater flaterInflater = LayoutInflater
                                .from(context);
                        final View view = flaterInflater.inflate(
                                R.layout.gift_info_dialog, null);


                        // The dialog is shown before its content view is set, so this view
                        // replaces the content the AlertDialog installs when first shown.
                        final AlertDialog ad = new AlertDialog.Builder(context).create();

                        ad.setCancelable(true);

                        ad.show();

                        ad.setContentView(view);

                        TextView tvCat = (TextView) view.findViewById(R.id.tv_gift_type);

                        // Recipient and sender nicknames come from fresh UserVO lookups by name.
                        tvCat.setText(String.format("[%s]赠送[%s]的礼物", new UserVO(true, gn.getSrcName()).getUserInfo().getNick(), new UserVO(true, gn.getToName()).getUserInfo().getNick()));

                        RecyclingImageView ivGift = (RecyclingImageView) view.findViewById(R.id.iv_gift);

                        // GIF files get an animated drawable. If it fails to load, the error is
                        // logged and the name, price, cancel button and audio are still set up.
                        if (FileType.getFileType(cvo.getPicPath()).equals("gif")) {
                            try {
                                ivGift.setImageDrawable(new RecyclingGifDrawable(cvo.getPicPath()));
                            } catch (IOException e) {
                                Log.d(TAG, "gift gif load failed: " + e);
                            }
                        } else {
                            ivGift.setImageBitmap(PictureService.getPicByUri(cvo.getPicPath()));
                        }

                        TextView ivGiftName = (TextView) view.findViewById((R.id.tv_gift_name));

                        // The layout's own text is used as the format template; the dialog is
                        // inflated anew each time, so the template has not yet been replaced.
                        ivGiftName.setText(String.format(ivGiftName.getText().toString(), cvo.getGname()));

                        TextView ivGiftPrice = (TextView) view.findViewById((R.id.tv_gift_info));

                        ivGiftPrice.setText(String.format(ivGiftPrice.getText().toString(), cvo.getGpriceStr()));

                        // Cancel closes this dialog only; the gift audio started below is not
                        // stopped here.
                        Button bCancel = (Button) view.findViewById(R.id.btn_cancel);

                        bCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.cancel();
                            }
                        });

                        // 播放音频
                        if (cvo.hasAudio()) {
                            // Audio plays only for gifts that have it, started once per dialog.
                            cvo.startAudio(context, null);
                        }

                        break;

                    // Opens the full received-gift list of the recipient named in the
                    // notification.
                    case 1:
                        Intent intent1 = new Intent(context, AllReceiveGiftActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("com.gift.myName", gn.getToName());
                        context.startActivity(intent1);
                        break;
                    // rName is the recipient for an outgoing gift and the sender otherwise, so the
                    // grid targets the right person.
                    case 2:
                        Intent intent2 = new Intent(context, GiftGridActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("com.gift.cat.toName", rName);
                        context.startActivity(intent2);

                        break;
                    // Opens a new chat screen with the gift's sender.
                    case 3:
                        Intent chatIntent = new Intent(context, ChatMainActivity.class);
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chatIntent.putExtra("com.brisavo.chat.name", gn.getSrcName());
                        Log.d(TAG, " gn.getSrcName() = " + gn.getSrcName());
                        context.startActivity(chatIntent);
                        break;

                    default:
                        break;
                }
            }
        });

        aBuilder.create().show();
    }

    /**
     * Game status 13 opens the dialog to answer the challenge with its id, message id, stakes and
     * challenger; 14 to 16 replay the finished game; any other status does nothing.
     */
    private void doToPlayer(final FingerGuessingVO.ToPlayer tp, final Message msg) {
        Intent intent;
        switch (FGDB.getStatusByMsgId(msg.getMsgId())) {
            case 13:
                intent = new Intent(context, FingerReceiveFistDialogActivity.class);
                // Extra keys differ between the answer dialog ("com.cybelix.gameId") and the
                // animation ("com.cybelix.fg.gameId"). Each must match what its activity reads.
                intent.putExtra("com.cybelix.gameId", tp.getGameId());
                intent.putExtra("com.cybelix.msgId", msg.getMsgId());
                intent.putExtra("com.cybelix.stakes", tp.getStakes());
                intent.putExtra("com.cybelix.challenger", tp.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 14:
            case 15:
            case 16:
                // 重新播放动画
                intent = new Intent(context, FingerGuessPlayAnimationActivity.class);
                intent.putExtra("com.cybelix.fg.gameId", tp.getGameId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
                default:
                    break;
        }
    }

    /**
     * Only finished games (14 to 16) react, replaying the animation by game id.
     */
    private void doToChallenger(final FingerGuessingVO.ToChallenger tc, final Message message) {

        switch (FGDB.getStatusByMsgId(message.getMsgId())) {
            case 14:
            case 15:
            case 16:
                // 重新播放动画
                Intent intent = new Intent(context, FingerGuessPlayAnimationActivity.class);
                intent.putExtra("com.cybelix.fg.gameId", tc.getGameId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Status 17 opens the fist-choice dialog aimed at the named player; other statuses do nothing.
     */
    private void doToChallengerTimeout(FingerGuessingVO.ToChallengerTimeout tct, Message message) {
        Intent intent;
        switch (FGDB.getStatusByMsgId(message.getMsgId())) {
            case 17:
                intent = new Intent(context, FingerChooseFistDialogActivity.class);
                intent.putExtra("com.peng0.fg.toWho", tct.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
               break;
        }
    }


    /**
     * Offers copy and resend depending on the message; built per bind so it captures that row's
     * message.
     */
    private class LongListener implements View.OnLongClickListener {

        Message message = null;

        public LongListener(Message message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View view) {

            boolean handled = true;

            boolean canCopy = false;
            boolean canReSend = false;

            // Status 5 is the send status labeled as failed, the only state offering resend.
            if (message.getMsgStatus() == 5) {
                canReSend = true;
            }
            // Copy is offered for types 1 and 4; for type 4 the copied text is the raw gift
            // notification body.
            if (message.getMsgType() == 1
                    || message.getMsgType() == 4) {
                canCopy = true;
            }

            final String[] finalOps;

            String[] ops;
            // The option array holds only allowed items, so the handler below matches by text
            // rather than index.
            if (canCopy && canReSend) {
                ops = new String[]{"复制文本内容", "重新发送"};
            } else if (canCopy && !canReSend) {
                ops = new String[]{"复制文本内容"};
            } else if (!canCopy && canReSend) {
                ops = new String[]{"重新发送"};
            } else {
                // Returning false leaves the long click unconsumed when there is nothing to offer.
                return false;
            }

            finalOps = ops;

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);

            aBuilder.setTitle("操作");

            // 事件显示对话框

            aBuilder.setItems(
                    ops,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // Looks the label up in the same array passed to the dialog, so index
                            // i always lands on the item tapped.
                            String op = finalOps[i];

                            if (op.equals("复制文本内容")) {
                                // 从API 11开始android推荐使用android.content.ClipboardManager
                                // 为了兼顾低版本
                                ClipboardManager cmb = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(message.getMessage());
                            } else if (op.equals("重新发送")) {
                                // Resend is routed by type to the activity's matching send method;
                                // other types are not resent.
                                switch (message.getMsgType()) {
                                    case 1:
                                        context.sendText(message);
                                        break;
                                    case 3:
                                        context.sendAudio(message);
                                        break;
                                    case 2:
                                        context.sendPicture(message);
                                    default:
                                        break;
                                }

                            }
                        }

                    });
            aBuilder.create().show();
            // True consumes the long click so a normal click does not also fire.
            return handled;
        }

    }

}
