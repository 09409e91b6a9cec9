/*
 * Robolectric tests drive the login flow from start to finish: each test builds real activities,
 * types into their views and clicks, then checks what PrefStore holds, which activity was started
 * next, or which toast appeared. Requests go to the shared TestServer. Login replies arrive
 * asynchronously, so the tests wait through TestServer.waitFor before checking results. The
 * PrefStore singleton carries session state between steps, and saveLogin seeds an existing session
 * before PromotionActivity, ActActivity or SettingActivity is opened. Passwords are stored shifted
 * by CharShifter with 1024 and must be unshifted with the same value to compare.
 */
package com.zalbera;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.ui.activity.ActActivity;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.NotificationLoginErrorActivity;
import com.zalbera.ui.activity.PromotionActivity;
import com.zalbera.ui.activity.SettingActivity;
import com.zalbera.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import api.LoginService;
import app.api.ApiClientHolder;
import app.prefs.PrefStore;
import app.util.CharShifter;
import converter.GsonConverterFactory;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        // Runs once per class, before any activity here sends a request.
        TestServer.get();
    }

    @Before
    public void clicksEnabled() {
        // Runs before each test, so the click setting does not depend on test order.
        TestServer.enableClicks();
    }

    /**
     * Builds a fresh LoginActivity through its full lifecycle, fills both fields and presses
     * login. The reply comes later, so callers must wait before inspecting navigation or
     * preferences.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static void saveLogin(String password) {
        // Seeds a saved session for "alice" with the placeholder key "old", the given password
        // shifted the way the app stores it, and auto login on. Passing a wrong password lets a
        // test make auto login fail.
        PrefStore.getInstance().setLoginKey("old").setAccount("alice")
                .setPassword(CharShifter.shiftChars(password, 1024)).setAutoLogin(true).commit();
    }

    /**
     * Consumes the next started activity and returns its class name, or null when nothing was
     * started, so "no navigation" can be asserted with assertNull.
     */
    private static String next(ShadowActivity shadow) {
        Intent next = shadow.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensLoginScreenWithAccountAndPasswordFields() {
        // Resolves the launcher entry from the manifest instead of naming LoginActivity, so the
        // test fails if another activity becomes the launcher.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalbera");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.et_account));
        assertNotNull(activity.findViewById(R.id.et_password));
    }

    @Test
    public void rightPasswordStoresSessionAndShowsRealNameOnActivityList() throws Exception {
        ShadowActivity shadow = shadowOf(login("alice", "alice123"));
        // Peeks instead of getting, so the started intent stays queued for the check below.
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        PrefStore prefs = PrefStore.getInstance();
        assertFalse(prefs.getLoginKey().isEmpty());
        assertEquals("Alice Chen", prefs.getRealName());
        assertEquals("alice", prefs.getAccount());
        // The stored password is not plain text; unshifting with the same 1024 must give back what
        // was typed.
        assertEquals("alice123", CharShifter.unshiftChars(prefs.getPassword(), 1024));
        assertTrue(prefs.isAutoLogin());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActActivity.class.getName(), next.getComponent().getClassName());
        // The intent is fed into a new ActActivity to check that the real name reaches
        // tv_real_name.
        assertEquals("Alice Chen", text(buildActivity(ActActivity.class, next).setup().get(), R.id.tv_real_name));
    }

    @Test
    public void wrongPasswordShowsServerMessageOnErrorNotice() throws Exception {
        ShadowActivity shadow = shadowOf(login("alice", "nope"));
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NotificationLoginErrorActivity.class.getName(), next.getComponent().getClassName());
        NotificationLoginErrorActivity notice = buildActivity(NotificationLoginErrorActivity.class, next).setup().get();
        assertEquals("Wrong account or password", text(notice, R.id.tv_hint));
        // The operation button opens the error guide page in WebViewActivity. The main looper is
        // idled before back is pressed, so work posted by that click runs first.
        notice.findViewById(R.id.btn_error_operation).performClick();
        Intent guide = shadowOf(notice).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra("ss_url").contains("error_guide"));
        shadowOf(Looper.getMainLooper()).idle();
        notice.findViewById(R.id.btn_back).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void unreachableServerShowsMessage() throws Exception {
        // Binding to port 0 picks a free port, and closing it leaves nothing listening, so the
        // connection is refused at once instead of timing out.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Replaces the shared login client with one aimed at that dead port. Callbacks are posted
        // to the main looper, so the toast is shown on the main thread.
        ApiClientHolder.loginApi = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/")
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.createDefault()).build().create(LoginService.class);
        ShadowActivity shadow = shadowOf(login("alice", "alice123"));
        // The failure toast must include the host, and no activity may be started.
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
        assertNull(next(shadow));
    }

    @Test
    public void promotionAutoLogsInAgainOrOpensLoginScreen() throws Exception {
        // First phase: with the correct saved password, PromotionActivity logs in again by itself,
        // shows the success toast and starts nothing.
        saveLogin("alice123");
        ShadowActivity ok = shadowOf(buildActivity(PromotionActivity.class).setup().get());
        TestServer.waitFor(() -> ShadowToast.showedToast("自动登录成功"));
        assertNull(next(ok));

        // Second phase: a wrong saved password makes auto login fail, which clears the login key
        // and opens the login screen.
        saveLogin("wrong");
        ShadowActivity failed = shadowOf(buildActivity(PromotionActivity.class).setup().get());
        TestServer.waitFor(() -> failed.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(failed));
        assertEquals("", PrefStore.getInstance().getLoginKey());
        // With the key now empty, PromotionActivity goes to the login screen at once, with no
        // request to wait for.
        ShadowActivity noKey = shadowOf(buildActivity(PromotionActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next(noKey));

        saveLogin("alice123");
        // Third phase: bad-gateway replies are limited to this try block through AutoCloseable.
        // ApiClientHolder.init() is called so the request uses clients built by the app, not a
        // loginApi left behind by another test.
        try (AutoCloseable gateway = TestServer.badGateway()) {
            ApiClientHolder.init();
            ShadowActivity serverError = shadowOf(buildActivity(PromotionActivity.class).setup().get());
            TestServer.waitFor(() -> serverError.peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), next(serverError));
            assertTrue(ShadowToast.showedToast("自动登录失败"));
        }
    }

    @Test
    public void backAndLogOutClearSessionAndOpenLoginScreen() {
        saveLogin("alice123");
        ActActivity act = buildActivity(ActActivity.class).setup().get();
        // Pressing back on the activity list ends the session: the activity finishes, the key is
        // cleared and the login screen opens.
        act.findViewById(R.id.iv_back).performClick();
        assertTrue(act.isFinishing());
        assertEquals("", PrefStore.getInstance().getLoginKey());
        assertEquals(LoginActivity.class.getName(), next(shadowOf(act)));

        saveLogin("alice123");
        // Empties the app's activity registry first, so the count checked below covers only the
        // two activities opened next.
        JSApplication.finishAllActivities();
        ActActivity list = buildActivity(ActActivity.class).setup().get();
        SettingActivity setting = buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_login_out).performClick();
        // Confirming the logout dialog must finish every registered activity. Idling the main
        // looper lets posted finish work run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing() && setting.isFinishing());
        assertEquals(0, setting.getJSApplication().getActivityCount());
        assertEquals("", PrefStore.getInstance().getLoginKey());
        assertEquals(LoginActivity.class.getName(), next(shadowOf(setting)));
    }
}
