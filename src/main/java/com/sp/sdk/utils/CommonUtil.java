/*
 * Static helpers: reading an assets properties file into a map, the app label, a URL's host, and a
 * local SQLite cache of accounts. initDaoSession opens the database into a static field, and
 * saveAccount, getAccounts, deleteAccount and getLastLoginAccount all use that field, so it must
 * run first. Accounts are keyed by user name. Saving replaces the row and stamps login_time, and
 * reads return the newest first.
 */
package com.sp.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sp.sdk.entity.Account;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommonUtil {
    /**
     * 账号缓存数据库名, 以服务器域名命名
     */
    public static String DB_NAME = "spsdk";
    private static SQLiteDatabase sDatabase;

    /**
     * 读取assets下的properties文件, 文件不存在时返回null
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        // Any failure, such as a missing file or an unreadable stream, returns null, so callers
        // must check for null.
        try {
            InputStream in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // Read as UTF-8, so non-ASCII values survive.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            Map<String, String> map = new HashMap<String, String>();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getDomainForUrl(String url) {
        // Returns null for strings without a host, such as "a/b".
        return Uri.parse(url).getHost();
    }

    /**
     * 打开账号缓存数据库
     */
    public static void initDaoSession(Context context) {
        // Uses the application context so the helper does not hold an activity. Schema version 1;
        // onUpgrade does nothing.
        sDatabase = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The PRIMARY KEY on user_name is what makes replace overwrite an existing
                // account.
                db.execSQL("CREATE TABLE account (user_name TEXT PRIMARY KEY, password TEXT, login_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * 保存账号, 并记为最后登录的账号
     */
    public static void saveAccount(Account account) {
        ContentValues values = new ContentValues();
        values.put("user_name", account.getUserName());
        values.put("password", account.getPassword());
        // getAccounts orders by this value, descending.
        values.put("login_time", System.nanoTime());
        // Inserts a new row, or replaces the row with the same user_name.
        sDatabase.replace("account", null, values);
    }

    /**
     * 所有账号, 最近登录的在前
     */
    public static List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        // A null column list returns columns in table order, so index 0 is user_name and index 1
        // is password.
        Cursor cursor = sDatabase.query("account", null, null, null, null, null, "login_time DESC");
        while (cursor.moveToNext()) {
            accounts.add(new Account(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return accounts;
    }

    public static void deleteAccount(String userName) {
        sDatabase.delete("account", "user_name = ?", new String[]{userName});
    }

    public static Account getLastLoginAccount() {
        List<Account> accounts = getAccounts();
        // Null when no account is saved; otherwise the most recently saved one.
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
