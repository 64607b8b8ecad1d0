/*
 * Drives the login screen against a local gateway and checks what a sign-in leaves behind. It
 * checks the user's name and sales organisation, the lookup tables, the push token, and the newest
 * news on the main screen. Other tests alter the gateway's replies with startGateway before
 * launching. This covers a wrong password, a reply that breaks partway through sign-in, a stopped
 * network and a newer version number. Stored properties are read back through StatusProperty on
 * the common database after each flow.
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberel.achc.Activity.BaseActivity;
import com.jalberel.achc.Activity.MainActivity;
import com.jalberel.achc.Activity.PushActivity;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.GroupUserTable;
import com.jalberel.achc.db.IncoTable;
import com.jalberel.achc.db.OrderTypeTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.db.TranSportTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class SignInTest extends AppTestBase {
    @Test
    public void signInStoresLookupsRegistersForPushAndShowsTheNewestNews() throws Exception {
        Activity main = login("chen", "1234");
        assertTrue(main instanceof MainActivity);
        assertEquals("陳大明", StatusProperty.getProperty(AHDB.getDbCommon(), "userName"));
        assertEquals("1100", StatusProperty.getProperty(AHDB.getDbCommon(), "vkorg"));
        // the placeholder row, two inco1 and two inco2 terms
        assertEquals(5, IncoTable.getInstance().getAll().size());
        // The counts pin the exact rows in the gateway's reply: four transport entries and three
        // group users. Order types are only required to be present.
        assertEquals(4, TranSportTable.getInstance().getAllTrans().size());
        assertFalse(OrderTypeTable.getInstance().getAll().isEmpty());
        assertEquals(3, GroupUserTable.getInstance().getAllGroupUser().size());

        // The token is stored locally at sign-in. The wait then checks that the gateway recorded
        // the same token for user U0001, which shows the push registration reached it.
        String token = StatusProperty.getProperty(AHDB.getDbCommon(), "pushToken");
        assertNotNull(token);
        await("the push registration", () -> token.equals(gateway.pushToken("U0001")));

        TextView greeting = main.findViewById(R.id.push_text);
        await("the newest news", () -> greeting.getText().toString().contains("端午節出貨安排"));
        // The greeting combines the newest news title with the user name stored above.
        assertTrue(greeting.getText().toString().contains("陳大明"));

        main.findViewById(R.id.push).performClick();
        Activity push = next(main);
        assertTrue(push instanceof PushActivity);
        ListView list = push.findViewById(R.id.pushlist);
        // The push list fills asynchronously, so the test waits until its adapter holds both news
        // items.
        await("the news list", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void wrongPasswordShowsTheGatewaysMessage() throws Exception {
        Activity login = launch();
        type(login, R.id.account, "chen");
        type(login, R.id.password, "4321");
        click(login, R.id.login);
        await("the refusal", () -> "帳號或密碼錯誤".equals(dialogMessage()));
        // No activity was started, so a refused sign-in leaves the user on the login screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aSignInThatFailsOnTheWayClosesTheLoadingAndSaysWhy() throws Exception {
        // the gateway fails on the inco1 list that follows the login
        startGateway("\"inco1\": [", "\"inco1\": \"\", \"inco1Rows\": [");
        BaseActivity login = (BaseActivity) launch();
        type(login, R.id.account, "chen");
        type(login, R.id.password, "1234");
        click(login, R.id.login);
        await("the gateway's error", () -> dialogMessage() != null && dialogMessage().startsWith("伺服器錯誤"));
        idle();
        // Besides the error message, the loading dialog held by BaseActivity must be closed and no
        // next screen started.
        assertFalse(login.loading.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // the network is down
        ShadowDialog.getLatestDialog().dismiss();
        gateway.stop();
        click(login, R.id.login);
        awaitFailure(login);
    }

    @Test
    public void newerVersionOffersTheUpdateAtStart() throws Exception {
        // The gateway reports version 1.5.0 in place of 1.4.1. Launching alone, with no sign-in,
        // then shows the update alert and stores 1.5.0 as updateVersionNo.
        startGateway("\"versionNo\": \"1.4.1\"", "\"versionNo\": \"1.5.0\"");

        Activity login = launch();
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The alert is identified by its title text matching the app's hansNewVersion string, not
        // merely by being an AlertDialog.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(login.getString(R.string.hansNewVersion), title.getText().toString());
        assertEquals("1.5.0", StatusProperty.getProperty(AHDB.getDbCommon(), "updateVersionNo"));
    }
}
