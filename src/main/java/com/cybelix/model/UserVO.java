/*
 * Holds a user's name, pengNum and password, backed by the SQLite table t_user through DbManager,
 * and builds users from server replies. When isAuto is true, the setters write each change to
 * t_user and the getters load missing values from it. getUserByName instead builds a detached copy
 * whose setters only touch memory. The getUserFrom* methods ask ConnectionService for the profile,
 * copy it into the attached UserInfoVO, store pengNum through setPengNum, and then download the
 * head photo with HttpDownloader into a local file path.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cybelix.db.DbManager;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.GetUserInfoVerRequest;
import com.cybelix.net.messages.GetUserInfoVerResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.ixreria.util.Log;

import java.io.File;

public class UserVO
{
	private static final String TAG = "=====UserVO=====";

	public static final String TABLE_NAME_USER = "t_user";
	/**
	 * getUserByName reads the columns by index 0, 1 and 2 from its select *, so it depends on this
	 * column order: name, pengNum, password.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_USER + " (name text PRIMARY KEY,"
			+ "pengNum integer,password text);";

	/**
	 * -1 marks a value not yet loaded; getPengNum only trusts a cached value above zero.
	 */
	private int pengNum = -1;
	private String name;
	private String password;
	private String total_money;
	private UserInfoVO userInfo;
	/**
	 * When true, setName, setPengNum and setPassword write through to t_user, and getPengNum and
	 * getPassword fall back to the table; when false, all of them use only the fields.
	 */
	private boolean isAuto = true;
	/**
	 * Set once server data has been applied to this object or its photo downloaded; the
	 * getUserFromNet methods use it to decide whether to download the photo.
	 */
	private boolean isUpdated = false;

	/**
	 * Leaves isAuto true and userInfo null, so getUserByName must set both before calling any
	 * setter that uses them.
	 */
	private UserVO()
	{
	}

	public UserVO(boolean isAutoSave, String name)
	{
		// isAuto must be set before setName, because setName checks it to decide whether to insert
		// a row for the name.
		this.isAuto = isAutoSave;

		this.setName(name);
		userInfo = new UserInfoVO(this.isAuto, name);
	}

	/**
	 * Returns null when the name is unknown to DbManager or the query finds no row; otherwise
	 * returns a detached copy of the stored row.
	 */
	public static UserVO getUserByName(String name)
	{
		UserVO user = null;

		if (isNameExists(name))
		{
			Cursor cursor;
			String sql = "select * from " + TABLE_NAME_USER + " where name=?";
			cursor = DbManager.getInstance().getMyDb()
					.rawQuery(sql, new String[] { name });
			cursor.moveToFirst();

			if (cursor.isAfterLast())
			{
				cursor.close();
			} else
			{
				user = new UserVO();

				// Turned off before the setters below, so copying the row into the object does not
				// write it straight back to t_user.
				user.isAuto = false;

				// Must come before setPengNum, which calls userInfo.setPengNum and would throw on
				// a null userInfo.
				user.setUserInfo(UserInfoVO.getUserByName(name));

				user.setName(cursor.getString(0));
				user.setPengNum(cursor.getInt(1));
				user.setPassword(cursor.getString(2));

				cursor.close();
			}
		}

		return user;
	}

	public static boolean isNameExists(String name)
	{
		return DbManager.getInstance().isNameExists(name);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;

		// Null or empty names are kept in the field only; no row is inserted for them.
		if (name != null && !name.equals(""))
		{
			if (isAuto)
			{
				// Inserts a row holding only the name, so pengNum and password stay unset until
				// their setters run; an existing row is left as it is.
				if (!(DbManager.getInstance().isNameExists(name)))
				{
					ContentValues initialValues = new ContentValues();
					initialValues.put("name", name);

					DbManager.getInstance().insertValues(TABLE_NAME_USER,
							initialValues);
				}
			}
		}
	}

	public int getPengNum()
	{
		// Detached users return the field as loaded, even -1.
		if (!isAuto)

		{
			return pengNum;
		}

		// A cached value above zero is returned without touching the database; 0 or -1 re-reads
		// t_user on each call and pushes the result to userInfo.
		if (pengNum > 0)
		{
			return pengNum;
		} else
		{
			pengNum = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER,
					"pengNum", "name=?", new String[]
					{ name });
			userInfo.setPengNumWithUser(pengNum);

			return pengNum;
		}
	}

	public void setPengNum(int pengNum)
	{
		this.pengNum = pengNum;

		userInfo.setPengNum(pengNum);

		if (isAuto)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("pengNum", pengNum);

			// The row is matched by the escaped name; String.valueOf turns a null name into the
			// text "null", so the WHERE then compares against that string.
			DbManager.getInstance().updateValues(TABLE_NAME_USER,
					initialValues,
					"name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		}
	}

	public String getPassword()
	{
		if (!isAuto)

		{
			return password;
		}

		// Only a non-empty cached password skips the lookup, so an empty stored password is
		// re-read on every call.
		if (password != null && !(password.equals("")))
		{
			return password;
		} else
		{
			password = DbManager.getInstance().getOneFieldString(
					TABLE_NAME_USER, "password", "name=?", new String[]
					{ name });
			return password;
		}
	}

	public void setPassword(String password)
	{
		this.password = password;

		if (isAuto)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("password", password);

			DbManager.getInstance().updateValues(TABLE_NAME_USER,
					initialValues,
					"name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		}
	}

	public UserInfoVO getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfoVO userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * total_money lives only in memory; unlike name, pengNum and password, it is never written to
	 * t_user.
	 */
	public String getTotal_money()
	{
		return total_money;
	}

	public void setTotal_money(String total_money)
	{
		this.total_money = total_money;
	}

	/**
	 * Returns null unless the server answers with RET_EXIST. On success the new user is
	 * auto-saved, so its name row and pengNum reach t_user before the photo is downloaded.
	 */
	public static UserVO getUserFromNetByPPNum(int ppNum)
	{
		UserVO user = null;
		GetUserInfoByPPResponse resp;

		resp = ConnectionService.sendGetUserInfoByPP(ppNum);

		if (resp != null && resp.getRet() == GetUserInfoByPPResponse.RET_EXIST)
		{
			// The constructor inserts a t_user row for the returned name if none exists.
			user = new UserVO(true, resp.getName());

			// 设置用户基本资料
			user.getUserInfo().setNick(resp.getNick());
			user.getUserInfo().setSex(resp.getSex());
			user.getUserInfo().setAge(resp.getAge());
			user.getUserInfo().setProvince(resp.getProvince());
			user.getUserInfo().setCity(resp.getCity());
			user.getUserInfo().setArea(resp.getArea());

			user.getUserInfo().setMoney(resp.getMoney());
			user.getUserInfo().setGlamour(resp.getGlamour());

			user.setPengNum(resp.getPpNum());

			// 设置用户特定资料
			user.getUserInfo().setSign(resp.getSign()); // 签名
			user.getUserInfo().setVer(resp.getVer()); // 用户信息版本号

			// 判断当前是否已有本地头像
			String uri = user.getUserInfo().getPhotoUri();

			// With no stored path, a fresh one comes from genPhotoPath; with one, the old file is
			// deleted first and the download below writes to that same path.
			if ((uri == null) || uri.equals(""))
			{
				user.getUserInfo().setPhotoUri(ConnectionService.genPhotoPath());

			} else
			{
				// 删除原有头像
				File tempFile = new File(uri);
				tempFile.delete();
			}

			user.getUserInfo().setPhotoUrl(
					ConnectionService.getHeadPhotoUri(user.getName()));

			HttpDownloader.downLoadFile(user.getUserInfo().getPhotoUrl(), user
					.getUserInfo().getPhotoUri());
		}

		return user;
	}

	/**
	 * Decides whether a full profile fetch is needed and always returns a non-null user; when
	 * nothing is fetched, it is a fresh auto-save UserVO for the name with isUpdated false.
	 */
	public static UserVO getUserFromNet(String name, boolean isDownLoadPhoto)
	{
		UserVO user = null;

		boolean isGetFromNet = true;
		GetUserInfoByNameRequest getUserInfoByNameReq;
		GetUserInfoByNameResponse getUserInfoByNameResp;
		GetUserInfoVerRequest verReq;
		GetUserInfoVerResponse verResp;
		String myVer;
		String respVer;

		// 名称已存在时，版本号一致则无需更新
		if (UserVO.isNameExists(name))
		{
			// 判断版本号
			verReq = new GetUserInfoVerRequest(name);
			// For a known name only a version check is sent. The full fetch is skipped when the
			// server's version equals the stored one, and also when the check gets no reply or a
			// ret other than RET_EXIST.
			verResp = (GetUserInfoVerResponse) ConnectionService
					.sendNoLogicMessage(verReq);

			// myVer and respVer are read only for this debug log.
			if (verResp != null)
			{
				myVer = UserInfoVO.getVer(name);
				respVer = verResp.getVer();
				Log.d(TAG, "myVer=[%s] respVer=[%s]", myVer, respVer);
			}

			if (verResp != null
					&& verResp.getRet() == GetUserInfoVerResponse.RET_EXIST)
			{
				if (UserInfoVO.getVer(name).equals(verResp.getVer()))
				{
					isGetFromNet = false;
				}
			} else
			{
				isGetFromNet = false;
			}
		}

		// 判断当前头像路径是否存在，不能存在时则强制从网络加载
		String uri = UserInfoVO.getPhotoUriFromDb(name);
		String url = UserInfoVO.getPhotoUrlFromDb(name);

		// A missing stored photo path or URL overrides the version result and forces a fetch.
		// Example: known name, equal versions, but an empty URL gives isGetFromNet true.
		if ((uri == null) || (uri.equals(""))
				|| (url == null || (url.equals(""))))
		{
			isGetFromNet = true;
		}

		if (isGetFromNet)
		{
			// 实际到后台获取会员信息
			getUserInfoByNameReq = new GetUserInfoByNameRequest();
			getUserInfoByNameReq.setName(name);
			getUserInfoByNameResp = ConnectionService
					.sendGetUserInfoByName(getUserInfoByNameReq);

			if (getUserInfoByNameResp != null
					&& getUserInfoByNameResp.getRet() == GetUserInfoByNameResponse.RET_EXIST)
			{
				user = new UserVO(true, name);

				// 设置用户基本资料
				user.getUserInfo().setNick(getUserInfoByNameResp.getNick());
				user.getUserInfo().setSex(getUserInfoByNameResp.getSex());
				user.getUserInfo().setAge(getUserInfoByNameResp.getAge());
				user.getUserInfo().setProvince(
						getUserInfoByNameResp.getProvince());
				user.getUserInfo().setCity(getUserInfoByNameResp.getCity());
				user.getUserInfo().setArea(getUserInfoByNameResp.getArea());

				user.getUserInfo().setMoney(getUserInfoByNameResp.getMoney());
				user.getUserInfo().setGlamour(
						getUserInfoByNameResp.getGlamour());

				user.setPengNum(getUserInfoByNameResp.getPpNum());

				// 设置用户特定资料
				user.getUserInfo().setSign(getUserInfoByNameResp.getSign()); // 签名
				user.getUserInfo().setVer(getUserInfoByNameResp.getVer()); // 用户信息版本号

				// 判断当前是否已有本地头像
				uri = user.getUserInfo().getPhotoUri();

				if ((uri == null) || (uri.equals("")))
				{
					user.getUserInfo().setPhotoUri(
							ConnectionService.genPhotoPath());
				} else
				{
					// 删除原有头像
					File tempFile = new File(uri);
					tempFile.delete();
				}

				user.getUserInfo().setPhotoUrl(
						ConnectionService.getHeadPhotoUri(user.getName()));

				// Forcing the flag means a successful fetch always downloads the photo, whatever
				// the caller passed.
				isDownLoadPhoto = true;
				user.setUpdated(true);
			}
		}

		// 创建一个没有任何信息的用户信息
		if (user == null)
		{
			// Reached when no fetch happened or the fetch failed; the constructor still inserts a
			// t_user row for an unknown name.
			user = new UserVO(true, name);
		}

		{
			// 如果并没有设置过获取过头像，则强制下载目标头像
			boolean isNullPhoto = false;
			if (user.getUserInfo().getPhoto() == null)
			{
				isNullPhoto = true;
			}

			// 实际获取头像
			if ((isDownLoadPhoto && user.isUpdated) || isNullPhoto)
			{
				HttpDownloader.downLoadFile(user.getUserInfo().getPhotoUrl(),
						user.getUserInfo().getPhotoUri());
			}
		}

		return user;
	}

	/**
	 * Makes the same decision as the name overload but fills the given user in place; user must be
	 * non-null because its name is read first. After no fetch or a failed fetch, the user comes
	 * back unchanged apart from a possible photo download.
	 */
	public static UserVO getUserFromNet(UserVO user, boolean isDownLoadPhoto)
	{
		boolean isGetFromNet = true;
		GetUserInfoByNameRequest getUserInfoByNameReq;
		GetUserInfoByNameResponse getUserInfoByNameResp;
		GetUserInfoVerRequest verReq;
		GetUserInfoVerResponse verResp;

		String name = user.getName();
		String myVer;
		String respVer;

		// 名称已存在时，版本号一致则无需更新
		if (UserVO.isNameExists(name))
		{
			// 判断版本号
			verReq = new GetUserInfoVerRequest(name);
			verResp = (GetUserInfoVerResponse) ConnectionService
					.sendNoLogicMessage(verReq);

			if (verResp != null)
			{
				myVer = UserInfoVO.getVer(name);
				respVer = verResp.getVer();
				Log.d(TAG, "myVer=[%s] respVer=[%s]", myVer, respVer);
			}

			if (verResp != null
					&& verResp.getRet() == GetUserInfoVerResponse.RET_EXIST)
			{
				if (UserInfoVO.getVer(name).equals(verResp.getVer()))
				{
					isGetFromNet = false;
				}
			} else
			{
				isGetFromNet = false;
			}
		}

		// 判断当前头像路径是否存在，不能存在时则强制从网络加载
		String uri = UserInfoVO.getPhotoUriFromDb(name);
		String url = UserInfoVO.getPhotoUrlFromDb(name);

		if ((uri == null) || (uri.equals(""))
				|| (url == null || (url.equals(""))))
		{
			isGetFromNet = true;
		}

		if (isGetFromNet)
		{
			// 实际到后台获取会员信息
			getUserInfoByNameReq = new GetUserInfoByNameRequest();
			getUserInfoByNameReq.setName(name);
			getUserInfoByNameResp = ConnectionService
					.sendGetUserInfoByName(getUserInfoByNameReq);

			if (getUserInfoByNameResp != null
					&& getUserInfoByNameResp.getRet() == GetUserInfoByNameResponse.RET_EXIST)
			{
				// 设置用户基本资料
				user.getUserInfo().setNick(getUserInfoByNameResp.getNick());
				user.getUserInfo().setSex(getUserInfoByNameResp.getSex());
				user.getUserInfo().setAge(getUserInfoByNameResp.getAge());
				user.getUserInfo().setProvince(
						getUserInfoByNameResp.getProvince());
				user.getUserInfo().setCity(getUserInfoByNameResp.getCity());
				user.getUserInfo().setArea(getUserInfoByNameResp.getArea());

				user.getUserInfo().setMoney(getUserInfoByNameResp.getMoney());
				user.getUserInfo().setGlamour(
						getUserInfoByNameResp.getGlamour());

				user.setPengNum(getUserInfoByNameResp.getPpNum());

				// 设置用户特定资料
				user.getUserInfo().setSign(getUserInfoByNameResp.getSign()); // 签名
				user.getUserInfo().setVer(getUserInfoByNameResp.getVer()); // 用户信息版本号

				// 判断当前是否已有本地头像
				uri = user.getUserInfo().getPhotoUri();

				if ((uri == null) || (uri.equals("")))
				{
					user.getUserInfo().setPhotoUri(
							ConnectionService.genPhotoPath());
				} else
				{
					// 删除原有头像
					File tempFile = new File(uri);
					tempFile.delete();
				}

				user.getUserInfo().setPhotoUrl(
						ConnectionService.getHeadPhotoUri(user.getName()));

				isDownLoadPhoto = true;

				user.setUpdated(true);
			}
		}

		{
			// 如果并没有设置过获取过头像，则强制下载目标头像
			boolean isNullPhoto = false;
			if (user.getUserInfo().getPhoto() == null)
			{
				isNullPhoto = true;
			}

			// 实际获取头像
			if ((isDownLoadPhoto && user.isUpdated()) || isNullPhoto)
			{
				HttpDownloader.downLoadFile(user.getUserInfo().getPhotoUrl(),
						user.getUserInfo().getPhotoUri());

				// Unlike the name overload, a download here also marks the user as updated.
				user.setUpdated(true);
			}
		}

		return user;
	}

	public boolean isUpdated()
	{
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated)
	{
		this.isUpdated = isUpdated;
	}
}
