/*
 * Keeps the notice-editing screen's list of selected recipients current. A TYPE_GROUPUSER_REMOVE
 * broadcast carries the entry's key as text; the key is parsed as an integer, removed on the
 * attached activity, and then the screen redraws.
 */
package com.jalberel.achc.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberel.achc.Activity.SendNoticeEditActivity;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;

/**
 * receiver接收
 * 更新所有已選中的對象的列表
 */

public class SendNoticeReceiver extends ICReceiver {
    /**
     * Null until the screen assigns itself; removal broadcasts are ignored until then.
     */
    public SendNoticeEditActivity sendNoticeEditActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            BroadCastData broadCastData = (BroadCastData) extras.getParcelable("msg");

            switch (broadCastData.messageType) {
                case TYPE_GROUPUSER_REMOVE: {
                    if (this.sendNoticeEditActivity != null) {
                        // The key must be a decimal integer string. For example, "3" calls
                        // remove(3), while "a" throws NumberFormatException, which is logged and
                        // skips setData.
                        this.sendNoticeEditActivity.remove(Integer.parseInt(broadCastData.key));
                        // Runs after remove so the screen shows the list with that entry already
                        // changed.
                        this.sendNoticeEditActivity.setData();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
    }
}
