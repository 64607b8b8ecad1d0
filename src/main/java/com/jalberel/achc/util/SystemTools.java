/*
 * Two static helpers. getVersionName asks the package manager for this app's own version name, and
 * returns an empty string when that name is null or when an exception is thrown and logged.
 * getRandomString builds a key from the current time, a counter shared by all callers and random
 * characters.
 */
package com.jalberel.achc.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalberel.achc.Global.L;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 系統相關工具
 */
public class SystemTools {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static final AtomicLong counter = new AtomicLong();

    /**
     * app 版本名稱，取不到時回傳 ""
     */
    public static String getVersionName(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return "";
    }

    /**
     * 產生不重複的字串(購物車 orderSeq)：時間 + 流水號 + 亂數
     */
    public static String getRandomString() {
        StringBuilder sb = new StringBuilder();
        // Base-36 milliseconds come first, then the incremented counter, so two calls in the same
        // millisecond still differ; six characters drawn from CHARS by SecureRandom follow.
        sb.append(Long.toString(System.currentTimeMillis(), 36));
        sb.append(Long.toString(counter.incrementAndGet(), 36));
        for (int i = 0; i < 6; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
