/*
 * Posts and clears the app's status-bar notifications, and keeps the user's notification switches
 * in one private SharedPreferences file. getInstance creates a single instance that stores the
 * first Context and the NotificationManager in static fields. close() cancels everything and drops
 * those fields, so the next getInstance builds a fresh instance. Most notify methods check an
 * on/off switch, build or reuse a Notification, run it through notifyDefaultsSet for sound,
 * vibration, lights and quiet hours, and post it under a fixed negative id. Per-kind counters live
 * in cached static Notifications (and in MyNotification for chat); the clear methods cancel the id
 * and drop the cache so counting restarts at one.
 */
package com.cybelix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixvolin.util.DateTimeUtil;
import com.brisavo.R;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.constant.Constant;
import com.cybelix.net.messages.CheckVersionResponse;
import com.ixreria.util.Log;

public class NotifyManager {
	/**
	 * Boolean preference keys read through getIsNotify. Callers default every switch to true
	 * except NOTIFY_IS_TIME_LIMIT, which notifyDefaultsSet reads with a default of false, so quiet
	 * hours are off until the user enables them.
	 */
	public static final String NOTIFY_NEWS_SET = "isNotifyNews";
	public static final String NOTIFY_COMMENT_SET = "isNotifyComment";
	public static final String NOTIFY_FOLLOWING_SET = "isNotifyFollowing";
	public static final String NOTIFY_CHAT_SET = "isNotifyChat";
	public static final String NOTIFY_UPDATE_SET = "isNotifyUpdate";
	public static final String NOTIFY_IS_SOUND = "isNotifySound";
	public static final String NOTIFY_IS_VIBRATE = "isNotifyVibrate";
	public static final String NOTIFY_IS_LIGHT = "isNotifyLight";
	public static final String NOTIFY_IS_TIME_LIMIT = "isNotifyTimeLimit";
	public static final String NOTIFY_GIFT_SET = "isNofityGift";
	public static final String NOTIFY_TELEPATHY_SET = "isTelepathy";

	/**
	 * String preference keys: the begin and end times go to DateTimeUtil.isBetween, and a stored
	 * sound URI replaces the system default sound.
	 */
	public static final String NOTIFY_BEGIN_TIME = "notifyBeginTime";
	public static final String NOTIFY_END_TIME = "notifyEndTime";
	public static final String NOTIFY_SOUND_URI = "notifySoundUri";
	public static final String NOTIFY_IS_ATTENTION = "isNotifyAttention";

	// 默认通知时间段
	public static final String DEFAULT_BEGIN_TIME = "8:00";
	public static final String DEFAULT_END_TIME = "22:00";

	/**
	 * Every preference accessor opens this same file through the static context, so it only works
	 * once getInstance has run and before close() clears the context.
	 */
	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("com.brisavo.userInfo",
				Context.MODE_PRIVATE);
	}

	public boolean getIsNotify(String notifyName, boolean defaultBoolean) {
		return getSharedPreferences().getBoolean(notifyName, defaultBoolean);
	}

	/**
	 * commit writes synchronously, so a getIsNotify call right after this returns the new value.
	 */
	public void setIsNotify(String notifyName, boolean isNotify) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(notifyName, isNotify);
		editor.commit();
	}

	public void setNotifyParam(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removing NOTIFY_SOUND_URI makes notifyDefaultsSet fall back to Notification.DEFAULT_SOUND.
	 */
	public void removeParam(String key) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(key);
		editor.commit();
	}

	public String getNotifyParam(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	/**
	 * Static state shared by the singleton; close() nulls all of it.
	 */
	private static NotificationManager nm;
	private static Context context;
	private static NotifyManager instance;
	public static final String TITLE_CHAT = Constant.PROJECT_C_NAME + "-聊天";
	public static final String TITLE_UPDATE = Constant.PROJECT_C_NAME
			+ "-版本更新";
	public static final String TITLE_GIFT = Constant.PROJECT_C_NAME + "-礼物";
	public static final String TITLE_NEWS = Constant.PROJECT_C_NAME + "-动态";
	public static final String TITLE_COMMENT = Constant.PROJECT_C_NAME
			+ "-评论";
	public static final String TITLE_FOLLOWING = Constant.PROJECT_C_NAME
			+ "-粉丝";
	public static final String TITLE_TELEPATHY = Constant.PROJECT_C_NAME
			+ "-一见钟情";
	public static final String TITLE_FINGER_GUESSING = Constant.PROJECT_C_NAME
			+ "-情义猜拳";
	/**
	 * Holds the chat notification, its message count and its id; notifyWithTitle locks on it while
	 * reading and updating the count.
	 */
	private static MyNotification myNotify;
	private static long updateNotifyTime = 0;
	/**
	 * Cached per-kind notifications whose number field carries the running count between calls;
	 * each is recreated with number 0 after its clear method nulls it.
	 */
	private static Notification giftNotify,telepathyNotify,fingerGuessingNotify, newsNotify, commentNotify,
			followingNotify;
	
	private Notification audioNotification;
	
	/**
	 * Private so instances only come from getInstance.
	 */
	private NotifyManager(Context context) {
		NotifyManager.context = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotify = new MyNotification();
	}

	/**
	 * Synchronized so two threads cannot both see a null instance. Only the Context from the first
	 * call is kept; later arguments are ignored until close() resets instance.
	 */
	public static synchronized NotifyManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyManager(context);
		}
		return instance;
	}

	/**
	 * Resets the alerting fields, then re-applies sound, vibration and lights from the current
	 * preferences. Works in place on the given notification and returns it.
	 */
	public Notification notifyDefaultsSet(Notification notify, boolean isLighting) {
		// Clearing first matters because several callers reuse the same Notification: without it,
		// a post during quiet hours or after a switch is turned off would still carry the earlier
		// sound or vibration.
		notify.defaults &= 0;// 清空
		notify.sound = null;
		notify.vibrate = null;
		notify.flags &= ~Notification.FLAG_SHOW_LIGHTS;

		// When the time limit is on and isBetween returns false for the stored window (default
		// 8:00 to 22:00), the notification is returned fully silent, but the caller still posts
		// it.
		if (getSharedPreferences().getBoolean(NOTIFY_IS_TIME_LIMIT, false)) {
			if (!DateTimeUtil.isBetween(
							getSharedPreferences().getString(NOTIFY_BEGIN_TIME,
									DEFAULT_BEGIN_TIME), getSharedPreferences()
									.getString(NOTIFY_END_TIME,
											DEFAULT_END_TIME))) {
				return notify;
			} 
		}

		if (getIsNotify(NOTIFY_IS_SOUND, true)) {
			// A null URI means no custom sound was saved, so the system default sound flag is used
			// instead.
			String uri = getNotifyParam(NOTIFY_SOUND_URI, null);
			if (uri == null) {
				notify.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notify.sound = Uri.parse(uri);
			}
		}

		if (getIsNotify(NOTIFY_IS_VIBRATE, true)) {
			// Android vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms,
			// with no repeat.
			notify.vibrate = new long[] { 0, 100, 200, 300 };
		}

		// Requires both the user switch and the caller's flag. notifyJustRing passes false; every
		// other caller goes through the one-argument overload, which passes true. The LED is solid
		// green, 500 ms on and 1000 ms off.
		if (getIsNotify(NOTIFY_IS_LIGHT, true) && isLighting) {
			notify.flags |= Notification.FLAG_SHOW_LIGHTS;
			notify.ledARGB = 0xff00ff00;
			notify.ledOffMS = 1000;
			notify.ledOnMS = 500;
		}

		return notify;
	}

	public Notification notifyDefaultsSet(Notification notify) {
		return notifyDefaultsSet(notify, true);
	}
	
	/**
	 * @param id
	 *            通知id
	 */
	public void notifyJustRing(int id) {
		// Posts a notification with no icon, text or content intent, only the preference-driven
		// sound and vibration, under the caller's id.
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification = notifyDefaultsSet(notification, false);

		nm.notify(id, notification);
	}

	/**
	 * @param chatNick
	 *            聊天人呢称
	 * @param notifyContent
	 *            通知内容
	 * @param notifyId
	 *            通知id
	 */
	public void notifyWithTitle(String chatNick, String notifyContent,
			int notifyId) {
		// All chat messages share notification id -10000. The first unread message shows the
		// sender's nick and text; later ones collapse into a count message.
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			synchronized (myNotify) {
				int notificationCount = myNotify.getMsgCount();
				Notification notification = myNotify.getNotification();

				Intent m_intent = new Intent(context, AlphaActivity.class);
				m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (Constant.isSlidingMenu) {
					m_intent.putExtra("com.mainactivity.childIndex", 3);
				} else {
					m_intent.putExtra("com.mainactivity.childIndex", 1);
				}

				// Each kind's PendingIntent for AlphaActivity has its notification id as request
				// code, since extras do not count when matching them: FLAG_UPDATE_CURRENT then
				// rewrites only the intent of the same kind.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, -10000, m_intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Count 0 means no chat notification is showing (fresh start or after
				// clearMyNofity), so a new Notification is built and the count becomes 1.
				if (notificationCount == 0) {
					notificationCount++;
					notification = new Notification();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.icon = R.drawable.logo_72;
					notification.tickerText = TITLE_CHAT;
					notification.setLatestEventInfo(context, chatNick,
							notifyContent, pendingIntent);
					// The caller's notifyId is only recorded in myNotify; the post itself always
					// uses -10000.
					myNotify.setNotifyId(notifyId);
					myNotify.setNotification(notification);
					myNotify.setMsgCount(notificationCount);
				} else {
					// Reuses the stored Notification. For example, with a stored count of 2 the
					// third message sets the count to 3 and shows "您有3条未读消息！" under the TITLE_CHAT
					// title.
					notificationCount++;
					String content = "您有" + notificationCount + "条未读消息！";
					notification.setLatestEventInfo(context, TITLE_CHAT,
							content, pendingIntent);
					myNotify.setNotification(notification);
					myNotify.setMsgCount(notificationCount);
				}
				notification.number = notificationCount;
				notification.contentIntent = pendingIntent;
				// Defaults are applied after the content is set, so each new chat message alerts
				// again unless quiet hours or the switches suppress it.
				notification = notifyDefaultsSet(notification);
				nm.notify(-10000, notification);
			}
		}
	}

	/***
	 * 版本更新通知
	 * 
	 */
	public void notifyVersionUpdate(CheckVersionResponse resp) {
		// Builds a new notification on each call under id -999999, so a later check replaces the
		// earlier one. Tapping it opens UpdateAppActivity with the version response as an extra.
		if (getIsNotify(NOTIFY_UPDATE_SET, true)) {
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.logo_72;
			notification.tickerText = TITLE_UPDATE;
			notification = notifyDefaultsSet(notification);
			Intent m_intent = new Intent(context, UpdateAppActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			m_intent.putExtra("com.update,app.version", resp);
			// Request code 0 targets UpdateAppActivity, which no other PendingIntent here uses, so
			// FLAG_UPDATE_CURRENT swaps in the latest response.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notification.setLatestEventInfo(context, TITLE_UPDATE,
					Constant.PROJECT_C_NAME + "有更新，更多精彩功能，请点击前往更新！",
					pendingIntent);

			nm.notify(-999999, notification);
		}
	}

	/***
	 * 礼物通知
	 * 
	 */
	public void notifyGiftRec(String notifyText) {
		// Gift notifications stack under id -888888. The first shows the caller's text, and later
		// ones show a count.
		if (getIsNotify(NOTIFY_GIFT_SET, true)) {
			if (giftNotify == null) {
				giftNotify = new Notification();
			}
			giftNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			giftNotify.icon = R.drawable.logo_72;
			giftNotify.tickerText = TITLE_GIFT;
			// Applied before the count is read; notifyDefaultsSet does not touch number, so the
			// running count survives.
			giftNotify = notifyDefaultsSet(giftNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Constant.isSlidingMenu) {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -888888,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// For example, if two gifts are already showing (number 2), this call makes it 3 and
			// replaces the text with "您收到3份礼物".
			int notifyNumber = giftNotify.number + 1;

			String str = notifyText;
			if (notifyNumber > 1) {
				str = "您收到" + notifyNumber + "份礼物";
			}
			giftNotify.contentIntent = pendingIntent;
			giftNotify.setLatestEventInfo(context, TITLE_GIFT, str,
					pendingIntent);

			giftNotify.number = notifyNumber;
			giftNotify.contentIntent = pendingIntent;
			nm.notify(-888888, giftNotify);
		}
	}
	
	/***
	 * 一见钟情通知
	 * 
	 */
	public void notifyTelepathyRec(String notifyText) {
		// Same stacking scheme as gifts, using id -777777 and its own cached notification and
		// count message.
		if (getIsNotify(NOTIFY_TELEPATHY_SET, true)) {
			if (telepathyNotify == null) {
				telepathyNotify = new Notification();
			}
			telepathyNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			telepathyNotify.icon = R.drawable.logo_72;
			telepathyNotify.tickerText = TITLE_TELEPATHY;
			telepathyNotify = notifyDefaultsSet(telepathyNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Constant.isSlidingMenu) {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -777777,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int notifyNumber = telepathyNotify.number + 1;

			String str = notifyText;
			if (notifyNumber > 1) {
				str = "有" + notifyNumber + "位用户对您一见钟情";
			}
			telepathyNotify.contentIntent = pendingIntent;
			telepathyNotify.setLatestEventInfo(context, TITLE_TELEPATHY, str,
					pendingIntent);

			telepathyNotify.number = notifyNumber;
			telepathyNotify.contentIntent = pendingIntent;
			nm.notify(-777777, telepathyNotify);
		}
	}
	
	/***
	 * 猜拳通知
	 */	
	public void notifyFingerGuessing(String notifyText) {
		// Same stacking scheme under id -777776, but it checks no preference switch, so it posts
		// on every call.
		if (fingerGuessingNotify == null) {
			fingerGuessingNotify = new Notification();
		}
		fingerGuessingNotify.flags |= Notification.FLAG_AUTO_CANCEL;
		fingerGuessingNotify.icon = R.drawable.logo_72;
		fingerGuessingNotify.tickerText = TITLE_FINGER_GUESSING;
		fingerGuessingNotify = notifyDefaultsSet(fingerGuessingNotify);
		Intent m_intent = new Intent(context, AlphaActivity.class);
		m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (Constant.isSlidingMenu) {
			m_intent.putExtra("com.mainactivity.childIndex", 3);
		} else {
			m_intent.putExtra("com.mainactivity.childIndex", 1);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, -777776,
				m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int notifyNumber = fingerGuessingNotify.number + 1;

		String str = notifyText;
		if (notifyNumber > 1) {
			str = "有" + notifyNumber + "条情义猜拳通知";
		}
		fingerGuessingNotify.contentIntent = pendingIntent;
		fingerGuessingNotify.setLatestEventInfo(context, TITLE_FINGER_GUESSING, str,
				pendingIntent);
	
		fingerGuessingNotify.number = notifyNumber;
		fingerGuessingNotify.contentIntent = pendingIntent;
		nm.notify(-777776, fingerGuessingNotify);		
	}

	/***
	 * 动态通知
	 * 
	 */
	public void notifyNews() {
		// The text is fixed; only number grows with each call. Tapping opens AlphaActivity at tab
		// index 5 with the sliding menu or 3 without, the same target as comments.
		if (getIsNotify(NOTIFY_NEWS_SET, true)) {
			if (newsNotify == null) {
				newsNotify = new Notification();
			}

			newsNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			newsNotify.icon = R.drawable.logo_72;
			newsNotify.tickerText = TITLE_NEWS;
			newsNotify = notifyDefaultsSet(newsNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Constant.isSlidingMenu) {
				m_intent.putExtra("com.mainactivity.childIndex", 5);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, -666666,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int notifyNumber = newsNotify.number + 1;

			String str = "有新动态，点击查看！";
			newsNotify.contentIntent = pendingIntent;
			newsNotify.setLatestEventInfo(context, TITLE_NEWS, str,
					pendingIntent);

			newsNotify.number = notifyNumber;
			newsNotify.contentIntent = pendingIntent;
			nm.notify(-666666, newsNotify);
		}
	}

	/***
	 * 评论通知
	 * 
	 */
	public void notifyComment() {
		// Stacks under id -666665 with a fixed text; number increments on each call until
		// clearCommentNotify.
		if (getIsNotify(NOTIFY_COMMENT_SET, true)) {
			if (commentNotify == null) {
				commentNotify = new Notification();
			}
			commentNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			commentNotify.icon = R.drawable.logo_72;
			commentNotify.tickerText = TITLE_COMMENT;
			commentNotify = notifyDefaultsSet(commentNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			if (Constant.isSlidingMenu) {
				m_intent.putExtra("com.mainactivity.childIndex", 5);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			}
			// Adding the flag after the extras makes no difference; the intent is complete before
			// getActivity reads it.
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -666665,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int notifyNumber = commentNotify.number + 1;
			String str = "有新评论，点击查看！";
			commentNotify.contentIntent = pendingIntent;
			commentNotify.setLatestEventInfo(context, TITLE_COMMENT, str,
					pendingIntent);

			commentNotify.number = notifyNumber;
			commentNotify.contentIntent = pendingIntent;
			nm.notify(-666665, commentNotify);
		}
	}

	/**
	 * 粉丝通知
	 */
	public void notifyFollowing() {
		// Stacks under id -555555. Tapping opens tab index 4 with the sliding menu or 2 without.
		if (getIsNotify(NOTIFY_FOLLOWING_SET, true)) {
			if (followingNotify == null) {
				followingNotify = new Notification();
			}
			followingNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			followingNotify.icon = R.drawable.logo_72;
			followingNotify.tickerText = TITLE_FOLLOWING;
			followingNotify = notifyDefaultsSet(followingNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Constant.isSlidingMenu) {
				m_intent.putExtra("com.mainactivity.childIndex", 4);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 2);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -555555,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int notifyNumber = followingNotify.number + 1;

			String str = "有新粉丝，点击查看！";
			followingNotify.contentIntent = pendingIntent;
			followingNotify.setLatestEventInfo(context, TITLE_FOLLOWING, str,
					pendingIntent);

			followingNotify.number = notifyNumber;
			followingNotify.contentIntent = pendingIntent;
			nm.notify(-555555, followingNotify);
		}
	}
	
	public void mp3test(){
		Notification notify = new Notification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.sound = Uri.parse(ConnectionService.FILE_PATH_AUDIO + "/06 Poker Face" + ".spx");
		Log.d("====================", "play audio="+notify.sound.toString());
		nm.notify(-2, notify);
	}
	
	/**
	 * Plays a sound file by posting a notification that has only a sound URI; a new notification
	 * is built for each call under id -888887.
	 */
	public void notifyAudio(String path){
		Notification notify = new Notification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.sound = Uri.parse(path);
		nm.notify(-888887, notify);
	}
	
	/**
	 * The notification is cached, so the path only takes effect on the first call after
	 * construction or cancelAudioPlay; later calls repost under id -1212 with the first path.
	 */
	public void playAudio(String path) {
		if (audioNotification == null) {
			audioNotification = new Notification();
			audioNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			audioNotification.sound = Uri.parse(path);
		}
		nm.notify(-1212, audioNotification);
	}
	
	/**
	 * Nulling the cache lets the next playAudio call use a new path.
	 */
	public void cancelAudioPlay() {
		nm.cancel(-1212);
		audioNotification = null;
	}

	/**
	 * 清空信息通知（包括礼物、一见钟情、猜拳通知）
	 * 
	 */
	public void clearMyNofity() {
		// Cancels the chat notification and resets its count to 0, so the next message starts
		// again with the sender's nick.
		nm.cancel(-10000);
		if (myNotify != null) {
			myNotify.setNotifyId(0);
			myNotify.setMsgCount(0);
			myNotify.setNotification(null);
		}

		nm.cancel(-888888);
		if (giftNotify != null) {
			// The count is reset and the cache dropped, so the next notifyGiftRec builds a new
			// Notification starting at number 1.
			giftNotify.number = 0;
			giftNotify = null;
		}
		
		nm.cancel(-777777);
		if (telepathyNotify != null) {
			telepathyNotify.number = 0;
			telepathyNotify = null;
		}
		
		nm.cancel(-777776);
		if (fingerGuessingNotify != null) {
			fingerGuessingNotify.number = 0;
			fingerGuessingNotify = null;
		}
	}

	/**
	 * 清空关注通知
	 * 
	 */
	public void clearFollowerNotify() {
		// Cancels the follower notification and drops its cache, so the next notifyFollowing
		// counts from 1 again.
		nm.cancel(-555555);
		if (followingNotify != null) {
			followingNotify.number = 0;
			followingNotify = null;
		}
	}

	/**
	 * 清空动态通知
	 * 
	 */
	public void clearNewsNotify() {
		nm.cancel(-666666);
		if (newsNotify != null) {
			newsNotify.number = 0;
			newsNotify = null;
		}
	}

	/**
	 * 清空评论通知
	 * 
	 */
	public void clearCommentNotify() {
		nm.cancel(-666665);
		if (commentNotify != null) {
			commentNotify.number = 0;
			commentNotify = null;
		}
	}

	/**
	 * @param id
	 *            通知的ID
	 */
	public void cancelById(int id) {
		// Cancels any notification id, including ids passed to notifyJustRing.
		nm.cancel(id);
	}

	/**
	 * Cancels every notification of the app and clears all static state. After this, only a new
	 * getInstance call yields a usable instance, because instance methods read the now-null
	 * context and nm.
	 */
	public void close() {
		nm.cancelAll();
		instance = null;
		myNotify = null;
		giftNotify = null;
		telepathyNotify = null;
		fingerGuessingNotify = null;
		newsNotify = null;
		commentNotify = null;
		followingNotify = null;
		context = null;
		nm = null;
	}
}
