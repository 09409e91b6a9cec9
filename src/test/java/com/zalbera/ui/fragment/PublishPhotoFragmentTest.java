/*
 * Robolectric tests of PublishPhotoFragment, the published-photos tab of MainActivity, against the
 * JVM-wide ApiServer from TestServer. A test logs in through LoginActivity for a login key,
 * uploads JPEGs straight to the server with OkHttp, then opens MainActivity on act 1002, switches
 * to the publish tab and waits for the adapter to fill. Clicks go through tap() and filter(),
 * which advance the main looper after each one. Uploads from earlier tests stay on the server, so
 * counts are checked with >= or against the count seen on open, never as fixed numbers.
 */
package com.zalbera.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalbera.R;
import com.zalbera.TestServer;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.MainActivity;
import com.zalbera.ui.activity.PhotoViewActivity;
import com.zalbera.ui.activity.QRCodeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import app.prefs.PrefStore;
import app.util.Md5Utils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishPhotoFragmentTest {
    static final String ACT = "1002";

    /**
     * TestServer.get() sets zalbera.api.url, which publish() reads, so it has to run before any
     * test.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * The debounce flag is static and outlives a test, so it is reset before each test.
     */
    @Before
    public void clicksEnabled() {
        TestServer.enableClicks();
    }

    /** Logs in as alice through the login screen; returns the login key. */
    public static String login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives off the main thread; waitFor pumps the looper until PrefStore
        // holds a non-empty key, or fails after 10 s if login never succeeds.
        TestServer.waitFor(() -> !PrefStore.getInstance().getLoginKey().isEmpty());
        return PrefStore.getInstance().getLoginKey();
    }

    /** Publishes a real JPEG to the act on the server stand-in; returns its id. */
    static String publish(String key) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An all-black 16×16 image, encoded by ImageIO, so the server receives a JPEG it can
        // decode. The md5 part is computed over the same bytes that are uploaded.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload_photo", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .addFormDataPart("login_key", key).addFormDataPart("activity_id", ACT)
                .addFormDataPart("md5", Md5Utils.md5(jpeg.toByteArray()))
                .addFormDataPart("auto_publish", "true").build();
        // A blocking call on the test thread, outside the main looper. The property ends in "/",
        // so the URL becomes ".../?r=box/upload_photo".
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("zalbera.api.url") + "?r=box/upload_photo").post(body).build()).execute().body().string();
        // Throws JSONException when the reply has no result.photo_id, for example an error reply.
        return new JSONObject(json).getJSONObject("result").getString("photo_id");
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // time, so idle(5000) runs delayed work without waiting 5 real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** MainActivity on the act, switched to the published tab, once it lists min photos. */
    static PublishPhotoFragment open(int min) throws Exception {
        ActResult act = new ActResult();
        act.actId = ACT;
        // The act travels as the "ss_act" extra; only actId is filled in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ss_act", act)).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_publish)).performClick();
        // Index 1 is taken to be the published tab, the second fragment in the manager.
        PublishPhotoFragment f = (PublishPhotoFragment) main.getSupportFragmentManager().getFragments().get(1);
        // Uses >= because photos from earlier tests are still on the server.
        TestServer.waitFor(() -> f.adapter.getItemCount() >= min);
        // Gives the RecyclerView time to lay out, so item() can find view holders.
        idle(100);
        return f;
    }

    static View item(PublishPhotoFragment f, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for an item off screen.
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks, then lets the list lay out again and debounced clicks come back. */
    static void tap(View view, boolean longPress) {
        if (longPress) view.performLongClick();
        else view.performClick();
        idle(100);
    }

    static void filter(PublishPhotoFragment f, int button) {
        // Order matters: the popup is opened by tapping ivFilter before its button is looked up
        // and tapped.
        tap(f.ivFilter, false);
        tap(f.filterPopup.getContentView().findViewById(button), false);
    }

    @Test
    public void publishedTabListsPhotosWithCountAndFadingHint() throws Exception {
        String key = login();
        publish(key);
        publish(key);
        PublishPhotoFragment f = open(2);
        // The expected label is built from the adapter's own count, so it holds whatever earlier
        // tests left behind.
        assertEquals("已发布照片 " + f.adapter.getItemCount() + " 张", f.tvUploadNum.getText().toString());
        assertEquals(View.VISIBLE, f.tvHint.getVisibility());
        // The hint is visible right after open; 5000 ms of looper time later it is gone.
        idle(5000);
        assertEquals(View.GONE, f.tvHint.getVisibility());
    }

    @Test
    public void filterButtonsAndLongPressSwitchSelectMode() throws Exception {
        String key = login();
        String older = publish(key);
        String newer = publish(key);
        PublishPhotoFragment f = open(2);
        // btn2 turns on select mode with nothing selected; the list shows the newest upload first,
        // so position 0 is newer.
        filter(f, R.id.btn2);
        assertEquals("选择模式", ShadowToast.getTextOfLatestToast());
        assertEquals("", f.adapter.getSelectedIds());
        tap(item(f, 0), false);
        assertEquals(newer, f.adapter.getSelectedIds());
        // A long press in select mode returns to browse mode and clears the selection.
        tap(item(f, 0), true);
        assertEquals("浏览模式", ShadowToast.getTextOfLatestToast());
        assertEquals("", f.adapter.getSelectedIds());
        // A long press in browse mode enters select mode and selects the pressed item, here older
        // at position 1.
        tap(item(f, 1), true);
        assertEquals("选择模式", ShadowToast.getTextOfLatestToast());
        assertEquals(older, f.adapter.getSelectedIds());
        // btn1 selects every item. The ids are joined with ",", so splitting them yields one entry
        // per item.
        filter(f, R.id.btn1);
        assertEquals(f.adapter.getItemCount(), f.adapter.getSelectedIds().split(",").length);
        assertEquals(View.VISIBLE, item(f, 1).findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void tapOpensViewerOnUrlsAndReturnedPageIsScrolledTo() throws Exception {
        String key = login();
        String newest = null;
        // Eight uploads; newest keeps the last id, which is the first item in the list and the
        // first URL given to the viewer.
        for (int i = 0; i < 8; i++) newest = publish(key);
        PublishPhotoFragment f = open(8);
        item(f, 0).performClick();
        ShadowActivity main = shadowOf(f.getActivity());
        // Takes the intent the tap started for a result, so it can be sent back below with the
        // viewer's result.
        Intent viewer = main.getNextStartedActivityForResult().intent;
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        List<String> urls = viewer.getStringArrayListExtra("ss_photos");
        assertTrue(urls.get(0).endsWith("/photos/" + newest + ".jpg"));
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        // The assertion below relies on a URL's index in ss_photos matching the item's adapter
        // position.
        int last = urls.size() - 1;
        ((ViewPager) photos.findViewById(R.id.viewPager)).setCurrentItem(last);
        photos.findViewById(R.id.iv_close).performClick();
        // Delivers the viewer's result code and intent to MainActivity as if the viewer had
        // finished, after moving the pager to the last URL and closing.
        main.receiveResult(viewer, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        idle(100);
        assertEquals(last, ((GridLayoutManager) f.recyclerView.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void takeDownSendsNothingWithoutSelectionElseUnpublishesSelected() throws Exception {
        String key = login();
        String a = publish(key);
        String b = publish(key);
        PublishPhotoFragment f = open(2);
        int count = f.adapter.getItemCount();
        // With nothing selected, the press must send no request and leave no dialog showing.
        f.btnAction.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle(100);
        filter(f, R.id.btn2);
        tap(item(f, 0), false);
        tap(item(f, 1), false);
        // b, the newer upload, sits at position 0, so tapping 0 then 1 gives "b,a".
        assertEquals(b + "," + a, f.adapter.getSelectedIds());
        f.btnAction.performClick();
        // Waits for the server's reply toast, which reports 2 taken down and 0 failed, then for
        // the list to shrink by 2 from its count on open.
        TestServer.waitFor(() -> "下架成功 2 张，失败 0 张".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.waitFor(() -> f.adapter.getItemCount() == count - 2);
    }

    @Test
    public void recreatedScreenKeepsBothTabsAndThePublishedTabItsAct() throws Exception {
        publish(login());
        ActResult act = new ActResult();
        act.actId = ACT;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ss_act", act)).setup();
        // recreate() destroys and rebuilds the activity. Exactly two fragments afterwards means
        // the restored tabs were not added a second time.
        c.recreate();
        List<android.support.v4.app.Fragment> tabs = c.get().getSupportFragmentManager().getFragments();
        // tabs comes from the rebuilt activity, so index 1 is the restored published tab, which
        // must still load the act's photos.
        assertEquals(2, tabs.size());
        ((RadioButton) c.get().findViewById(R.id.rb_publish)).performClick();
        PublishPhotoFragment f = (PublishPhotoFragment) tabs.get(1);
        TestServer.waitFor(() -> f.adapter.getItemCount() >= 1);
    }

    @Test
    public void qrIconOpensQrCodeScreenThroughHost() throws Exception {
        // open(0) returns as soon as the looper has run, since any count is >= 0, so this test
        // needs no login or upload.
        PublishPhotoFragment f = open(0);
        f.getView().findViewById(R.id.iv_qrcode).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        // The act that open() passed in must reach QRCodeActivity unchanged as "ss_act".
        assertEquals(ACT, ((ActResult) next.getSerializableExtra("ss_act")).actId);
    }
}
