package com.jalberel.achc.Api;

import android.os.AsyncTask;

/**
 *
 *<h1>api路徑</h1>
 *
 * <p>
 * 各個api的連線位置
 * </p>
 */

public abstract class ICApi extends AsyncTask {
    public static final String VERSION_URL = "http://analysis.stats.example/clickRateGW/api/checkVersion/form";
    /**
     * CMS_URL is not final, unlike the other two addresses, so code elsewhere can reassign it
     * while the app runs.
     */
    public static       String CMS_URL     = "https://gw1.service.example/gateway/api/gwService";

    public static final String PUSH_URL            = "https://gw1.service.example/gw/api.asmx";
}
