/*
 * Robolectric tests that drive the app from the login screen into ActActivity against TestServer,
 * then check its list, authorize codes, QR and share screens, permission requests, web links and
 * service binding. Asynchronous results are awaited with TestServer.waitFor; main-thread work is
 * run by idling the looper.
 */
package com.zalbera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.ui.activity.ActActivity;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.MainActivity;
import com.zalbera.ui.activity.NotificationCameraConnectActivity;
import com.zalbera.ui.activity.NotificationLoginErrorActivity;
import com.zalbera.ui.activity.NotificationTrafficActivity;
import com.zalbera.ui.activity.QRCodeActivity;
import com.zalbera.ui.activity.SettingActivity;
import com.zalbera.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActActivityTest {
    /**
     * Query suffix every decoded QR text must end with, followed by an activity id; Spring
     * Marathon gives 1001 and Annual Party 1002.
     */
    private static final String WELCOME = "?r=page/activity/activity_welcome&activity_id=";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void clicksEnabled() {
        // Runs before each test, so every test starts with clicks enabled on the TestServer
        // whatever the previous one left.
        TestServer.enableClicks();
    }

    private static void click(Activity on, int id) {
        on.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen and builds the activity list it opens, once the list has loaded. */
    private static ActivityController<ActActivity> open(String account, String password) throws Exception {
        // setup drives the activity through create, start and resume; screens started during that
        // are drained before the click, so the first intent read afterwards is the one login
        // starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        while (next(login) != null) ;
        login.findViewById(R.id.btn_login).performClick();
        Intent[] list = new Intent[1];
        // The one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        TestServer.waitFor(() -> (list[0] = next(login)) != null);
        assertEquals(ActActivity.class.getName(), list[0].getComponent().getClassName());
        ActivityController<ActActivity> c = Robolectric.buildActivity(ActActivity.class, list[0]).setup();
        // Waits until the most recent dialog is no longer showing, taken here as the list having
        // finished loading.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    private static View row(Activity act, String name) {
        RecyclerView list = act.findViewById(R.id.recyclerView);
        // Robolectric does not lay views out on its own, so the list is measured and laid out at a
        // fixed 1080 by 4000; only then does the RecyclerView create and bind rows, and the tall
        // height leaves room for many.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    /** The next screen started, past the permission dialogs. */
    private static Intent next(Activity from) {
        Intent i;
        // Each call consumes entries from the started-activity queue; intents with no component
        // are skipped, and null is returned once the queue is empty.
        do i = shadowOf(from).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap bmp) throws Exception {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // Pixels are copied row by row with stride w, the layout RGBLuminanceSource expects;
        // QRCodeReader.decode throws when no code is found.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /** bob's authorize button on his activity; returns the code shown, without its spaces. */
    private static String makeCode() throws Exception {
        // The code is made on the bob account for Garden Wedding, the activity that the
        // add-by-code test then adds for alice.
        ActActivity bob = open("bob", "bob123").get();
        row(bob, "Garden Wedding").findViewById(R.id.btn_auth).performClick();
        View box = bob.findViewById(R.id.view_auth_code);
        TestServer.waitFor(() -> box.getVisibility() == View.VISIBLE);
        // The shown code has each of six uppercase letters or digits followed by one space, e.g.
        // "A B C 1 2 3 " becomes ABC123; the sixth character also needs its trailing space to
        // match.
        Matcher m = Pattern.compile("(?:[A-Z0-9] ){6}").matcher(text(box, R.id.tv_auth_code));
        assertTrue(m.find());
        click(bob, R.id.btn_ok);
        assertEquals(View.GONE, box.getVisibility());
        return m.group().replace(" ", "");
    }

    @Test
    public void listShowsActivitiesWithRelationAndEmptyListShowsHint() throws Exception {
        ActActivity alice = open("alice", "alice123").get();
        View row = row(alice, "Spring Marathon");
        assertEquals("2018-04-01 07:30:00", text(row, R.id.tv_date));
        assertEquals("Civic Square, Futian", text(row, R.id.tv_location));
        assertEquals("已创建活动", text(row, R.id.tv_relation));
        // With a non-empty list the operation hint stays hidden; carol below has no activities, so
        // it shows.
        assertEquals(View.GONE, alice.findViewById(R.id.view_operation_hint).getVisibility());

        ActActivity carol = open("carol", "carol123").get();
        assertEquals(0, ((RecyclerView) carol.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, carol.findViewById(R.id.view_operation_hint).getVisibility());
    }

    @Test
    public void authorizeButtonShowsSpacedCodeAndOkHidesIt() throws Exception {
        assertEquals(6, makeCode().length());
    }

    @Test
    public void addByCodeRejectsBlankAndInvalidAndAddsValid() throws Exception {
        String code = makeCode();
        ActActivity alice = open("alice", "alice123").get();
        EditText et = alice.findViewById(R.id.et_code);
        // A code of spaces only must be refused before any request: the toast appears and no newer
        // dialog is showing.
        et.setText("   ");
        click(alice, R.id.btn_add);
        assertEquals("授权码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An unknown code reaches the server, and the toast shows the server's message text.
        et.setText("0000");
        click(alice, R.id.btn_add);
        TestServer.waitFor(() -> "Authorize code is invalid".equals(ShadowToast.getTextOfLatestToast()));

        et.setText(code);
        click(alice, R.id.btn_add);
        TestServer.waitFor(() -> "添加活动成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the add succeeds the list reloads to three rows and now includes bob's Garden
        // Wedding.
        TestServer.waitFor(() -> ((RecyclerView) alice.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        assertEquals("已授权活动", text(row(alice, "Garden Wedding"), R.id.tv_relation));
    }

    /** Robolectric's native ImageDecoder cannot read a file, as MediaStore's file insert does: decode it as API 28 did. */
    @Implements(MediaStore.Images.Media.class)
    public static class FileInsertMedia {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(path), name, description);
        }
    }

    @Test
    @Config(shadows = FileInsertMedia.class)
    public void codeButtonOpensQrScreenAndLongPressSavesJpeg() throws Exception {
        ActActivity alice = open("alice", "alice123").get();
        row(alice, "Spring Marathon").findViewById(R.id.btn_code).performClick();
        // The QR screen is built from the intent the code button started, so it receives the
        // activity chosen in the row.
        Activity qr = Robolectric.buildActivity(QRCodeActivity.class, next(alice)).setup().get();
        assertEquals("Spring Marathon", text(qr.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("2018-04-01 07:30:00-2018-04-01 13:00:00", text(qr.getWindow().getDecorView(), R.id.tv_date));
        assertEquals("Civic Square, Futian", text(qr.getWindow().getDecorView(), R.id.tv_location));
        ImageView code = qr.findViewById(R.id.iv_qrcode);
        assertTrue(decode(((BitmapDrawable) code.getDrawable()).getBitmap()).endsWith(WELCOME + "1001"));

        qr.findViewById(R.id.view_content).performLongClick();
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // Exactly one file in the public Pictures directory is expected, so nothing else may be
        // saved there during this test.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        byte[] head = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the content is checked as well as the
        // .jpg name.
        assertTrue(saved[0].getName().endsWith(".jpg") && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
    }

    @Test
    public void shareButtonSharesQrToEachPlatformAndCancelCloses() throws Exception {
        ActActivity alice = open("alice", "alice123").get();
        // Granted before the click, unlike the enter test below, which first checks the path
        // without permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(alice, "Annual Party").findViewById(R.id.btn_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // platforms and ids are paired by index: each icon's share must land in share-outbox under
        // the platform name at the same position.
        String[] platforms = {"WEIXIN_CIRCLE", "WEIXIN", "SINA"};
        int[] ids = {R.id.iv_wechat_moments, R.id.iv_wechat, R.id.iv_weibo};
        for (int i = 0; i < ids.length; i++) {
            popup.getContentView().findViewById(ids[i]).performClick();
            assertEquals("成功了", ShadowToast.getTextOfLatestToast());
            File[] out = new File(alice.getExternalFilesDir(null), "share-outbox/" + platforms[i]).listFiles();
            // Only the first file of each platform's folder is decoded; it must hold the QR code
            // for Annual Party, id 1002.
            assertTrue(decode(BitmapFactory.decodeFile(out[0].getPath())).endsWith(WELCOME + "1002"));
        }
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void enterButtonAsksForStorageThenOpensMainActivity() throws Exception {
        ActActivity alice = open("alice", "alice123").get();
        View enter = row(alice, "Spring Marathon").findViewById(R.id.btn_enter);
        enter.performClick();
        // Without storage permission the click only requests it, under request code 0xff03, and
        // starts no screen.
        assertEquals(0xff03, shadowOf(alice).getLastRequestedPermission().requestCode);
        assertNull(next(alice));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enter.performClick();
        Intent next = next(alice);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The chosen act travels as a serializable ActResult under the ss_act key.
        assertEquals("1001", ((ActResult) next.getSerializableExtra("ss_act")).actId);
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void deniedLocationIsAskedAgainUntilTheUserSaysNeverAgain() throws Exception {
        ActActivity alice = open("alice", "alice123").get();
        ShadowActivity.PermissionsRequest asked = shadowOf(alice).getLastRequestedPermission();
        // ActActivity asks for these permissions while opening, under request code 0xff02.
        assertEquals(0xff02, asked.requestCode);
        // One denial per requested permission; the array length assumes three were asked for.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(alice.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        alice.onRequestPermissionsResult(0xff02, asked.requestedPermissions, denied);
        // The first argument is evaluated before the assignment, so the old request is compared
        // with the new one and asked then points to the new one.
        assertNotSame(asked, asked = shadowOf(alice).getLastRequestedPermission());
        // Rationale false stands for never asking again; the next denial must leave the last
        // request unchanged.
        shadowOf(alice.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        alice.onRequestPermissionsResult(0xff02, asked.requestedPermissions, denied);
        assertSame(asked, shadowOf(alice).getLastRequestedPermission());
    }

    private static void opensWeb(Activity from, int button, String page) {
        click(from, button);
        Intent next = next(from);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.wb_content)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://") && url.endsWith("?r=page/box/webview/" + page));
    }

    @Test
    public void linksOpenPagesSettingsOpensAndServiceStaysBound() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Connections bound before login are counted so the one ActActivity binds can be picked
        // out after them.
        int bound = app.getBoundServiceConnections().size();
        ActivityController<ActActivity> c = open("alice", "alice123");
        ActActivity alice = c.get();
        // Copied because subList is a live view of the shadow's list; exactly one new connection,
        // the first after the earlier ones, is taken as ActActivity's.
        List<ServiceConnection> mine = new ArrayList<>(app.getBoundServiceConnections().subList(bound, bound + 1));

        opensWeb(alice, R.id.tv_operation, "operation_guide");
        opensWeb(alice, R.id.tv_contact, "contact_service");
        opensWeb(Robolectric.buildActivity(NotificationLoginErrorActivity.class).setup().get(), R.id.btn_error_operation, "error_guide");
        opensWeb(Robolectric.buildActivity(NotificationTrafficActivity.class).setup().get(), R.id.btn_error_operation, "error_guide");
        opensWeb(Robolectric.buildActivity(NotificationCameraConnectActivity.class).setup().get(), R.id.btn_error_operation, "error_guide");
        click(alice, R.id.iv_setting);
        assertEquals(SettingActivity.class.getName(), next(alice).getComponent().getClassName());

        // Opening other screens must not unbind the service; only tearing ActActivity down through
        // destroy puts its connection on the unbound list.
        assertTrue(app.getBoundServiceConnections().containsAll(mine));
        assertFalse(app.getUnboundServiceConnections().containsAll(mine));
        c.pause().stop().destroy();
        assertTrue(app.getUnboundServiceConnections().containsAll(mine));
    }
}
