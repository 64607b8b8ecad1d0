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
    public static       String VERSION_URL = "http://analysis.stats.example/clickRateGW/api/checkVersion/form";
    /**
     * None of the addresses is final, so code elsewhere can reassign them while the app runs.
     */
    public static       String CMS_URL     = "https://gw1.service.example/gateway/api/gwService";

    public static       String PUSH_URL            = "https://gw1.service.example/gw/api.asmx";

    public static       String HELP_URL            = "https://gw1.service.example/achc/help.html";
}
