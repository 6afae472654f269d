/*
 * Stores the login state in the nkmrecharge shared preferences, the same file productDetails reads
 * the user's mobile, type, device id and token from. createLoginSession sets the flag and number,
 * and isLoggedIn reads the flag. logoutUser wipes that file, two further preference files and the
 * notification, operator and product tables.
 */
package com.fennolor.nkmrecharge.mdl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;
    /**
     * One editor, made in the constructor, is reused by every write; each commit saves what was
     * put since the last one.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "nkmrecharge";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NUM = "number";
    public static final String KEY_PASS = "password";
    public static final String KEY_NAME = "name";
    public SessionManager(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession(String nump, String pass) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_NUM, nump);
        // After this, getUserDetails gives null for KEY_PASS.
        editor.remove(KEY_PASS);
        editor.commit();
    }

    public void checkLogin() {
        this.isLoggedIn();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NUM, pref.getString(KEY_NUM, null));
        user.put(KEY_PASS, pref.getString(KEY_PASS, null));
        return user;
    }

    public void logoutUser() {
        // Clearing PREF_NAME also drops mobile1, usertype, deviceid and token, so isLoggedIn turns
        // false.
        editor.clear();
        editor.commit();
        DatabaseHandler dbHandler= new DatabaseHandler(_context);
        dbHandler.deleteAll();
        dbHandler.deleteAllComp();
        dbHandler.deleteAllProduct();
        SharedPreferences sett = _context.getSharedPreferences("nkmrecharge", PRIVATE_MODE);
        SharedPreferences.Editor editr = sett.edit();
        editr.clear();
        editr.commit();
        SharedPreferences cpnySett = _context.getSharedPreferences("com.fennolor.nkmrecharge", PRIVATE_MODE);
        SharedPreferences.Editor cpnyEditr = cpnySett.edit();
        cpnyEditr.clear();
        cpnyEditr.commit();
        //notiSett
        SharedPreferences notiSett = _context.getSharedPreferences("Notificationnkmrecharge", PRIVATE_MODE);
        SharedPreferences.Editor notiEditr = notiSett.edit();
        notiEditr.clear();
        notiEditr.commit();


    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
