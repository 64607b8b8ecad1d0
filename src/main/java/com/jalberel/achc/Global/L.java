/*
 * Wraps android.util.Log under one tag and prefixes each line with the calling thread's id. Every
 * method logs only when IS_DEBUG is true. Since IS_DEBUG is false here, all calls do nothing.
 */
package com.jalberel.achc.Global;

import android.util.Log;

/**
 *
 * <h1>輸出LOG</h1>
 *
 * <p>
 * 用於開發及測試階段，以便查詢資料正確性
 * </p>
 */

public class L {

    /**
     * log tag
     */
    public static final String  TAG          = "LCLASS";
    public static final String  ERROR        = "error";

    public static String getThreadId()
    {
        // For example, thread 5 gives " -[5]", so lines from different threads can be told apart.
        return " -[" + Thread.currentThread().getId() + "]";
    }

    public static final void d()
    {
        if (IS_DEBUG)
        {
            // On Android, index 3 of the trace is the method that called d, after the VM's trace
            // call, Thread.getStackTrace and d itself.
            Log.d(TAG, " from " + Thread.currentThread().getStackTrace()[3]);
        }
    }

    public static final void d(String message)
    {
        if (IS_DEBUG)
        {
            Log.d(TAG, getThreadId() + " - " + message + " [" +
                    Thread.currentThread().getStackTrace()[3].getMethodName() + "] "
            );
        }
    }

    public static final void d(String tag, String message)
    {
        if (IS_DEBUG)
        {
            Log.d(TAG, getThreadId() + " - " + tag + " [ " + message + " ] ");
        }
    }

    /**
     * This prints only the Throwable's toString inside brackets, with message after "from". Unlike
     * e(Throwable), it logs no stack trace.
     */
    public static final void e(String tag, String message, Throwable e)
    {
        if (IS_DEBUG)
        {
            Log.e(TAG, getThreadId() + " - " + tag + " [ " + e + " ] from " + message);
        }
    }

    public static final void e(Throwable e)
    {
        if (IS_DEBUG)
        {
            Log.e(TAG, ERROR, e);
        }
    }

    /**
     * 要發布前，需將IS_DEBUG改為false
     * 否則會因為測試狀態一直顯示訊息，導致app運作效率降低
     */
    public static final boolean IS_DEBUG = false;

    /**
     * 是否為STAGE模式
     */
    public static final boolean IS_STAGE = false;
}
