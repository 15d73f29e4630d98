/*
 * Represents one row of the local user-info table and keeps it in step with the database through
 * DbManager. An instance built with the public constructor is in auto mode: it inserts a row for
 * its name when none exists, each setter writes its column back at once, and each getter reads its
 * column lazily while the cached field still holds its unset value. getUserByName instead builds a
 * detached copy from a full row, and that copy's accessors touch only memory. Photo methods turn
 * stored file paths into bitmaps through PictureService, and getBigPhotoFromNet fetches a large
 * head photo from the server, downloads it and rebuilds the small photo from it.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.cybelix.db.DbManager;
import com.cybelix.net.messages.GetBigHeadPhotoRequest;
import com.cybelix.net.messages.GetBigHeadPhotoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;

public class UserInfoVO {

	public static final String TABLE_NAME_USER_INFO = "t_user_info";
	public static final String TABLE_NAME_USER_INFO_EXTRA = "t_user_info_extra";

	/**
	 * Stored in the sex column; setSex maps these two codes to the sexDesc text and leaves sexDesc
	 * alone for any other value.
	 */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	// used in forbiddenUnfollow
	public static final int FORBIDDEN_UNFOLLOW_NO = 1;
	public static final int FORBIDDEN_UNFOLLOW_YES = 2;

	/**
	 * Column order here fixes the positions getUserByName reads (name is index 0, ver is index
	 * 23), so a new column must go at the end or those indices must change with it. Defaults give
	 * a new row sex female, -1 for the birth and location numbers, and 0 for money and glamour.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_USER_INFO
			+ " (" 
			+ "name text PRIMARY KEY,"
			+ "pengNum integer," 
			+ "nick text,"
			+ "deviceId text," 
			+ "phone text,"
			+ "sex integer DEFAULT "+SEX_FEMALE+"," 
			+ "sexDesc text DEFAULT 女,"
			+ "age integer,"
			+ "birthYear integer DEFAULT -1,"
			+ "birthMonth intege DEFAULT -1,"
			+ "birthDay integer DEFAULT -1," 
			+ "area text," 
			+ "province integer DEFAULT -1," 
			+ "city integer DEFAULT -1," 
			+ "photoUri text,"
			+ "email text," 
			+ "money integer DEFAULT 0," 
			+ "glamour integer DEFAULT 0,"
			+ "sign text,"
			+ "forbiddenUnfollow integer DEFAULT "+FORBIDDEN_UNFOLLOW_NO+","
			+ "photoUrl text," 
			+ "bigPhoto text,"
			+ "bigPhotoUrl text,"
			+ "ver text DEFAULT ''"
			+ ");";

	/**
	 * Selects write-through mode. It starts true, so the private constructor also begins in auto
	 * mode; getUserByName clears it right after construction and before any setter runs, so
	 * loading a row writes nothing back.
	 */
	private boolean isAuto = true;

	private String name;
	/**
	 * Number fields start at -1 and strings at null to mean not loaded; in auto mode a getter
	 * queries the database while its field still holds such a value.
	 */
	private int pengNum = -1;
	private String nick;
	private String deviceId;
	private String phone;
	private int sex = -1;
	private String sexDesc;
	private int age = -1;
	private int birthYear = -1;
	private int birthMonth = -1;
	private int birthDay = -1;
	private String area;
	private int province = -1;
	private int city = -1;
	private String photoUri;
	private String email;
	private int money = -1;
	private int glamour = -1;
	private String sign;
	private int forbiddenUnfollow = -1;
	private String photoUrl;
	private String bigPhotoUrl;
	private String ver;
	private String bigPhotoUri;
	/**
	 * distance, telepathyStatus and tmpPhoto live only in memory and have no column in the table.
	 */
	private int distance = -1;
	
	private int telepathyStatus;

	/**
	 * Holds the last bitmap decoded by setPhotoUri, getPhoto or getBigPhoto, so its content
	 * depends on which of these ran last.
	 */
	private Bitmap photo;
	private Bitmap tmpPhoto;

	/**
	 * Returns null when the name has no row. Otherwise it reads the whole row by column position
	 * into a detached instance, whose setters only fill fields because isAuto is false. setSex
	 * runs before setSexDesc, so the stored sexDesc text replaces the one setSex derived.
	 * setPhotoUri also decodes the photo file while the row is loaded.
	 */
	public static UserInfoVO getUserByName(String name) {
		if (DbManager.getInstance().isNameExists(name)) {

			UserInfoVO uf = null;
			Cursor c = null;

			String query = "select * from " + TABLE_NAME_USER_INFO + " where name=?";

			c = DbManager.getInstance().getMyDb().rawQuery(query, new String[] { name });

			c.moveToFirst();
			// Covers the row disappearing between the existence check and this query.
			if (c.isAfterLast()) {
				c.close();
			} else {

				uf = new UserInfoVO();
				uf.isAuto = false;
				uf.setName(c.getString(0));
				uf.setPengNum(c.getInt(1));
				uf.setNick(c.getString(2));
				uf.setDeviceId(c.getString(3));
				uf.setPhone(c.getString(4));
				uf.setSex(c.getInt(5));
				uf.setSexDesc(c.getString(6));
				uf.setAge(c.getInt(7));
				uf.setBirthYear(c.getInt(8));
				uf.setBirthMonth(c.getInt(9));
				uf.setBirthDay(c.getInt(10));
				uf.setArea(c.getString(11));
				uf.setProvince(c.getInt(12));
				uf.setCity(c.getInt(13));
				uf.setPhotoUri(c.getString(14));
				uf.setEmail(c.getString(15));
				uf.setMoney(c.getInt(16));
				uf.setGlamour(c.getInt(17));
				uf.setSign(c.getString(18));
				uf.setForbiddenUnfollow(c.getInt(19));
				uf.setPhotoUrl(c.getString(20));
				uf.setBigPhotoUri(c.getString(21));
				uf.setBigPhotoUrl(c.getString(22));
				uf.setVer(c.getString(23));

				c.close();
			}
			return uf;
		} else {
			return null;
		}
	}

	private UserInfoVO() {
	}

	/**
	 * With isAuto true, setName inserts a row holding only the name when none exists, so later
	 * setters have a row to update; with false, nothing is written.
	 */
	public UserInfoVO(boolean isAuto, String name) {
		this.isAuto = isAuto;
		this.setName(name);

	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
		
		if (isAuto) {
			// The existence check comes first because name is the primary key and a second insert
			// for the same name would fail.
			if(!DbManager.getInstance().isNameExists(name)){
				ContentValues values = new ContentValues();
				values.put("name", name);
				DbManager.getInstance().insertValues(TABLE_NAME_USER_INFO, values);
			}
		}
	}

	/**
	 * Builds the WHERE clause for updates by quoting the name as an SQL literal, e.g. O'Neil
	 * becomes name='O''Neil'. The quoting is needed because updateValues receives a finished
	 * clause, with no argument array.
	 */
	private String whereName() {
		return "name=" + DatabaseUtils.sqlEscapeString(name);
	}

	public int getPengNum() {
		return pengNum;
	}

	/**
	 * 只更新UserInfoVO的值
	 * 
	 * @param pengNum
	 */
	public void setPengNumWithUser(int pengNum) {
		// The stored pengNum is left as it was, so the row and this instance can hold different
		// numbers until setPengNum is called.
		this.pengNum = pengNum;
	}

	public void setPengNum(int pengNum) {
		this.pengNum = pengNum;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("pengNum", pengNum);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * In auto mode a null or empty nick counts as not loaded, so the column is read again on every
	 * call until it holds a non-empty value; the other string getters follow the same rule.
	 */
	public String getNick() {
		if (!isAuto) {
			return nick;
		} else {
			if (nick == null || nick.equals("")) {
				nick = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "nick", "name=?",
						new String[] { name });
				return nick;
			} else {
				return nick;
			}
		}
	}

	/**
	 * Reads the column directly, with no instance created, so no row is inserted for an unknown
	 * name.
	 */
	public static String getNickByName(String name) {
		String nickname = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "nick", "name=?",
		        new String[] { name });
		return nickname;
    }


	public void setNick(String nick) {
		this.nick = nick;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("nick", nick);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getDeviceId() {
		if (!isAuto) {
			return deviceId;
		} else {
			if (deviceId == null || deviceId.equals("")) {
				deviceId = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "deviceId", "name=?",
						new String[] { name });
				return deviceId;
			} else {
				return deviceId;
			}
		}
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("deviceId", deviceId);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getPhone() {
		if (!isAuto) {
			return phone;
		} else {
			if (phone == null || phone.equals("")) {
				phone = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "phone", "name=?",
						new String[] { name });
				return phone;
			} else {
				return phone;
			}
		}
	}

	public void setPhone(String phone) {
		this.phone = phone;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("phone", phone);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * Values of 0 or less count as not loaded: the -1 start value leads to one query, and after
	 * that a stored 1 or 2 is returned from memory.
	 */
	public int getSex() {
		if (!isAuto) {
			return sex;
		} else {
			if (sex > 0) {
				return sex;
			} else {
				sex = DbManager.getInstance()
						.getOneFieldInt(TABLE_NAME_USER_INFO, "sex", "name=?", new String[] { name });
				return sex;
			}
		}
	}

	/**
	 * For a known code in auto mode this issues two updates, one inside setSexDesc and one for sex
	 * itself. The female case falls into default, which only breaks, so any code other than 1 or 2
	 * is stored with sexDesc unchanged.
	 */
	public void setSex(int sex) {
		this.sex = sex;
		switch (sex) {
		case SEX_MALE:
			setSexDesc("男");
			break;
		case SEX_FEMALE:
			setSexDesc("女");
		default:
			break;
		}
		
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("sex", sex);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getSexDesc() {
		if (!isAuto) {
			return sexDesc;
		} else {
			if (sexDesc == null || sexDesc.equals("")) {
				sexDesc = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "sexDesc", "name=?",
						new String[] { name });
				return sexDesc;
			} else {
				return sexDesc;
			}
		}
	}

	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("sexDesc", sexDesc);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * Because the test is age > 0, a stored age of 0 is queried again on every call; the three
	 * birth getters use the same test.
	 */
	public int getAge() {
		if (!isAuto) {
			return age;
		} else {
			if (age > 0) {
				return age;
			} else {
				age = DbManager.getInstance()
						.getOneFieldInt(TABLE_NAME_USER_INFO, "age", "name=?", new String[] { name });
				return age;
			}
		}
	}

	public void setAge(int age) {
		this.age = age;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("age", age);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getBirthYear() {
		if (!isAuto) {
			return birthYear;
		} else {
			if (birthYear > 0) {
				return birthYear;
			} else {
				birthYear = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "birthYear", "name=?",
						new String[] { name });
				return birthYear;
			}
		}
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("birthYear", birthYear);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getBirthMonth() {
		if (!isAuto) {
			return birthMonth;
		} else {
			if (birthMonth > 0) {
				return birthMonth;
			} else {
				birthMonth = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "birthMonth", "name=?",
						new String[] { name });
				return birthMonth;
			}
		}
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("birthMonth", birthMonth);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getBirthDay() {
		if (!isAuto) {
			return birthDay;
		} else {
			if (birthDay > 0) {
				return birthDay;
			} else {
				birthDay = DbManager.getInstance()
						.getOneFieldInt(TABLE_NAME_USER_INFO, "birthDay", "name=?", new String[] { name });
				return birthDay;
			}
		}
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("birthDay", birthDay);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getArea() {
		if (!isAuto) {
			return area;
		} else {
			if (area == null || area.equals("")) {
				area = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "area", "name=?",
						new String[] { name });
				return area;
			} else {
				return area;
			}
		}
	}

	public void setArea(String area) {
		this.area = area;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("area", area);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * Here 0 counts as a loaded value because the test is >= 0, so only a negative value triggers
	 * a query; city, money and glamour use the same rule. For example money starts at -1, the
	 * first call reads the column default 0 and keeps it, and later calls return 0 with no query.
	 */
	public int getProvince() {
		if (!isAuto) {
			return province;
		} else {
			if (province >= 0) {
				return province;
			} else {
				province = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "province", "name=?",
						new String[] { name });
				return province;
			}
		}
	}

	public void setProvince(int province) {
		this.province = province;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("province", province);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getCity() {
		if (!isAuto) {
			return city;
		} else {
			if (city >= 0) {
				return city;
			} else {
				city = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "city", "name=?",
						new String[] { name });
				return city;
			}
		}
	}

	public void setCity(int city) {
		this.city = city;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("city", city);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * In auto mode this queries the column on every call and overwrites the field, with no cache
	 * check, so the result is always what the row holds.
	 */
	public String getPhotoUri() {
		if (!isAuto) {
			return photoUri;
		} else {
			photoUri = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUri", "name=?",
					new String[] { name });
			return photoUri;
		}
	}
	
	/**
	 * Decodes the new file straight away so that photo matches the new path.
	 */
	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
		// 同时也重新设置小图
		this.photo = PictureService.getPicByUri(photoUri);
		
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("photoUri", photoUri);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getEmail() {
		if (!isAuto) {
			return email;
		} else {
			if (email == null || email.equals("")) {
				email = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "email", "name=?",
						new String[] { name });
				return email;
			} else {
				return email;
			}
		}
	}

	public void setEmail(String email) {
		this.email = email;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("email", email);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getMoney() {
		if (!isAuto) {
			return money;
		} else {
			if (money >= 0) {
				return money;
			} else {
				money = DbManager.getInstance()
						.getOneFieldInt(TABLE_NAME_USER_INFO, "money", "name=?", new String[] { name });
				return money;
			}
		}
	}

	public void setMoney(int money) {
		this.money = money;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("money", money);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public int getGlamour() {
		if (!isAuto) {
			return glamour;
		} else {
			if (glamour >= 0) {
				return glamour;
			} else {
				glamour = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "glamour", "name=?",
						new String[] { name });
				return glamour;
			}
		}
	}

	public void setGlamour(int glamour) {
		this.glamour = glamour;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("glamour", glamour);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public String getSign() {
		if (!isAuto) {
			return sign;
		} else {
			if (sign == null || sign.equals("")) {
				sign = DbManager.getInstance()
						.getOneFieldString(TABLE_NAME_USER_INFO, "sign", "name=?", new String[] { name });
				return sign;
			} else {
				return sign;
			}
		}
	}

	public void setSign(String sign) {
		this.sign = sign;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("sign", sign);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	/**
	 * Both codes are positive, so after one load the cached code is returned; 0 or -1 leads to a
	 * query.
	 */
	public int getForbiddenUnfollow() {
		if (!isAuto) {
			return forbiddenUnfollow;
		} else {
			if (forbiddenUnfollow > 0) {
				return forbiddenUnfollow;
			} else {
				forbiddenUnfollow = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "forbiddenUnfollow", "name=?",
						new String[] { name });
				return forbiddenUnfollow;
			}
		}
	}
	
	public void setForbiddenUnfollow(int forbiddenUnfollow) {
		this.forbiddenUnfollow = forbiddenUnfollow;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("forbiddenUnfollow", forbiddenUnfollow);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}
	
	/**
	 * Decodes the file on each call instead of reusing the photo field, so a file that changed on
	 * disk is picked up; returns null when no path is stored.
	 */
	public Bitmap getPhoto() {
		String fileName = this.getPhotoUri();
		if (fileName == null || fileName.equals("")) {
			return null;
		} else {
			this.photo = PictureService.getPicByUri(fileName);
			return this.photo;
		}
	}
	
	public Bitmap getRoundPhoto() {
		Bitmap photo = getPhoto();
		if(photo == null) {
			return null;
		}
		
		return PictureService.toRound(photo);
	}
	
	/**
	 * Passes 10 as the corner value to PictureService.toRoundCorner; null is returned when there
	 * is no photo to shape.
	 */
	public Bitmap getRoundCornerPhoto() {
		Bitmap photo = getPhoto();
		if(photo == null) {
			return null;
		}
		
		return PictureService.toRoundCorner(photo, 10);
	}
	
	/**
	 * Derives the large file path from the small one by replacing each ".jpp" with "_big.jpp",
	 * e.g. head/42.jpp becomes head/42_big.jpp. getBigPhotoFromNet uses the same rule when it
	 * saves. The bigPhoto column is not read here.
	 */
	public Bitmap getBigPhoto() {
		String fileName = this.getPhotoUri();
		if (fileName == null || fileName.equals("")) {
			return null;
		} else {
			fileName = fileName.replace(".jpp", "_big.jpp");
			this.photo = PictureService.getPicByUri(fileName);
			return this.photo;
		}
	}

	public Bitmap getTmpPhoto() {
		return tmpPhoto;
	}

	
	// ------ photoUrl ------
	public String getPhotoUrl() {
		if (!isAuto) {
			return this.photoUrl;
		} else {
			if (this.photoUrl == null || photoUrl.equals("")) {
				this.photoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUrl", "name=?",
						new String[] { name });
				return photoUrl;
			} else {
				return photoUrl;
			}
		}
    }

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("photoUrl", photoUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
    }
	
	
	// ------ bigPhotoUrl ------
	public String getBigPhotoUrl() {
		if (!isAuto) {
			return this.bigPhotoUrl;
		} else {
			if (this.bigPhotoUrl == null || bigPhotoUrl.equals("")) {
				this.bigPhotoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bigPhotoUrl", "name=?",
						new String[] { name });
				return bigPhotoUrl;
			} else {
				return bigPhotoUrl;
			}
		}
    }

	/**
	 * This field maps to the bigPhoto column; setBigPhotoUri writes that same column.
	 */
	public String getBigPhotoUri() {
		if (!isAuto) {
			return this.bigPhotoUri;
		} else {
			if (this.bigPhotoUri == null || this.bigPhotoUri.equals("")) {
				this.bigPhotoUri = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bigPhoto", "name=?",
						new String[] { name });
				return this.bigPhotoUri;
			} else {
				return this.bigPhotoUri;
			}
		}
	}

	public void setBigPhotoUrl(String bigPhotoUrl) {
		this.bigPhotoUrl = bigPhotoUrl;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("bigPhotoUrl", bigPhotoUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public void setBigPhotoUri(String bigPhotoUri) {
		this.bigPhotoUri = bigPhotoUri;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("bigPhoto", bigPhotoUri);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}
	
	
	// ------ ver ------
	public String getVer() {
		if (!isAuto) {
			return ver;
		} else {
			if (ver == null || ver.equals("")) {
				ver = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "ver", "name=?",
						new String[] { name });
				return ver;
			} else {
				return ver;
			}
		}
	}
	
	/**
	 * Turns a missing value into an empty string, so callers can compare it with no null check,
	 * while the instance getVer can return null.
	 */
	public static String getVer(String name) {
		String ver = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "ver", "name=?", 
        		new String[] { name });
		ver = ver == null ? "" : ver;
		return ver;
	}
	
	/**
	 * Reads the stored path straight from the row, so any value cached in an instance is bypassed;
	 * getPhotoUrlFromDb does the same for photoUrl.
	 */
	public static String getPhotoUriFromDb(String name) {
		String photoUri = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUri", "name=?", 
        		new String[] { name });
		
		return photoUri;
	}
	
	public static String getPhotoUrlFromDb(String name) {
		String photoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUrl", "name=?", 
        		new String[] { name });
		
		return photoUrl;
	}
	
	public void setVer(String ver) {
		this.ver = ver;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("ver", ver);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, whereName());
		}
	}

	public void setTmpPhoto(Bitmap tmpPhoto) {
		this.tmpPhoto = tmpPhoto;
	}
	
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Blocks on a server request and a download. Returns true only when the server reports a photo
	 * and the download returns 0. Both paths are fixed before the download: a user without a small
	 * photo gets a new path from genPhotoPath, and the big path is derived from it. In auto mode
	 * both columns are therefore saved even when the download then fails.
	 */
	public boolean getBigPhotoFromNet(){
		boolean result = false;
		
		GetBigHeadPhotoRequest req = new GetBigHeadPhotoRequest();
		req.setName(this.name);
		
		GetBigHeadPhotoResponse resp = (GetBigHeadPhotoResponse) ConnectionService.sendNoLogicMessage(req);
		// A null response or RET_NONE means there is no large photo, and nothing is changed.
		if (resp != null && resp.getRet() != GetBigHeadPhotoResponse.RET_NONE) {
			// get old photoUri
			String photoUri = this.getPhotoUri();
			if (photoUri == null || photoUri.equals("")) {
				photoUri = ConnectionService.genPhotoPath();
				this.setPhotoUri(photoUri);
			}
			
			String bigFileName = photoUri.replace(".jpp", "_big.jpp"); 
			this.setBigPhotoUri(bigFileName);
			
			// get url
			String bigFileUrl = resp.getPhotoUri();
			this.setBigPhotoUrl(bigFileUrl);
			
			// download and save
			int ret = HttpDownloader.downLoadFile(bigFileUrl, bigFileName);
			if (ret == 0) {
				// Writes a 200 by 200 copy of the downloaded picture over the small photo file, so
				// the small photo is rebuilt from the large one.
				Bitmap bitmap = PictureService.getPicByUri(bigFileName);
				bitmap = PictureService.resizePic(bitmap, 200, 200);
				PictureService.pic2File(bitmap, photoUri, 100);
				result = true;
			}
		}
		
		return result;
	}

	public int getTelepathyStatus() {
		return telepathyStatus;
	}

	public void setTelepathyStatus(int telepathyStatus) {
		this.telepathyStatus = telepathyStatus;
	}
}
