/*
 * Forwards group-user selection broadcasts to a chooser screen. It reads a BroadCastData parcel
 * from the "msg" extra and, depending on the message type, adds or removes the key it carries on
 * the attached activity. The activity reference is set from outside, and while it is null,
 * matching messages are dropped.
 */
package com.jalberel.achc.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalberel.achc.Activity.ChioseGroupUserActivity;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;

/**
 * receiver接收
 * 當選擇要發訂單給誰時的廣播
 */

public class ChioseGroupUserReceiver extends ICReceiver {
    /**
     * The owning screen must assign this; while it is null, both the add and the remove case do
     * nothing.
     */
    public ChioseGroupUserActivity chioseGroupUserActivity =null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            BroadCastData broadCastData = (BroadCastData) extras.getParcelable("msg");

            switch (broadCastData.messageType) {
                case TYPE_GROUPUSER_CHIOSE: {
                    if (this.chioseGroupUserActivity != null) {
                        this.chioseGroupUserActivity.add(broadCastData.key);
                    }
                    break;
                }
                case TYPE_GROUPUSER_CHIOSE_REMOVE: {
                    if (this.chioseGroupUserActivity != null) {
                        this.chioseGroupUserActivity.remove(broadCastData.key);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure is logged here instead of being thrown. For example, an intent with no
            // extras or no "msg" parcel causes a NullPointerException that ends up here.
            L.e(e);
        }
    }
}
