/*
 * Stores events in one SQLite table and tags each row with the collector base URL it is bound for.
 * The database is opened lazily through db, which builds the helper on first use. insert writes a
 * row and trims the table to a cap. countNotUploaded and queryNotUploaded select rows of one URL
 * whose Uploaded is 0, oldest first. markUploaded sets Uploaded on them by logid after a batch is
 * accepted. Upload never deletes rows; only the trim in insert removes them.
 */
package com.base.track.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The stored events, one table; each row keeps the collector base URL it is bound for. */
public class DbDataHelper {
    private static final String TABLE = "track_event";
    /**
     * The order here matches the index reads in query, 0 for logid through 17 for isWrite;
     * base_url is left out, so a bean read back does not carry its URL.
     */
    private static final String[] COLUMNS = {"logid", "trackDetail", "eventId", "pageName", "logType",
            "user_id", "deviceInfo", "logLevel", "trace_id", "server_id", "game_id", "sdk_ver", "app_id",
            "model_name", "is_focus", "trackSn", "Uploaded", "isWrite"};
    private static DbDataHelper instance;
    private SQLiteOpenHelper helper;

    public static synchronized DbDataHelper getInstance() {
        if (instance == null) {
            instance = new DbDataHelper();
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build one helper; the helper keeps the
     * application context, not the caller's.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "base_track.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the database file is first created; base_url is the one
                    // column BaseBean has no field for.
                    db.execSQL("CREATE TABLE " + TABLE + " (base_url TEXT, logid TEXT, trackDetail TEXT,"
                            + " eventId TEXT, pageName TEXT, logType TEXT, user_id TEXT, deviceInfo TEXT,"
                            + " logLevel TEXT, trace_id TEXT, server_id TEXT, game_id TEXT, sdk_ver TEXT,"
                            + " app_id TEXT, model_name TEXT, is_focus TEXT, trackSn TEXT,"
                            + " Uploaded INTEGER, isWrite INTEGER)");
                }

                // With version 1 and an empty upgrade, existing databases keep the table they were
                // created with, and a changed CREATE statement reaches only new installs.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Stores the event for that URL and drops the oldest rows beyond maxCount. */
    public void insert(Context context, String baseUrl, BaseBean bean, int maxCount) {
        SQLiteDatabase db = db(context);
        // The caller's bean is marked as written as well as the row.
        bean.isWrite = 1;
        ContentValues values = new ContentValues();
        values.put("base_url", baseUrl);
        values.put("logid", bean.logid);
        values.put("trackDetail", bean.trackDetail);
        values.put("eventId", bean.eventId);
        values.put("pageName", bean.pageName);
        values.put("logType", bean.logType);
        values.put("user_id", bean.user_id);
        values.put("deviceInfo", bean.deviceInfo);
        values.put("logLevel", bean.logLevel);
        values.put("trace_id", bean.trace_id);
        values.put("server_id", bean.server_id);
        values.put("game_id", bean.game_id);
        values.put("sdk_ver", bean.sdk_ver);
        values.put("app_id", bean.app_id);
        values.put("model_name", bean.model_name);
        values.put("is_focus", bean.is_focus);
        values.put("trackSn", bean.trackSn);
        values.put("Uploaded", bean.Uploaded);
        values.put("isWrite", bean.isWrite);
        db.insert(TABLE, null, values);
        // Trims across all URLs: keeps the maxCount highest rowids and deletes the rest, uploaded
        // or not. With maxCount 500, inserting a 501st row drops the oldest one. maxCount 0
        // empties the table, the new row included; a negative maxCount means no limit in SQLite,
        // so nothing is deleted.
        db.delete(TABLE, "rowid NOT IN (SELECT rowid FROM " + TABLE + " ORDER BY rowid DESC LIMIT ?)",
                new String[]{String.valueOf(maxCount)});
    }

    public long countNotUploaded(Context context, String baseUrl) {
        return DatabaseUtils.queryNumEntries(db(context), TABLE, "base_url = ? AND Uploaded = 0",
                new String[]{baseUrl});
    }

    /** The oldest rows for that URL not yet uploaded, at most limit of them. */
    public List<BaseBean> queryNotUploaded(Context context, String baseUrl, int limit) {
        // rowid ASC is insertion order, so batches go out oldest first; the limit is passed as
        // text, as SQLiteDatabase.query takes it.
        return query(context, "base_url = ? AND Uploaded = 0", baseUrl, "rowid ASC", String.valueOf(limit));
    }

    public void markUploaded(Context context, List<BaseBean> beans) {
        SQLiteDatabase db = db(context);
        ContentValues values = new ContentValues();
        values.put("Uploaded", 1);
        // One transaction per batch: if any update throws, endTransaction runs without success and
        // none of the updates are kept.
        db.beginTransaction();
        try {
            for (BaseBean bean : beans) {
                // Matches by logid, so every row sharing that logid is marked.
                db.update(TABLE, values, "logid = ?", new String[]{bean.logid});
                bean.Uploaded = 1;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The newest row stored for that URL, or null. */
    public BaseBean queryLatestBean(Context context, String baseUrl) {
        // The newest row by rowid, among uploaded and not-uploaded rows alike.
        List<BaseBean> beans = query(context, "base_url = ?", baseUrl, "rowid DESC", "1");
        return beans.isEmpty() ? null : beans.get(0);
    }

    private List<BaseBean> query(Context context, String selection, String baseUrl, String order, String limit) {
        List<BaseBean> beans = new ArrayList<>();
        // The selection arguments hold only baseUrl, so every selection passed here must have
        // exactly one placeholder.
        Cursor c = db(context).query(TABLE, COLUMNS, selection, new String[]{baseUrl}, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                BaseBean bean = new BaseBean();
                bean.logid = c.getString(0);
                bean.trackDetail = c.getString(1);
                bean.eventId = c.getString(2);
                bean.pageName = c.getString(3);
                bean.logType = c.getString(4);
                bean.user_id = c.getString(5);
                bean.deviceInfo = c.getString(6);
                bean.logLevel = c.getString(7);
                bean.trace_id = c.getString(8);
                bean.server_id = c.getString(9);
                bean.game_id = c.getString(10);
                bean.sdk_ver = c.getString(11);
                bean.app_id = c.getString(12);
                bean.model_name = c.getString(13);
                bean.is_focus = c.getString(14);
                bean.trackSn = c.getString(15);
                bean.Uploaded = c.getInt(16);
                bean.isWrite = c.getInt(17);
                beans.add(bean);
            }
        } finally {
            // Closed in finally so that a failing read still releases the cursor.
            c.close();
        }
        return beans;
    }
}
