package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号记录（SQLite，库 pritatix.db，表 account）。
 * 密码列 userpwd 原样保存调用方给的 UserBean.getUserpwd()：调用方（PritatixSdkUser.doSdkLogin）已用密钥
 * "pritatix" DES 加密，这里不再加密；查询出的 getUserpwd() 仍是密文，由 UserManager.getPassword 解密。
 */
public class DbUtil {
    private static final String DB_NAME = "pritatix.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "account";
    private static final String[] COLUMNS = {"username", "userpwd", "sid", "token", "timestamp"};

    private static DbUtil _instance = null;
    private SQLiteOpenHelper mHelper;

    private DbUtil() {
    }

    public static synchronized DbUtil defaultDB() {
        if (_instance == null) {
            _instance = new DbUtil();
        }
        return _instance;
    }

    private SQLiteDatabase getDB(Context context) {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "username TEXT NOT NULL UNIQUE, "
                            + "userpwd TEXT, "
                            + "sid TEXT, "
                            + "token TEXT, "
                            + "timestamp TEXT, "
                            + "login_time INTEGER NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 记录一次登录：已有该账号则更新（bean 中为空的密码及为 null 的字段保持原值），否则新增；登录时间设为最新
     */
    public synchronized void newUserLogin(Context context, UserBean userBean) {
        if (userBean == null || TextUtils.isEmpty(userBean.getUsername())) {
            return;
        }
        SQLiteDatabase db = getDB(context);
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(userBean.getUserpwd())) {
            values.put("userpwd", userBean.getUserpwd());
        }
        if (userBean.getSid() != null) {
            values.put("sid", userBean.getSid());
        }
        if (userBean.getToken() != null) {
            values.put("token", userBean.getToken());
        }
        if (userBean.getTimestamp() != null) {
            values.put("timestamp", userBean.getTimestamp());
        }
        values.put("login_time", nextLoginTime(db));

        db.beginTransaction();
        try {
            String[] args = {userBean.getUsername()};
            if (db.update(TABLE, values, "username = ?", args) == 0) {
                values.put("username", userBean.getUsername());
                db.insertOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按用户名查询，不存在返回 null
     */
    public synchronized UserBean queryByUsername(Context context, String username) {
        if (username == null) {
            return null;
        }
        Cursor cursor = getDB(context).query(TABLE, COLUMNS, "username = ?", new String[]{username}, null, null, null);
        try {
            return cursor.moveToFirst() ? toUserBean(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 所有保存的账号，最近登录的在前；没有时为空列表
     */
    public synchronized List<UserBean> getSavedAccount(Context context) {
        List<UserBean> list = new ArrayList<UserBean>();
        Cursor cursor = getDB(context).query(TABLE, COLUMNS, null, null, null, null, "login_time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(toUserBean(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteByUsername(Context context, String username) {
        if (username == null) {
            return;
        }
        getDB(context).delete(TABLE, "username = ?", new String[]{username});
    }

    /**
     * 当前时间，且严格大于已有的最大登录时间，保证同一毫秒内的两次登录也能排序
     */
    private long nextLoginTime(SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        Cursor cursor = db.rawQuery("SELECT MAX(login_time) FROM " + TABLE, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                now = Math.max(now, cursor.getLong(0) + 1);
            }
        } finally {
            cursor.close();
        }
        return now;
    }

    private UserBean toUserBean(Cursor cursor) {
        UserBean user = new UserBean();
        user.setUsername(cursor.getString(0));
        user.setUserpwd(cursor.getString(1));
        user.setSid(cursor.getString(2));
        user.setToken(cursor.getString(3));
        user.setTimestamp(cursor.getString(4));
        return user;
    }
}
