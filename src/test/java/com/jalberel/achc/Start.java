package com.jalberel.achc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: opens the manifest's launcher screen, pointed at
 * the gateway named by the setting achc.gateway, and prints the title of the screen that is up.
 * Run it with: mvn test -Dtest=Start -Dachc.gateway=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppTestBase.pointAt(System.getProperty("achc.gateway", "http://127.0.0.1:8080"));
        Intent intent = AppTestBase.launcherIntent();
        // The launcher entry names its class only as a string; asSubclass throws
        // ClassCastException if that class is no Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks queued on the main looper during setup, so posted work finishes before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen up: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
    }
}
