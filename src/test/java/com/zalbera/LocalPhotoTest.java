/*
 * Robolectric tests of the main screen's local photo tab. Photo rows are written straight into the
 * database along with real JPEG files, MainActivity is opened for an activity fetched from the
 * server, and the tests drive the list, setting popups, selection, deletion and uploads through
 * clicks. Before each test, a login through LoginActivity stores a login key, which the helpers
 * use to call the API directly and compare what was published. Uploads and scans run on background
 * threads and are awaited with TestServer.waitFor, while idle() drains the main looper after each
 * UI action so posted work is done before the next check.
 */
package com.zalbera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.model.http.result.PublishPhotoResult;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.MainActivity;
import com.zalbera.ui.activity.PhotoViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import app.api.ApiClientHolder;
import app.db.DaoHolder;
import app.prefs.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoTest {
    /**
     * Activities 1001 and 1002 from the logged-in account's list; if the list lacks either id,
     * that field stays null.
     */
    ActResult act, other;
    /**
     * Login key saved by the login, reused for direct API calls.
     */
    String key;
    MainActivity main;
    PhotoEntityDao dao;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void login() throws Exception {
        TestServer.enableClicks();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes off the main thread, so the test waits until the saved key is non-empty.
        TestServer.waitFor(() -> !PrefStore.getInstance().getLoginKey().isEmpty());
        key = PrefStore.getInstance().getLoginKey();
        for (ActResult a : ApiClientHolder.boxApi.listActivities("box/get_my_activitys", key).execute().body().result) {
            if (a.actId.equals("1001")) act = a;
            if (a.actId.equals("1002")) other = a;
        }
        dao = DaoHolder.daoSession.getPhotoEntityDao();
        // Robolectric's network has no type name (the upload sends it as box_id)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Set as the active network, so uploads see a connected Wi-Fi link until a test clears it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** A photo as the camera import stores it: the original and its thumbnail in the cache dir. */
    PhotoEntity photo(int n, long create, int status, int width) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File original = new File(dir, n + ".jpg"), thumb = new File(dir, "thumbnail/" + n + ".jpg");
        thumb.getParentFile().mkdirs();
        // The height is three quarters of the width, so width 2400 gives a 2400 by 1800 original;
        // the thumbnail is always 40 by 30.
        Bitmap bmp = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        // The colour shifts with n, so each photo's pixels differ.
        bmp.eraseColor(0xff336699 + n);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(original));
        Bitmap.createScaledBitmap(bmp, 40, 30, true).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(thumb));
        PhotoEntity e = new PhotoEntity();
        e.setIdentity(original.getPath());
        e.setThumbnail(thumb.getPath());
        e.setDate("20171026T115457.0");
        e.setCreate(create);
        e.setIsExist(1);
        e.setStatus(status);
        e.setHandle(n);
        // insertOrReplace fills in the entity's id, which the tests read back with getId.
        dao.insertOrReplace(e);
        return e;
    }

    ActivityController<MainActivity> open(ActResult a) {
        // MainActivity reads its activity from the ss_act extra.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ss_act", a)).setup();
        main = c.get();
        // Drains the main looper, so the list's first load is bound before the controller is
        // returned.
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View click(int id) {
        main.findViewById(id).performClick();
        idle();
        // getLatestPopupWindow returns the last popup the app showed, which may be an earlier one
        // if this click opened none; it is null only if none was ever shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    static MaterialDialog dialog(DialogAction action) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks the given button of the most recent dialog and returns that dialog, so its
        // content text can still be read.
        d.getActionButton(action).performClick();
        idle();
        return d;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    List<String> settings() {
        return Arrays.asList(text(R.id.tv_method), text(R.id.tv_resolution), text(R.id.tv_publish));
    }

    String rowText(int position, int id) {
        return ((TextView) item(position, id)).getText().toString();
    }

    /** View id of the list's row at position; 0: the row. */
    View item(int position, int id) {
        // Idling first lets the adapter lay out rows; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, and the next line would then throw.
        idle();
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    RecyclerView list() {
        return main.findViewById(R.id.recyclerView);
    }

    boolean shown(int position, int id) {
        return item(position, id).getVisibility() == View.VISIBLE;
    }

    void longPress(int position) {
        item(position, 0).performLongClick();
        idle();
    }

    void tap(int position) {
        item(position, 0).performClick();
        idle();
    }

    List<PublishPhotoResult> published() throws Exception {
        return ApiClientHolder.photoApi.listPublishPhotos("box/get_published_photos", key, "1001").execute().body().result;
    }

    @Test
    public void localTabListsStoredPhotosNewestFirstWithStateAndCounts() throws Exception {
        photo(1, 1000, 0, 64);
        photo(2, 4000, 2, 64);
        photo(3, 3000, 1, 64);
        PhotoEntity failed = photo(4, 2000, 3, 64), deleted = photo(5, 5000, 0, 64);
        failed.setMsg("网络错误");
        deleted.setIsExist(2);
        // Newest first, the list shows photo 2 (status 2, reads 100%), photo 3 (status 1, reads
        // 0%), photo 4 (status 3, shows its message) and photo 1 (status 0, waiting); photo 5 has
        // isExist 2 and is left out, so there are 4 rows.
        dao.updateInTx(failed, deleted);
        open(act);
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList("100%", "0%", "网络错误"),
                Arrays.asList(rowText(0, R.id.tv_progress), rowText(1, R.id.tv_progress), rowText(2, R.id.tv_error)));
        assertTrue(shown(3, R.id.tv_wait) && !shown(3, R.id.view_progress) && shown(2, R.id.view_error));
        // The summary holds 4 for the rows shown, 1 for the status 2 row, 1 for the status 3 row,
        // and a speed of 0.
        assertEquals("已导入 4 张　已上传 1 张　失败 1 张　速度 0M/s", text(R.id.tv_data));
    }

    @Test
    public void popupsChangeSettingsKeptPerActivity() throws Exception {
        ActivityController<MainActivity> c = open(act);
        assertEquals(Arrays.asList("手动上传", "2560", "仅上传"), settings());
        // rb1 in the method popup switches to automatic upload.
        click(R.id.tv_method).findViewById(R.id.rb1).performClick();
        View resolution = click(R.id.tv_resolution);
        resolution.findViewById(R.id.rb1).performClick();
        // Picking rb1 asks for confirmation; declining leaves rb2 checked and the label at 2560.
        dialog(DialogAction.NEGATIVE);
        assertTrue(((RadioButton) resolution.findViewById(R.id.rb2)).isChecked());
        assertEquals("2560", text(R.id.tv_resolution));
        resolution.findViewById(R.id.rb3).performClick();
        // rb3 confirmed is applied, giving 3200; in the upload test, rb1 confirmed gives 1920.
        dialog(DialogAction.POSITIVE);
        click(R.id.tv_publish).findViewById(R.id.rb1).performClick();
        List<String> chosen = Arrays.asList("自动上传", "3200", "自动发布");
        assertEquals(chosen, settings());
        Object adapter = list().getAdapter();
        // Taking the activity through destroy must unregister its adapter from the EventBus.
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(adapter));
        // Settings are kept per activity id: the other activity shows the default method, while
        // reopening act restores all three choices.
        open(other);
        assertEquals("手动上传", text(R.id.tv_method));
        open(act);
        assertEquals(chosen, settings());
    }

    @Test
    public void filterSelectsLongPressTogglesTapOpensViewerAndScrollsBack() throws Exception {
        for (int i = 1; i <= 8; i++)
            photo(i, i * 1000, i % 2 == 0 ? 2 : 0, 32);
        open(act);
        // Filter rb2 marks only the not-yet-uploaded row, rb3 only the uploaded one, and rb1 both.
        click(R.id.iv_filter).findViewById(R.id.rb2).performClick();
        assertTrue(!shown(0, R.id.iv_select) && shown(1, R.id.iv_select));
        click(R.id.iv_filter).findViewById(R.id.rb3).performClick();
        assertTrue(shown(0, R.id.iv_select) && !shown(1, R.id.iv_select));
        click(R.id.iv_filter).findViewById(R.id.rb1).performClick();
        assertTrue(shown(0, R.id.iv_select) && shown(1, R.id.iv_select));
        // A long press on a marked row clears its mark.
        longPress(0);
        assertFalse(shown(0, R.id.iv_select));
        // The next long press shows the selection-mode toast and leaves only row 1 marked.
        longPress(1);
        assertEquals("选择模式", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(1, R.id.iv_select) && !shown(0, R.id.iv_select));
        longPress(1);
        tap(1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped position and the originals' paths in list order, so index 1
        // is photo 7's file.
        assertEquals(1, viewer.getIntExtra("ss_position", -1));
        assertEquals(dao.load(7L).getIdentity(), viewer.getStringArrayListExtra("ss_photos").get(1));
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        ((ViewPager) view.findViewById(R.id.viewPager)).setCurrentItem(7);
        view.findViewById(R.id.iv_close).performClick();
        // The viewer's result intent is passed to MainActivity with receiveResult, so its result
        // handling runs here.
        shadowOf(main).receiveResult(viewer, Activity.RESULT_OK, shadowOf(view).getResultIntent());
        idle();
        assertEquals(7, ((GridLayoutManager) list().getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void deleteModeAsksForSelectionThenDeletesSelectedFiles() throws Exception {
        photo(1, 1000, 0, 32);
        PhotoEntity gone = photo(2, 2000, 2, 32);
        open(act);
        ((CheckBox) main.findViewById(R.id.cb_delete)).setChecked(true);
        // With delete mode on and nothing selected, the action only shows a prompt dialog.
        click(R.id.btn_action);
        assertEquals("请长按照片选择要删除的照片", dialog(DialogAction.POSITIVE).getContentView().getText().toString());
        // Selects row 0, photo 2, the newest.
        longPress(0);
        click(R.id.btn_action);
        assertEquals("已成功删除1张照片", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(gone.getIdentity()).exists() || new File(gone.getThumbnail()).exists());
        // A deleted row stays in the table with isExist 2 and is dropped from the list.
        assertEquals(2, dao.load(gone.getId()).getIsExist());
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(text(R.id.tv_data).startsWith("已导入 1 张"));
    }

    @Test
    public void manualUploadSendsSelectedPhotosAtChosenResolutionOrShowsRefusal() throws Exception {
        for (int i = 1; i <= 3; i++)
            photo(i, i * 1000, 0, 2400);
        open(act);
        View resolution = click(R.id.tv_resolution);
        resolution.findViewById(R.id.rb1).performClick();
        dialog(DialogAction.POSITIVE);
        click(R.id.tv_publish).findViewById(R.id.rb1).performClick();
        click(R.id.btn_action);
        // With nothing selected the action only prompts.
        assertTrue(dialog(DialogAction.POSITIVE).getContentView().getText().toString().startsWith("请长按图片选择需上传的图片"));
        longPress(0);
        // Long press selects row 0 (photo 3), and the tap adds row 2 (photo 1), so photos 3 and 1
        // are sent while photo 2 stays at 0.
        tap(2);
        // Counted before the upload, so exactly two more are expected afterwards.
        int before = published().size();
        click(R.id.btn_action);
        assertTrue(dialog(DialogAction.POSITIVE).getContentView().getText().toString().endsWith("待上传照片数:2张"));
        assertEquals("停止上传", text(R.id.btn_action));
        // The method setting is locked while uploading.
        assertFalse(main.findViewById(R.id.tv_method).isEnabled());
        TestServer.waitFor(() -> dao.load(1L).getStatus() == 2 && dao.load(3L).getStatus() == 2);
        TestServer.waitFor(() -> text(R.id.btn_action).equals("开始上传"));
        assertEquals(0, dao.load(2L).getStatus());
        assertEquals("100%", rowText(0, R.id.tv_progress));
        // Row 2 (photo 1) shows its progress view, and row 1 (photo 2) is still waiting.
        assertTrue(shown(2, R.id.view_progress) && shown(1, R.id.tv_wait));
        assertTrue(text(R.id.tv_data).endsWith("KB/s"));
        List<PublishPhotoResult> now = published();
        assertEquals(before + 2, now.size());
        try (InputStream in = new URL(now.get(0).url).openStream()) {
            // Both originals are 2400 wide, so any published image must decode at the chosen 1920.
            assertEquals(1920, BitmapFactory.decodeStream(in).getWidth());
        }
        // refused by the server: shown as failed with the server's message
        PrefStore.getInstance().setLoginKey("stale").commit();
        // Selects the remaining row, photo 2.
        longPress(1);
        click(R.id.btn_action);
        dialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> dao.load(2L).getStatus() == 3 && text(R.id.btn_action).equals("开始上传"));
        assertTrue(shown(1, R.id.view_error));
        assertEquals("Login key is invalid, please log in again", rowText(1, R.id.tv_error));
    }

    @Test
    public void autoUploadWaitsForNewPhotosAndStopResetsStatus() throws Exception {
        // This row is at status 1 when auto upload starts; stopping must put it back to 0.
        PhotoEntity cut = photo(1, 1000, 1, 64);
        open(act);
        click(R.id.tv_method).findViewById(R.id.rb1).performClick();
        click(R.id.tv_publish).findViewById(R.id.rb1).performClick();
        int before = published().size();
        click(R.id.btn_action);
        dialog(DialogAction.POSITIVE);
        for (int n = 2; n <= 3; n++) {
            PhotoEntity p = photo(n, n * 1000, 0, 64);
            // Each new photo is announced by a local broadcast; the list grows by one and auto
            // upload takes it to status 2 without another click.
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(AppConstants.ACTION_INSERT_PICTURE).putExtra(AppConstants.EXTRA_ID, p.getId()));
            idle();
            assertEquals(n, list().getAdapter().getItemCount());
            TestServer.waitFor(() -> dao.load(p.getId()).getStatus() == 2);
        }
        assertEquals(before + 2, published().size());
        // Stopping resets the status 1 row and re-enables the method and delete controls.
        click(R.id.btn_action);
        assertEquals(0, dao.load(cut.getId()).getStatus());
        assertEquals("开始上传", text(R.id.btn_action));
        assertTrue(main.findViewById(R.id.tv_method).isEnabled() && main.findViewById(R.id.cb_delete).isEnabled());
        // the scan still waiting ends without uploading the photo put back to 0
        TestServer.waitFor(() -> threadsIn("waitForPhotos") == 0);
        // Checked only after the scan thread has ended, so a late upload of this row would show
        // here.
        assertEquals(0, dao.load(cut.getId()).getStatus());
    }

    static long threadsIn(String method) {
        // Counts live threads whose stack contains the method name; the tests use it to see
        // whether a scan or an error wait is still running.
        return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains(method)).count();
    }

    @Test
    public void stoppedScanEndsAndLeavesTheScanStartedAfterItAlone() throws Exception {
        open(act);
        click(R.id.tv_method).findViewById(R.id.rb1).performClick();
        click(R.id.btn_action);
        dialog(DialogAction.POSITIVE);
        // Stopping and then restarting at once must leave exactly one waitForPhotos thread, which
        // then uploads the new photo; the final stop ends it.
        click(R.id.btn_action);
        click(R.id.btn_action);
        dialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> threadsIn("waitForPhotos") == 1);
        PhotoEntity p = photo(1, 1000, 0, 64);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(AppConstants.ACTION_INSERT_PICTURE).putExtra(AppConstants.EXTRA_ID, p.getId()));
        TestServer.waitFor(() -> dao.load(p.getId()).getStatus() == 2);
        click(R.id.btn_action);
        TestServer.waitFor(() -> threadsIn("waitForPhotos") == 0);
    }

    @Test
    public void gatewayPageInsteadOfReplyShowsPhotoFailed() throws Exception {
        photo(1, 1000, 0, 64);
        open(act);
        longPress(0);
        // Inside this block the server is switched by badGateway, and the upload must end as
        // failed, status 3, with the button back at its start label.
        try (AutoCloseable gateway = TestServer.badGateway()) {
            click(R.id.btn_action);
            dialog(DialogAction.POSITIVE);
            TestServer.waitFor(() -> dao.load(1L).getStatus() == 3 && text(R.id.btn_action).equals("开始上传"));
        }
        assertTrue(shown(0, R.id.view_error));
    }

    @Test
    public void uploadErrorWhileOfflineWaitsForNetworkUntilStopped() throws Exception {
        PhotoEntity lost = photo(1, 1000, 0, 64);
        // The original is deleted so the upload fails, and the network is cleared below so the
        // failure handling waits for a network.
        assertTrue(new File(lost.getIdentity()).delete());
        open(act);
        longPress(0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.btn_action);
        dialog(DialogAction.POSITIVE);
        // While offline, the error handling waits inside ProgressSubscriber.onError.
        TestServer.waitFor(() -> threadsIn("ProgressSubscriber.onError") == 1);
        // Stopping ends that wait: the button returns to its start label and the thread leaves
        // onError.
        click(R.id.btn_action);
        assertEquals("开始上传", text(R.id.btn_action));
        TestServer.waitFor(() -> threadsIn("ProgressSubscriber.onError") == 0);
    }
}
