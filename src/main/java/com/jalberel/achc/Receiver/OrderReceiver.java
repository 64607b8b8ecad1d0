/*
 * Routes order-refresh broadcasts to two screens, each held in its own field. One type refreshes
 * the order screen and the other refreshes the order search screen. Either field may be null on
 * its own, in which case its messages are dropped. Any exception while reading the intent or
 * refreshing is logged.
 */
package com.jalberel.achc.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberel.achc.Activity.OrderActivity;
import com.jalberel.achc.Activity.OrderSearchActivity;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;

/**
 * receiver接收
 * 更新訂單及訂單查詢頁面
 */
public class OrderReceiver extends ICReceiver {
    /**
     * The two fields are independent, so one receiver instance can serve either screen or both.
     */
    public OrderActivity orderActivity = null;
    public OrderSearchActivity orderSearchActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            BroadCastData broadCastData = (BroadCastData) extras.getParcelable("msg");

            // TYPE_ORDER_CLIENT goes only to the order screen and TYPE_SEARCHORDER_CLIENT only to
            // the search screen; all other types are ignored.
            switch (broadCastData.messageType) {
                case TYPE_ORDER_CLIENT: {
                    if (this.orderActivity != null) {
                        this.orderActivity.update();
                    }
                    break;
                }
                case TYPE_SEARCHORDER_CLIENT: {
                    if (this.orderSearchActivity != null) {
                        this.orderSearchActivity.update();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions from either update() call also land here, because both calls sit inside
            // the try.
            L.e(e);
        }
    }
}
