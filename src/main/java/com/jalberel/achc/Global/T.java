/*
 * Static helpers shared across the app: string checks, in-app broadcasting, start-up setup and a
 * network check. sendBroadcast uses D.c, which initEnviroment assigns, so initEnviroment must run
 * first. The broadcast, setup and network helpers log failures through L instead of throwing.
 */
package com.jalberel.achc.Global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.StatusProperty;

import java.io.File;

/**
 *
 * <h1>工具</h1>
 *
 * <p>
 * 全域共用的小工具
 * </p>
 */

public class T {

    /**
     * null、空白字串及 "null" 都視為空
     */
    public static boolean isNullOrEmpty(String s) {
        // Trims before both checks, so "   " counts as empty.
        return s == null || s.trim().length() == 0 || C.NULL.equals(s.trim());
    }

    /**
     * 數字欄位的文字可否讀成數字；空白或只打了 "." 都不行
     */
    public static boolean isNumber(String s) {
        try {
            // Float.parseFloat also accepts surrounding spaces, exponent forms such as "1e3", and
            // "NaN".
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 發送廣播給 app 內以 ICReceiver.NAME_FILTER 註冊的 receiver，資料放在 "msg"
     */
    public static void sendBroadcast(BroadCastData data) {
        try {
            Intent intent = new Intent(ICReceiver.NAME_FILTER);
            // setPackage keeps the intent inside this app's own package.
            intent.setPackage(D.c.getPackageName());
            intent.putExtra(C.HANDLER_PUT_STRING_KEY, data);
            D.c.sendBroadcast(intent);
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 初始化環境：全域 context、外部儲存資料夾、推播 token
     */
    public static void initEnviroment(Activity a) {
        // Three separate try blocks, so a failure in one step, such as storage being unavailable,
        // does not skip the next.
        try {
            D.c = a.getApplicationContext();
        } catch (Exception e) {
            L.e(e);
        }
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = Environment.getExternalStorageDirectory();
                new File(root, C.APP_PATH).mkdirs();
                new File(root, C.APP_LOG_PATH).mkdirs();
                new File(root, C.APP_MEDIA_PATH).mkdirs();
            }
        } catch (Exception e) {
            L.e(e);
        }
        try {
            String token = GoogleCloudMessaging.getInstance(D.c).register(C.GCM_PROJECT_ID);
            // A null or blank token leaves the stored pushToken unchanged.
            if (!isNullOrEmpty(token)) {
                StatusProperty.setProperty(AHDB.getDbCommon(), "pushToken", token);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 是否有可用的網路連線
     */
    public static boolean isNetworkOK(Context c) {
        try {
            if (c == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
}
