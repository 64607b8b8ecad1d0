/*
 * Holds app-wide constants: storage paths and the database name, separator strings, HTTP timeouts
 * and retry counts, handler message keys and a shared price formatter.
 */
package com.jalberel.achc.Global;

import java.text.DecimalFormat;

public class C {
    public static final String STATUS_PROPERTY = "statusProperty"; //狀態列
    public static final String DATABASE_NAME = "achc.db"; //DB
    public static final String APP_PATH = "/ACHC/";
    /**
     * The log and media paths are built from APP_PATH, so changing APP_PATH moves both folders.
     */
    public static final String APP_LOG_PATH = APP_PATH + "log/";
    public static final String DB_PATH = "/data/data/com.jalberel.achc" + "/";
    public static final String APP_MEDIA_PATH = APP_PATH + "Media/";
    public static final String N = "N"; //不
    public static final String Y = "Y"; //是
    public static final String EMPTY = ""; //空字串的狀況
    public static final String SPACE = " ";
    public static final String SLASH_N = "\n"; //換行
    public static final String NULL = "null"; //null
    public static final String COM = "'";
    public static final String DASH = "-";
    public static final String DESH = "-";
    public static final String MONEY = "$";
    public static final String RGT_LFT = "][";
    public static final String LFT_RGT = "][";
    public static final String LFT = "[";
    public static final String RGT = "]";
    public static final String yyyyMMdd_ = "/yyyyMMdd-"; //時間分割FILE

    /**
     * Timeouts are in milliseconds: 30 * 1000 is 30 seconds.
     */
    public static final int MAKE_HTTPTIMEOUT = 30 * 1000;
    public static final int MAKE_HTTPRETRY   = 0;

    public static final int HTTPTIMEOUT = 30 * 1000;
    public static final int HTTPRETRY   = 5;

    public static final String HANDLER_PUT_STRING_KEY  = "msg"; //申請Key
    public static final String HANDLER_PUT_STRING_KEY2 = "msg2"; //申請Key

    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";

    public static final String TRANSFER_COUNT = "40";

    /**
     * The pattern #.#### prints at most four decimals and drops trailing zeros. For example, 12.50
     * prints as 12.5, 12.0 prints as 12, and 3.14159 prints as 3.1416 under the default HALF_EVEN
     * rounding.
     */
    public static final DecimalFormat df_price = new DecimalFormat("#.####");

}
