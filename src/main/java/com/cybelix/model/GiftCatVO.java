/*
 * Stores gift categories in a SQLite table reached through DbManager, keyed in practice by the
 * external cid rather than the autoincrement _id. addGiftCat looks a cid up with isGiftCatExist
 * and then updates or inserts, so repeated adds keep one row per cid as long as rows come only
 * through it. getGiftCatByVO chains that upsert with getGiftCatById to return the stored row,
 * including its _id and picPath. deleteCatGifts clears the gifts of a category from the gift table
 * but leaves the category row itself.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物分类VO
 */
public class GiftCatVO {
    private static final String TAG = "=====GiftCatVO=====";
    public static final String TABLE_NAME = "t_giftCat";
    /**
     * Column order here is the order the readers below rely on: index 0 _id, 1 cid, 2 cname, 3
     * picPath, 4 picNet.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "cid integer NOT NULL," +
            "cname text NOT NULL," +
            "picPath text," +
            "picNet text);";
    /**
     * Set only when read back from the table; objects built by callers leave it 0 until reloaded.
     */
    private int _id;
    private int cid;
    private String cname;//种类名称
    private String picPath;//图片路径
    private String picNet;//网络图片

    /**
     * 更新自己
     */
    public static void updateGiftCat(GiftCatVO gc) {
        // Only cname and picNet are rewritten; the stored picPath survives an update.
        ContentValues cv = new ContentValues();
        cv.put("cname", gc.getCname());
        cv.put("picNet", gc.getPicNet());
        DbManager.getInstance().updateValues(TABLE_NAME, cv, "cid=" + gc.getCid());
    }
    /**
     * 删除分类里面的所有东西
     */
    public static void deleteCatGifts(int cid) {
        // Works on the t_gift table, not this one, matching gifts by their cid.
        DbManager.getInstance().getMyDb().delete("t_gift", "cid=?", new String[]{cid + ""});
    }

    /*
     * 检查cid是否在表中，如果存在则返回true，如果没有则返回false
     */
    public static boolean isGiftCatExist(int cid) {
        // count(cid) always returns one row, so true only when at least one category has the cid.
        String sql = "select count(cid) from " + TABLE_NAME + " where cid=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{cid + ""});
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return false;
        } else {
            int count = c.getInt(0);
            c.close();
            if (count > 0) return true;
            return false;
        }
    }

    /**
     * 获取分类的总个数
     */
    public static int getGiftCatCount() {
        // Counts rows, which equals the number of distinct cids only while rows are added through
        // addGiftCat.
        String sql = "select count(cid) from " + TABLE_NAME;
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, null);
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return 0;
        } else {
            int count = c.getInt(0);
            c.close();
            return count;
        }
    }
    /**
     * 有则更新,无则插入
     */
    public static void addGiftCat(GiftCatVO vo) {
        // The check and the write are two separate calls with nothing holding them together.
        if (isGiftCatExist(vo.getCid())) {
            updateGiftCat(vo);
        } else {
            ContentValues args = new ContentValues();
            args.put("cid", vo.getCid());
            args.put("cname", vo.getCname());
            args.put("picPath", vo.getPicPath());
            args.put("picNet", vo.getPicNet());
            DbManager.getInstance().insertValues(TABLE_NAME, args);
        }
    }

    /**
     * 获取所有分类
     */
    public static List<GiftCatVO> getAllCat() {
        List<GiftCatVO> list = new ArrayList<GiftCatVO>();
        // Rows come back in the table's own order; an empty table gives an empty list, not null.
        String sql = "select * from " + TABLE_NAME;
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            GiftCatVO vo = new GiftCatVO();
            vo.set_id(c.getInt(0));
            vo.setCid(c.getInt(1));
            vo.setCname(c.getString(2));
            vo.setPicPath(c.getString(3));
            vo.setPicNet(c.getString(4));
            list.add(vo);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * 根据id获取
     */
    public static GiftCatVO getGiftCatById(int cid) {
        // Returns null for an unknown cid; if several rows share the cid, only the first is read.
        String sql = "select * from " + TABLE_NAME + " where cid=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{cid + ""});
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return null;
        } else {
            GiftCatVO vo = new GiftCatVO();
            vo.set_id(c.getInt(0));
            vo.setCid(c.getInt(1));
            vo.setCname(c.getString(2));
            vo.setPicPath(c.getString(3));
            vo.setPicNet(c.getString(4));
            c.close();
            return vo;
        }
    }

    /**
     * Returns the row as stored after the upsert, e.g. a cid already present keeps its old picPath
     * even if gc carries a new one.
     */
    public static GiftCatVO getGiftCatByVO(GiftCatVO gc) {
        addGiftCat(gc);
        return getGiftCatById(gc.getCid());
    }

    /**
     * GETTER AND SETTER
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicNet() {
        return picNet;
    }

    public void setPicNet(String picNet) {
        this.picNet = picNet;
    }
}
