package com.jalberel.achc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalberel.achc.Activity.BaseActivity;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Global.D;
import com.jalberel.achc.db.AHDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.GatewayServer;

/** Runs the app as the device would: from its launcher, on an empty database, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A relative path, so it resolves against the directory the tests are run from.
     */
    protected static final File DATA = new File("stubs/gateway/data.json");
    protected GatewayServer gateway;
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** The one setting that points the app's three addresses at a gateway. */
    public static void pointAt(String base) {
        // The three URLs are static and shared by every screen. They must be set again after each
        // gateway start, because each start takes a new port.
        ICApi.CMS_URL = base + "/gateway/api/gwService";
        ICApi.PUSH_URL = base + "/gw/api.asmx";
        ICApi.VERSION_URL = base + "/clickRateGW/api/checkVersion/form";
    }

    /**
     * Deleted before each test so that every test begins on an empty database.
     */
    private static final String DB = "/data/data/com.jalberel.achc/achc.db";

    @Before
    public void emptyDatabaseAndGateway() throws Exception {
        D.c = RuntimeEnvironment.getApplication();
        // as a user who allowed them when the app first asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Closed before its files are deleted. The journal goes too, so no leftover transaction is
        // applied to the new file.
        AHDB.getDbCommon().close();
        new File(DB).delete();
        new File(DB + "-journal").delete();
        startGateway(DATA);
    }

    @After
    public void stopGateway() {
        // Null when setup failed before a gateway was assigned.
        if (gateway != null) gateway.stop();
    }

    /** Replaces the running gateway with one that serves the given data. */
    protected void startGateway(File data) throws Exception {
        // Port 0 lets the system pick a free port, so the base URL changes and pointAt must
        // follow.
        stopGateway();
        gateway = GatewayServer.start(0, data);
        pointAt(gateway.baseUrl());
    }

    /** The activity that the manifest's launcher intent names, created and shown. */
    protected Activity launch() throws Exception {
        return start(launcherIntent());
    }

    /** The intent that the manifest's launcher entry gives, as the device's home screen sends it. */
    static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(intent);
        return intent;
    }

    /** Restarts the gateway on a copy of its data in which one piece of text is replaced. */
    protected void startGateway(String text, String replacement) throws Exception {
        File changed = File.createTempFile("data", ".json");
        // Removed when the JVM exits, not at the end of the test.
        changed.deleteOnExit();
        String data = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        // Fails on a mistyped search text instead of quietly serving unchanged data.
        // String.replace changes every occurrence, not just the first.
        assertTrue(data.contains(text));
        Files.write(changed.toPath(), data.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        startGateway(changed);
    }

    /** Signs in from the launcher screen and returns the main screen that opens. */
    protected Activity login(String account, String password) throws Exception {
        final Activity login = launch();
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // Peeking leaves the started intent in place, so next() can still take it.
        await("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    protected Activity start(Intent intent) throws Exception {
        // Assumes an explicit component. An intent without one fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        // Controllers are kept by activity so that backTo and recreate can drive the lifecycle.
        // Only activities opened through start have an entry.
        screens.put(screen.get(), screen);
        idle();
        return screen.get();
    }

    /** The user is back on this screen: it is paused and resumed, as when the screen above it closes. */
    protected void backTo(Activity screen) {
        screens.get(screen).pause().resume();
        idle();
    }

    /** The device is turned: the screen is destroyed and made again, and the new one returned. */
    protected Activity recreate(Activity screen) {
        // Recreation gives a new activity instance, so the entry is moved to the new key.
        ActivityController<? extends Activity> controller = screens.remove(screen);
        controller.recreate();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts the screen that the given one opened last. */
    protected Activity next(Activity from) throws Exception {
        // This consumes the intent. A second call gives the intent started after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return start(intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, as replies of the gateway come in. */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock limit. Each round moves the looper clock 20 ms and then sleeps 20
        // ms, so replies from worker threads have time to be posted.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A request that can't reach the gateway: its message shows and the loading view is gone; the message is closed. */
    protected void awaitFailure(Activity screen) throws InterruptedException {
        await("the network error", () -> screen.getString(R.string.error_message).equals(dialogMessage()));
        idle();
        assertFalse(((BaseActivity) screen).loading.isShowing());
        // Closed so that a later dialogMessage does not read this message again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been closed counts as none.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
