/*
 * Plain stand-in for the device push service (Google Cloud Messaging), which can't run here.
 * It is not the real library: it only lets the app's code get a push token. register() makes the
 * token on the device from the sender id, the app's package name and an id kept for this install
 * in the app's SharedPreferences; it uses no network and delivers no messages.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "push_stand_in";
    private static final String INSTALL_ID = "installId";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Returns the same token for the same sender ids on this install, a different one elsewhere.
     */
    public String register(String... senderIds) {
        // Unlike the real library, whose register() declares IOException for an unreachable
        // service, this stub throws only unchecked exceptions, for no sender ids or a failed hash.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(id);
        }
        String installId = installId();
        String source = senders + "|" + context.getPackageName() + "|" + installId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
            StringBuilder token = new StringBuilder(installId.replace("-", "")).append(':');
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String installId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID, id).commit();
        }
        return id;
    }
}
