/*
 * Tells the normal-order edit screen to refresh when an item is chosen. A TYPE_MATNR broadcast
 * calls update() on the attached activity, and nothing happens if none is attached.
 */
package com.jalberel.achc.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberel.achc.Activity.NomalOrderEditActivity;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;

/**
 * receiver接收
 * 當選擇品項時的廣播
 */

public class MatnrReceiver extends ICReceiver {
    /**
     * Assigned from outside; while it is null, item broadcasts are dropped.
     */
    public NomalOrderEditActivity nomalOrderEditActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            BroadCastData broadCastData = (BroadCastData) extras.getParcelable("msg");

            switch (broadCastData.messageType) {
                case TYPE_MATNR: {
                    if (this.nomalOrderEditActivity != null) {
                        this.nomalOrderEditActivity.update();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Bad intents end here as a logged error, for example when there are no extras or no
            // "msg" parcel. Exceptions thrown by update() also end here.
            L.e(e);
        }
    }
}
