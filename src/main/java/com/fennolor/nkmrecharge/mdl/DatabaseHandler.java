/*
 * Keeps the app's SQLite database. One table holds push notifications with generated ids. Three
 * plain-text tables hold operators, products and states, which saveRechargeData refills wholesale
 * from one downloaded JSON reply. The getAll queries read these back by segment, state and wallet,
 * and give null instead of an empty list; the notification list instead comes back empty.
 * SessionManager's logout empties notifications, operators and products through the delete
 * methods.
 */
package com.fennolor.nkmrecharge.mdl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.nkmrecharge.jsnprs.MyNotifications;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local tables: the pushed notifications, and the operators, products and states that the
 * dashboard downloads for both wallets.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table and so loses all
     * stored rows.
     */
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
        // id is INTEGER PRIMARY KEY, so SQLite assigns it on an insert that gives none, normally
        // rising with each insert; getAllNotifications relies on this for its newest-first order.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + "(id INTEGER PRIMARY KEY, name TEXT, file TEXT)");
        // The other three tables store every value as TEXT with no key, so duplicate rows are
        // kept; saveRechargeData empties them first so repeated downloads don't pile up copies.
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

    /**
     * Empties only the notifications table.
     */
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

    /** Replaces the operators, products and states with those of the download's reply. */
    public void saveRechargeData(JSONObject data) throws JSONException {
        // All deletes and inserts share one transaction: if an array is missing or an element
        // isn't an object, the JSONException skips setTransactionSuccessful, endTransaction rolls
        // back, and the old rows survive.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_OPERATORS, null, null);
            db.delete(TABLE_PRODUCTS, null, null);
            db.delete(TABLE_STATES, null, null);
            insertAll(db, TABLE_OPERATORS, data.getJSONArray("operators"), "id", "brand_name", "logo", "segment", "state_id");
            insertAll(db, TABLE_PRODUCTS, data.getJSONArray("products"), "id", "company_id", "segment", "wallet_type", "name",
                    "account_req", "account", "auth_req", "authenticator3");
            insertAll(db, TABLE_STATES, data.getJSONArray("states"), "id", "name");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertAll(SQLiteDatabase db, String table, JSONArray rows, String... columns) throws JSONException {
        // Each element becomes one row, and a key the element lacks is stored as "" rather than
        // NULL. For example, an operator {"id":"5","segment":"mobile"} gets state_id "" and is
        // later found by getAllCompany("mobile", "").
        for (int i = 0; i < rows.length(); i++) {
            ContentValues values = new ContentValues();
            for (String column : columns) {
                values.put(column, rows.getJSONObject(i).optString(column, ""));
            }
            db.insert(table, null, values);
        }
    }

    /** The operators of a segment and state ("" where the segment has no states); null if none. */
    public List<MyOperators> getAllCompany(String segment, String stateId) {
        List<MyOperators> list = new ArrayList<MyOperators>();
        // Equality on both columns, so an operator stored with state_id "" matches only when
        // stateId is ""; the select order fixes the column indexes 0 to 2 read below.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, brand_name, logo FROM " + TABLE_OPERATORS
                + " WHERE segment = ? AND state_id = ?", new String[]{segment, stateId});
        while (c.moveToNext()) {
            list.add(new MyOperators(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        // Callers must check for null; no match is never returned as an empty list.
        return list.isEmpty() ? null : list;
    }

    /** HeavyRefresh's operator list: the same operators as getAllCompany. */
    public List<MyOperators> getAllCompanyRefresh(String segment, String stateId) {
        return getAllCompany(segment, stateId);
    }

    /** An operator's products for a segment and wallet; null if none. */
    public List<MyProducts> getAllProduct(String companyId, String segment, String walletType) {
        List<MyProducts> list = new ArrayList<MyProducts>();
        // All three filters must match exactly; the constructor reads columns in select order, so
        // changing the select list means changing the indexes too.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, account_req, account, auth_req, authenticator3 FROM "
                + TABLE_PRODUCTS + " WHERE company_id = ? AND segment = ? AND wallet_type = ?",
                new String[]{companyId, segment, walletType});
        while (c.moveToNext()) {
            list.add(new MyProducts(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        c.close();
        return list.isEmpty() ? null : list;
    }

    /** The states for the electricity operators; null if none. */
    public List<MyState> getAllState() {
        List<MyState> list = new ArrayList<MyState>();
        // No filter: every stored state, in no set order.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM " + TABLE_STATES, null);
        while (c.moveToNext()) {
            list.add(new MyState(c.getString(0), c.getString(1)));
        }
        c.close();
        return list.isEmpty() ? null : list;
    }

    // notifications
    public void addNotification(MyNotifications notification) {
        ContentValues values = new ContentValues();
        values.put("name", notification.get_name());
        values.put("file", notification.get_file());
        // id is left out so SQLite generates it.
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /** The stored push messages, the newest first. */
    public List<MyNotifications> getAllNotifications() {
        List<MyNotifications> list = new ArrayList<MyNotifications>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, file FROM " + TABLE_NOTIFICATIONS + " ORDER BY id DESC", null);
        while (c.moveToNext()) {
            list.add(new MyNotifications(c.getInt(0), c.getString(1), c.getString(2)));
        }
        c.close();
        // Unlike the other getters, an empty table gives an empty list, not null.
        return list;
    }
}
