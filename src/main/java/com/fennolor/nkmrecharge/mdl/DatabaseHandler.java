package com.fennolor.nkmrecharge.mdl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.nkmrecharge.jsnprs.MyNotifications;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local tables: the pushed notifications, and the operators, products and states that the
 * dashboard downloads for the chosen wallet.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "nkmrecharge";
    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String TABLE_OPERATORS = "operators";
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_STATES = "states";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + "(id INTEGER PRIMARY KEY, name TEXT, file TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_OPERATORS + "(id TEXT, brand_name TEXT, logo TEXT, segment TEXT, state_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + "(id TEXT, company_id TEXT, segment TEXT, wallet_type TEXT, name TEXT,"
                + " account_req TEXT, account TEXT, auth_req TEXT, authenticator3 TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATES + "(id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPERATORS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATES);
        onCreate(db);
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }

    public void deleteAllComp() {
        getWritableDatabase().delete(TABLE_OPERATORS, null, null);
    }

    public void deleteAllProduct() {
        getWritableDatabase().delete(TABLE_PRODUCTS, null, null);
    }

    // operators, products and states

    // notifications
    public void addContact(MyNotifications notification) {
        ContentValues values = new ContentValues();
        values.put("name", notification.get_name());
        values.put("file", notification.get_file());
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /** The stored push messages, the newest first. */
    public List<MyNotifications> getAllContacts() {
        List<MyNotifications> list = new ArrayList<MyNotifications>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, file FROM " + TABLE_NOTIFICATIONS + " ORDER BY id DESC", null);
        while (c.moveToNext()) {
            list.add(new MyNotifications(c.getInt(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }
}
