/*
 * Walks the settings screen reached from the fourth menu tab of a signed-in main screen. The first
 * test checks where each of the three setting rows leads. The second changes a password through
 * the gateway and then signs in again with the old and new passwords. The two tests share no
 * state: each signs in on its own as "chen" with "1234".
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalberel.achc.Activity.ChangePasswordActivity;
import com.jalberel.achc.Activity.ContactActivity;
import com.jalberel.achc.Activity.MainActivity;
import com.jalberel.achc.Activity.SettingActivity;
import com.jalberel.achc.Activity.WebViewActivity;

import org.junit.Test;

public class SettingsTest extends AppTestBase {
    @Test
    public void fourthTabOpensSettingsWhoseRowsOpenTheirScreens() throws Exception {
        Activity main = login("chen", "1234");
        click(main, R.id.menu4);
        Activity settings = next(main);
        assertTrue(settings instanceof SettingActivity);

        // The first row opens a web page rather than an app screen, so the test reads the started
        // intent directly and checks its class and its "url" extra.
        click(settings, R.id.setting_1);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().getString("url").startsWith("http"));
        click(settings, R.id.setting_2);
        assertTrue(next(settings) instanceof ContactActivity);
        click(settings, R.id.setting_3);
        assertTrue(next(settings) instanceof ChangePasswordActivity);
    }

    @Test
    public void passwordChangeChecksOldAndRepeatedPasswordAndTakesEffectAtNextSignIn() throws Exception {
        Activity main = login("chen", "1234");
        click(main, R.id.menu4);
        Activity settings = next(main);
        click(settings, R.id.setting_3);
        Activity change = next(settings);

        // The old password is wrong here, and the refusal text arrives asynchronously, so the test
        // waits for the dialog instead of asserting at once.
        type(change, R.id.old_password, "9999");
        type(change, R.id.new_password, "abcd");
        type(change, R.id.check_new_password, "abcd");
        click(change, R.id.change);
        await("the refusal", () -> "舊密碼錯誤".equals(dialogMessage()));

        // The new password stays "abcd" from the earlier attempt, so only the old password and the
        // repeat are retyped. The repeat "abce" differs by one letter.
        type(change, R.id.old_password, "1234");
        type(change, R.id.check_new_password, "abce");
        click(change, R.id.change);
        // This is asserted without waiting, with the app's own string resource, so the mismatch is
        // reported before any reply is awaited.
        assertEquals(change.getString(R.string.check_password), dialogMessage());

        type(change, R.id.check_new_password, "abcd");
        click(change, R.id.change);
        await("the change", () -> "密碼修改成功".equals(dialogMessage()));

        // A fresh login screen proves the change took effect: "1234" is now refused and "abcd"
        // reaches the main screen.
        Activity old = launch();
        type(old, R.id.account, "chen");
        type(old, R.id.password, "1234");
        click(old, R.id.login);
        await("the refusal", () -> "帳號或密碼錯誤".equals(dialogMessage()));
        assertTrue(login("chen", "abcd") instanceof MainActivity);
    }
}
