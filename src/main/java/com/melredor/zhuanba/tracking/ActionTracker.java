/*
 * Keeps a per-user history of viewed goods in a SQLite database that init opens lazily, and every
 * public method calls init first. save deletes the user's earlier row for the same goods before
 * inserting a new one. Each goods therefore appears once per user with the latest date, and the
 * new row's larger AUTOINCREMENT _id ranks it newest. query runs SQL given by the caller and
 * rebuilds goods from the data column, dropping rows whose JSON does not parse. delete removes one
 * goods' rows for the signed-in user.
 */
package com.melredor.zhuanba.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The goods a user has viewed (table taoke): one row per view, per user (userMid), the date of the
 * view and the goods as JSON. BrowseHistoryFragment pages through it by _id.
 */
public class ActionTracker {

    private static final String TABLE = "taoke";
    /**
     * Created once and kept for the tracker's life; it holds the application context, so no screen
     * is held.
     */
    private SQLiteOpenHelper helper;

    public void init(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "history.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // article_id and userMid find a user's earlier view of the same goods; data
                    // holds the whole goods as JSON.
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "userMid TEXT, article_id TEXT, article_history_date TEXT, data TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /** Records that the signed-in user viewed modle today; an earlier row of the same goods goes. */
    public void save(Context context, YouHuiListModle modle) {
        init(context);
        String mid = UserInfoModle.getMid(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Viewing goods A on two days leaves a single row, carrying the second day's date.
        db.delete(TABLE, "userMid = ? AND article_id = ?", new String[]{mid, modle.getArticle_id()});
        ContentValues values = new ContentValues();
        values.put("userMid", mid);
        values.put("article_id", modle.getArticle_id());
        // Only the day is kept, so views on the same day store the same date.
        values.put("article_history_date", DateUtils.formatNow("yyyy-MM-dd"));
        values.put("data", JsonUtils.toJson(modle));
        db.insert(TABLE, null, values);
    }

    /** Runs a select on the table; each row gives its goods with the date of the view. */
    public LinkedList<YouHuiListModle> query(Context context, String sql, String[] args) {
        init(context);
        LinkedList<YouHuiListModle> list = new LinkedList<YouHuiListModle>();
        // The select must return the data and article_history_date columns, because both are read
        // by name.
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            int data = cursor.getColumnIndex("data");
            int date = cursor.getColumnIndex("article_history_date");
            while (cursor.moveToNext()) {
                YouHuiListModle modle;
                // The catch is per row, so one bad row is skipped and the rest of the page still
                // loads.
                try {
                    modle = JsonUtils.parseObject(new JSONObject(cursor.getString(data)), YouHuiListModle.class);
                } catch (Exception e) {
                    modle = null;
                }
                if (modle != null) {
                    // The row's date overrides whatever date the stored JSON held.
                    modle.setArticle_history_date(cursor.getString(date));
                    list.add(modle);
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return list;
    }

    /** Removes the signed-in user's views of the goods articleId. */
    public void delete(Context context, String articleId) {
        // Opens the database first, as save and query do, so delete also works as the first call.
        init(context);
        helper.getWritableDatabase().delete(TABLE, "userMid = ? AND article_id = ?",
                new String[]{UserInfoModle.getMid(context), articleId});
    }
}
