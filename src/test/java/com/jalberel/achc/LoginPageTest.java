/*
 * Checks that the launcher opens LoginPage, and that pressing login with blank fields reports the
 * account first and then, once an account is typed, the missing password, each in a dialog that
 * shows at once.
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalberel.achc.Activity.LoginPage;

import org.junit.Test;

public class LoginPageTest extends AppTestBase {
    @Test
    public void launcherShowsLoginFormAndAsksForAccountThenPassword() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginPage);
        click(login, R.id.login);
        assertEquals(login.getString(R.string.error_account), dialogMessage());

        type(login, R.id.account, "zhangwei");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.error_password), dialogMessage());
    }
}
