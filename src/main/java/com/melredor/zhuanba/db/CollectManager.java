/*
 * Keeps starred coupons in a local SQLite table: one row per article_id, with the owning site, the
 * save date and the whole item as JSON. Every public method calls open first, which lazily creates
 * one SQLiteOpenHelper on the application context, so callers need no setup step. Reads rebuild
 * items from the stored JSON and mark them collected, newest row first.
 */
package com.melredor.zhuanba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The store coupons the user keeps on the device (star on a coupon), per store site, newest first.
 */
public class CollectManager {

    private static final String TABLE = "collect";
    /**
     * Created once per manager and reused; each CollectManager instance has its own helper.
     */
    private SQLiteOpenHelper helper;

    /** Opens the database; the other methods open it themselves when needed. */
    public void open(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "collect.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // article_id is UNIQUE, so a second save of the same coupon replaces its row
                    // instead of adding a duplicate.
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "article_id TEXT UNIQUE, site TEXT, collect_date TEXT, data TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public void addCollect(Context context, YouHuiListModle modle, String site) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("article_id", modle.getArticle_id());
        values.put("site", site);
        values.put("collect_date", DateUtils.formatNow("yyyy-MM-dd"));
        values.put("data", JsonUtils.toJson(modle));
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a fresh AUTOINCREMENT
        // _id. Starring again therefore moves the item to the top of the newest-first order and
        // refreshes its date.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeCollect(Context context, String articleId) {
        open(context);
        helper.getWritableDatabase().delete(TABLE, "article_id = ?", new String[]{articleId});
    }

    /** The coupons kept for any of the given store sites. */
    public LinkedList<YouHuiListModle> querySites(Context context, String[] sites) {
        StringBuilder where = new StringBuilder("site IN (");
        // Adds one placeholder per site, so two sites give "site IN (?,?)", with the site names
        // bound as arguments.
        for (int i = 0; i < sites.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        return query(context, where.toString(), sites);
    }

    public LinkedList<YouHuiListModle> queryAll(Context context) {
        return query(context, null, null);
    }

    private LinkedList<YouHuiListModle> query(Context context, String where, String[] args) {
        open(context);
        LinkedList<YouHuiListModle> list = new LinkedList<YouHuiListModle>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data", "collect_date"},
                where, args, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                YouHuiListModle modle;
                try {
                    modle = JsonUtils.parseObject(new JSONObject(cursor.getString(0)), YouHuiListModle.class);
                } catch (Exception e) {
                    modle = null;
                }
                if (modle != null) {
                    // Collected state and date come from the table, not from the stored JSON, so
                    // every item returned shows as collected, with the date it was saved.
                    modle.setCollect_flag("1");
                    modle.setArticle_collect_date(cursor.getString(1));
                    list.add(modle);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
