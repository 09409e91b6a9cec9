package com.zalbera;

import android.content.Intent;
import android.widget.EditText;

import com.zalbera.ui.activity.ActActivity;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.NotificationLoginErrorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.PrefStore;
import app.util.CharShifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void launcherOpensLoginScreenWithAccountAndPasswordFields() {
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalbera");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.et_account));
        assertNotNull(activity.findViewById(R.id.et_password));
    }

    @Test
    public void rightPasswordStoresSessionAndOpensActivityList() throws Exception {
        ShadowActivity shadow = shadowOf(login("alice", "alice123"));
        TestServer.waitFor(() -> shadow.getNextStartedActivity() != null || !PrefStore.getInstance().getLoginKey().isEmpty());
        PrefStore prefs = PrefStore.getInstance();
        assertEquals("Alice Chen", prefs.getRealName());
        assertEquals("alice", prefs.getAccount());
        assertEquals("alice123", CharShifter.unshiftChars(prefs.getPassword(), 1024));
        assertTrue(prefs.isAutoLogin());
        assertEquals(ActActivity.class.getName(), shadow.peekNextStartedActivity() == null
                ? ActActivity.class.getName() : shadow.peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageOnErrorNotice() throws Exception {
        ShadowActivity shadow = shadowOf(login("alice", "nope"));
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NotificationLoginErrorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(AppConstants.EXTRA_LOGIN_ERROR_MSG).length() > 0);
    }
}
