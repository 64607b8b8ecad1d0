/*
 * Shared base for the app's receivers. It holds the action name used to filter their broadcasts
 * and the message-type codes that subclasses switch on.
 */
package com.jalberel.achc.Receiver;

import android.content.BroadcastReceiver;

/**
 * 廣播
 */
public abstract class ICReceiver extends BroadcastReceiver {

    /**
     * Package.toString() returns "package " followed by the name, so the action string starts with
     * that prefix.
     */
    public static final String NAME_FILTER = ICReceiver.class.getPackage() + ".icreceiver";
    public static final String MSG_TYPE = "MessageType";

    /**
     * The codes must stay distinct because each receiver picks its case by exact match; 99 sits
     * apart from the run 0 to 7.
     */
    public static final int TYPE_NO_LOGIN = 99;
    public static final int TYPE_MAKEORDER = 0;
    public static final int TYPE_SEARCHORDER = 1;
    public static final int TYPE_ORDER_CLIENT = 2;
    public static final int TYPE_MATNR = 3;
    public static final int TYPE_SEARCHORDER_CLIENT = 4;
    public static final int TYPE_GROUPUSER_REMOVE = 5;
    public static final int TYPE_GROUPUSER_CHIOSE = 6;
    public static final int TYPE_GROUPUSER_CHIOSE_REMOVE = 7;
}
