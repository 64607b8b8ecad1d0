/*
 * Refreshes the order-placing screen. A TYPE_MAKEORDER broadcast reloads the attached activity's
 * table and then its data; other types, or no attached activity, leave it untouched.
 */
package com.jalberel.achc.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberel.achc.Activity.MakeOrderActivity;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;

/**
 * receiver接收
 * 更新下單頁面
 */
public class MakeOrderReceiver extends ICReceiver {

    /**
     * Set by the screen. update() uses it without a null check, so onReceive checks it first.
     */
    public MakeOrderActivity makeOrderActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            BroadCastData broadCastData = (BroadCastData) extras.getParcelable("msg");

            switch (broadCastData.messageType) {
                case TYPE_MAKEORDER: {
                    if (this.makeOrderActivity != null) {
                        update();
                    }

                    break;
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Calls loadTable before setData. If this is called directly with no activity attached, it
     * throws NullPointerException.
     */
    public void update() {
        makeOrderActivity.loadTable();
        makeOrderActivity.setData();
    }
}
