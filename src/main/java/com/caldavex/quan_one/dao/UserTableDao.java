/*
 * Reads and writes the logged-in user's profile: one row, replaced on every update.
 */
package com.caldavex.quan_one.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldavex.quan_one.bean.User;
import com.google.gson.Gson;

/**
 * All access goes through one shared instance, which holds the database helper.
 */
public class UserTableDao {
    private final Context context;
    private final DBHelper helper;

    private UserTableDao(Context context) {
        this.context = context;
        helper = new DBHelper(context);
    }

    /**
     * The cached instance lives in DBHelper.userTableDao and is tied to the application context.
     * If a different application context arrives, the old helper is closed and replaced.
     * synchronized stops two threads from creating instances at the same time.
     */
    public static synchronized UserTableDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (DBHelper.userTableDao == null || DBHelper.userTableDao.context != app) {
            if (DBHelper.userTableDao != null) {
                DBHelper.userTableDao.helper.close();
            }
            DBHelper.userTableDao = new UserTableDao(app);
        }
        return DBHelper.userTableDao;
    }

    public void updateUser(User user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("json", new Gson().toJson(user));
        db.beginTransaction();
        try {
            // Every row is deleted before the insert, inside one transaction, so the table holds
            // at most one user. Readers never see it empty part-way through.
            db.delete("user", null, null);
            db.insert("user", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public User getUser() {
        Cursor cursor = helper.getReadableDatabase().query("user", new String[] {"json"}, null,
                null, null, null, null);
        try {
            // Reads the first row's JSON back into a User with Gson. An empty table gives null.
            // The cursor is closed in finally, even if parsing throws.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), User.class) : null;
        } finally {
            cursor.close();
        }
    }
}
