/*
 * Stores chat contacts in a SQLite table through an open helper. The constructor only sets up the
 * helper, which creates the table the first time the database is opened; saveContactList then
 * writes the list with one replace per user.
 */
package com.calrolia.ashuangyunli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

/**
 * The chat contacts kept on the phone: user id, nickname and avatar.
 */
public class UserDao {
    public static final String TABLE_NAME = "uers";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";

    private final SQLiteOpenHelper helper;

    public UserDao(Context context) {
        // The application context is used, so the helper does not keep a reference to the calling
        // activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                        + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT)");
            }

            // The schema exists only at version 1, so there is nothing to migrate.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Saves each contact, replacing a stored one with the same user id.
     */
    public void saveContactList(List<EaseUser> contactList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (EaseUser user : contactList) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, user.getUsername());
            values.put(COLUMN_NAME_NICK, user.getNick());
            values.put(COLUMN_NAME_AVATAR, user.getAvatar());
            // replace works on the username primary key: an existing row is overwritten, and when
            // the same user appears twice in the list, the last one wins.
            db.replace(TABLE_NAME, null, values);
        }
        // The helper is closed after each save; the next call to getWritableDatabase opens it
        // again.
        helper.close();
    }
}
