/*
 * Static slots for a Context and a Typeface, both null until assigned.
 */
package com.jalberel.achc.Global;

import android.content.Context;
import android.graphics.Typeface;

/**
 *
 * <h1>全域</h1>
 *
 * <p>
 * 用於全域
 * </p>
 */

public class D {
    public static Context   c    = null;
    /**
     * 手機平台的字型
     */
    public static Typeface  type = null;
}
