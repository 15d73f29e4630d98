/*
 * Keeps two local SQLite tables of follow relations, each row pairing a followed or following user
 * name with the owning account's name, and syncs them with the server. initData runs on a
 * background thread: it reconciles followings, then followers, then posts message 1 to the shown
 * content fragment if it is a FriendWallFragment. Reconciliation loads the local names into a map,
 * fetches the server list one index at a time, adds names missing locally and deletes local names
 * the server did not return. Every query filters by ConnectionService.myInfo().getName(), so each
 * account sees only its own rows.
 */
package com.cybelix.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.cybelix.activitys.MainActivity;
import com.cybelix.constant.Constant;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.ixreria.sm.activitys.FriendWallFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowManager {
	private static FollowManager instance;
	private static final String TAG = "=====FollowManager=====";
	
	public static final String TABLE_NAME_FOLLOWING = "t_following";
	/**
	 * The schema does not stop duplicate (followingName, name) pairs, so addFollowing checks for
	 * the pair before inserting.
	 */
	public static final String CREATE_TABLE_FOLLOWING = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_FOLLOWING
			+ " ( _id integer primary key autoincrement, "
			+ "followingName text NOT NULL, name text NOT NULL);";

	public static final String TABLE_NAME_FOLLOWER = "t_follower";
	public static final String CREATE_TABLE_FOLLOWER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_FOLLOWER
			+ " ( _id integer primary key autoincrement, "
			+ "followerName text NOT NULL, name text NOT NULL);";
	
	private Handler handler;

	public void initData() {
		// The whole sync runs off the calling thread with one network request per list entry;
		// followings finish before followers begin.
		new Thread() {
			@Override
			public void run() {
				initFollowing();
				initFollower();
				Fragment mContent = null;
				// Which activity holds the shown fragment depends on Constant.isSlidingMenu;
				// mContent is read after both syncs, so the fragment is notified only once the
				// tables are updated.
				if (Constant.isSlidingMenu) {
					mContent = SMMainActivity.mContent;
				} else {
					mContent = MainActivity.mContent;
				}
				if (mContent != null && mContent instanceof FriendWallFragment) {
					((FriendWallFragment) mContent).sendMessage(1);
				}
			}
		}.start();
	}
	
	private void initFollowing() {
		GetFollowingLengthRequest req_follow_len = new GetFollowingLengthRequest();
		GetFollowingLengthResponse resp_follow_len = ConnectionService
				.getFollowingLength(req_follow_len);
		// A null count response skips the whole sync, so no row is added or deleted.
		if (resp_follow_len != null) {
			int following_len = resp_follow_len.getLength();
			Map<String, UserVO> following_list = FollowManager.getInstance()
					.getFollowingNames();
			// Indices run from the last down to 0, each requested alone; a length of 3 asks for 2,
			// 1, 0. New rows are therefore inserted in reverse index order, and getFollowings' _id
			// desc order returns the rows added in one sync in server index order.
			for (int i = following_len - 1; i > -1; i--) {
				GetFollowingsRequest req_follows = new GetFollowingsRequest();
				req_follows.setBeginIndex(i);
				req_follows.setEndIndex(i);
				GetFollowingsResponse resp_follows = ConnectionService
						.getFollowings(req_follows);
				if (resp_follows != null) {
					String follows_name = resp_follows.getFollowings().get(0);
					Log.d(TAG, "getFollowing user=" + follows_name);	
					// Names found on the server are removed from the local map, and whatever is
					// left after the loop is deleted below. A failed single fetch clears the map,
					// so no row is deleted in that sync.
					if (following_list.containsKey(follows_name)) {
						Log.d(TAG, "following exists = " + follows_name);
						following_list.remove(follows_name);
					} else {
						Log.d(TAG, "following don`t exists, add = " + follows_name);	
						FollowManager.getInstance().addFollowing(follows_name, ConnectionService.myInfo().getName());
					}
					// Called for every name the server returns, whether or not it was already
					// stored.
					UserVO.getUserFromNet(follows_name, true);
				} else {
					following_list.clear();
				}
			}
			// Example: local {a, b, c} and server names b, d: d is added, b is removed from the
			// map, and a and c are deleted here.
			for (String key : following_list.keySet()) {
				Log.d(TAG, "delete following = " + key);
				FollowManager.getInstance().deleteFollowing(key, ConnectionService.myInfo().getName());
			}
		}
	}
	
	private void initFollower() {
		GetFollowerLengthRequest req_follower_len = new GetFollowerLengthRequest();
		GetFollowerLengthResponse resp_follower_len = ConnectionService
				.getFollowerLength(req_follower_len);
		if (resp_follower_len != null) {
			int follower_len = resp_follower_len.getLength();
			// Same reconciliation as initFollowing, run against t_follower with the follower
			// requests; a failed single fetch here also empties the map and so prevents deletions.
			Map<String, UserVO> follower_list = FollowManager.getInstance()
					.getFollowerNames();
			for (int i = follower_len - 1; i > -1; i--) {
				GetFollowersRequest req_followers = new GetFollowersRequest();
				req_followers.setBeginIndex(i);
				req_followers.setEndIndex(i);
				GetFollowersResponse resp_followers = ConnectionService
						.getFollowers(req_followers);
				if (resp_followers != null) {
					String follower_name = resp_followers.getFollowers().get(0);
					Log.d(TAG, "getFollower user=" + follower_name);
					if (follower_list.containsKey(follower_name)) {
						Log.d(TAG, "follower exists = " + follower_name);
						follower_list.remove(follower_name);
					} else {
						Log.d(TAG, "follower don`t exists, add = " + follower_name);
						FollowManager.getInstance().addFollower(follower_name, ConnectionService.myInfo().getName());
					}
					UserVO.getUserFromNet(follower_name, true);
				} else {
					follower_list.clear();
				}
			}
			for (String key : follower_list.keySet()) {
				Log.d(TAG, "delete follower = " + key);
				FollowManager.getInstance().deleteFollower(key, ConnectionService.myInfo().getName());
			}
		}
	}
	
	private FollowManager() {
	}

	/**
	 * Synchronized, so concurrent first calls from different threads share one instance.
	 */
	public static synchronized FollowManager getInstance() {
		if (instance == null) {
			instance = new FollowManager();
		}
		return instance;
	}


	public boolean isFollowingExist(String followingName, String name) {
		return DbManager.getInstance().isFollowingExist(followingName, name);
	}

	public void addFollowing(String followingName, String name) {
		// Inserts only when the pair is absent, so repeated syncs or calls do not add duplicate
		// rows.
		if (!DbManager.getInstance().isFollowingExist(followingName, name)) {
			ContentValues cv = new ContentValues();
			cv.put("followingName", followingName);
			cv.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_FOLLOWING, cv);
		}
	}

	public List<UserVO> getFollowings() {
		String sql = "select " + "followingName" + " from "
				+ TABLE_NAME_FOLLOWING + " where name=? order by _id desc";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] {ConnectionService.myInfo().getName()});
		List<UserVO> lsts = new ArrayList<UserVO>();
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String fullName = cursor.getString(0);
			lsts.add(new UserVO(true, fullName));
			cursor.moveToNext();
		}
		cursor.close();
		return lsts;
	}

	public Map<String, UserVO> getFollowingNames() {
			String sql = "select " + "followingName" + " from "
					+ TABLE_NAME_FOLLOWING + " where name=?";
			Cursor cursor = DbManager.getInstance().getMyDb()
					.rawQuery(sql, new String[] {ConnectionService.myInfo().getName()});
			// Keyed by name, so duplicate rows collapse into one entry; the sync removes entries
			// from this map as it finds them on the server.
			Map<String, UserVO> followingMap = new HashMap<String, UserVO>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String fullName = cursor.getString(0);
				followingMap.put(fullName, new UserVO(true, fullName));
				cursor.moveToNext();
			}
			cursor.close();
			return followingMap;
	}
	
	public List<UserVO> getFollowers() {
		String sql = "select " + "followerName" + " from "
				+ TABLE_NAME_FOLLOWER + " where name=?  order by _id desc";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });
		List<UserVO> lsts = new ArrayList<UserVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String fullName = cursor.getString(0);
			lsts.add(new UserVO(true, fullName));
			cursor.moveToNext();
		}
		cursor.close();
		return lsts;
	}
	
	public Map<String, UserVO> getFollowerNames() {
		String sql = "select " + "followerName" + " from "
				+ TABLE_NAME_FOLLOWER + " where name=?";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] {ConnectionService.myInfo().getName()});
		Map<String, UserVO> followerMap = new HashMap<String, UserVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String fullName = cursor.getString(0);
			followerMap.put(fullName, new UserVO(true, fullName));
			cursor.moveToNext();
		}
		cursor.close();
		
		return followerMap;
	}
	

	public void deleteFollowing(String followingName, String name) {
		// Checks isFollowingExist before deleting, so a pair that is not stored is ignored.
		if (DbManager.getInstance().isFollowingExist(followingName, name)) {
			DbManager.getInstance().deleteFollowing(followingName, name);
		}
	}

	public void clearFollowing(String name) {
		// Delegates by owner name alone, with no followingName, unlike deleteFollowing, which
		// targets one pair.
		DbManager.getInstance().deleteAllFollowingByName(name);
	}

	public void addFollower(String followerName, String name) {
		// The same duplicate guard as addFollowing, checked against t_follower through
		// isFollowerExist.
		if (!DbManager.getInstance().isFollowerExist(followerName, name)) {
			ContentValues cv = new ContentValues();
			cv.put("followerName", followerName);
			cv.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_FOLLOWER, cv);
		}

	}

	public void deleteFollower(String followerName, String name) {
		if (DbManager.getInstance().isFollowerExist(followerName, name)) {
			DbManager.getInstance().deleteFollower(followerName, name);
		}
	}

	public void clearFollower(String name) {
		DbManager.getInstance().deleteAllFollowerByName(name);
	}
}
