/*
 * Screen that lists the user's activities, adds one by authorization code, and hands a chosen
 * activity to other screens or to sharing. onCreate binds the views, builds the
 * BoxActivityPresenter and the ActAdapter, asks the presenter for the list, requests location
 * permissions and binds BoxUploadStatusService. The ActivityView methods showActList, showAuthCode
 * and onActAdded update the views. The adapter's ActionListener turns row taps into presenter
 * calls, screen launches or the share popup. Sharing draws a QR code bitmap for the chosen
 * activity and passes it to a ShareAction, whose outcome comes back as toasts through the
 * UMShareListener methods of this class.
 */
package com.zalbera.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbera.R;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.service.BoxUploadStatusService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import app.prefs.PrefStore;
import app.presenter.BoxActivityPresenter;
import app.adapter.ActAdapter;
import app.util.DensityUtil;
import app.util.QrCodeUtils;
import app.util.ToastUtils;
import app.view.ActivityView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class ActActivity extends BaseActivity implements UMShareListener,ActivityView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_real_name)
    TextView tvRealName;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.view_code)
    View viewCode;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.view_auth_code)
    View viewAuthCode;
    @BindView(R.id.tv_auth_code)
    TextView tvAuthCode;
    @BindView(R.id.view_operation_hint)
    View viewOperationHint;

    /**
     * Created in onCreate before initViews, because the row listener and the click handlers call
     * it.
     */
    BoxActivityPresenter presenter;
    /**
     * Created in initViews and filled by showActList, so it has to exist before any list is shown.
     */
    ActAdapter adapter;
    /**
     * Built on the first share tap that passes the permission check, then reused for every later
     * share.
     */
    PopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);
        ButterKnife.bind(this);

        // Must come before initViews and loadMyActivities. The row listener calls presenter, and
        // the list request needs the adapter that initViews creates.
        presenter = new BoxActivityPresenter(this);

        initViews();
        presenter.loadMyActivities();
        requestLocationPermissions();
        // connection is set by a field initializer, so it is non-null here. unbindService in
        // onDestroy releases this same binding.
        bindService(new Intent(this, BoxUploadStatusService.class), connection, BIND_AUTO_CREATE);
        // Obtains the share API instance for this activity; the return value is not kept.
        UMShareAPI.get(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }

    private void initViews() {
        tvTitle.setText("活动列表");
        // Shows the real name held in PrefStore, as stored at the time onCreate runs.
        tvRealName.setText(PrefStore.getInstance().getRealName());

        String hint = getString(R.string.hint_auth_code);
        // Parsed as HTML so that any tags in the string resource render as styling instead of
        // literal text.
        tvHint.setText(Html.fromHtml(hint));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActAdapter();
        // One listener serves every row, and each callback receives the ActResult of the tapped
        // row.
        adapter.setListener(new ActAdapter.ActionListener() {
            @Override
            public void onCodeClick(ActResult act) {
                Intent intent = new Intent(ActActivity.this, QRCodeActivity.class);
                // The act is passed under the key ss_act, the same key onEnterClick uses for
                // MainActivity.
                intent.putExtra("ss_act", act);
                startActivity(intent);

                // Hides the code overlay so it is not left showing when the user comes back from
                // QRCodeActivity.
                viewCode.setVisibility(View.GONE);
            }

            @Override
            public void onAuthorizeClick(ActResult act) {
                // Only the activity id is sent. Displaying a code is the job of showAuthCode.
                presenter.createAuthorizeCode(act.actId);
            }

            @Override
            public void onShareClick(final ActResult actResult) {
                // The share permissions are requested only while none of them is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

                    // Code 123 matches no case in onRequestPermissionsResult, so after the dialog
                    // nothing else happens. A later share tap checks the permissions again.
                    String[] permissionAll = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS
                    };
                    ActivityCompat.requestPermissions(ActActivity.this, permissionAll, 123);
                } else {
                    // Lazy creation: the popup and its inflated layout are built once and kept in
                    // sharePopup.
                    if (sharePopup == null) {
                        sharePopup = new PopupWindow(ActActivity.this);
                        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        sharePopup.setContentView(LayoutInflater.from(ActActivity.this).inflate(R.layout.popup_share, null));
                        // Cancel does not depend on the act, so it is wired only once, when the
                        // popup is built.
                        sharePopup.getContentView().findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissPopup(v));
                    }
                    // Bound on every call so the popup shares the act that was just chosen
                    sharePopup.getContentView().findViewById(R.id.iv_wechat_moments).setOnClickListener(v -> shareToCircle(actResult, v));
                    sharePopup.getContentView().findViewById(R.id.iv_wechat).setOnClickListener(v -> shareToWechat(actResult, v));
                    sharePopup.getContentView().findViewById(R.id.iv_weibo).setOnClickListener(v -> shareToSina(actResult, v));
                    // tvTitle is used only to reach the activity window. Gravity.BOTTOM with zero
                    // offsets pins the popup to the bottom edge.
                    sharePopup.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
                }
            }

            private void dismissPopup(View v) {
                sharePopup.dismiss();
            }

            // Builds a QR code for the activity's welcome page, with the launcher icon as its logo
            // and a side length from DensityUtil.dpToPx with 160. The code is shared as an image
            // to SHARE_MEDIA.WEIXIN_CIRCLE, and this activity receives the callbacks. Any
            // exception while decoding, encoding or sharing is printed and the share is dropped.
            final void shareToCircle(ActResult actResult, View v) {
                try {
                    int qr = DensityUtil.dpToPx(ActActivity.this, 160);
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    // The activity id is appended as the last query parameter, so each act gets
                    // its own code.
                    Bitmap bitmap = QrCodeUtils.createQrCode("http://p.events.example/?r=page/activity/activity_welcome&activity_id=" + actResult.actId, qr, logo);
                    com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(ActActivity.this, bitmap);
                    new ShareAction(ActActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(image)
                            .setCallback(ActActivity.this).share();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Builds the same image as shareToCircle, but sends it to SHARE_MEDIA.WEIXIN.
            final void shareToWechat(ActResult actResult, View v) {
                try {
                    int qr = DensityUtil.dpToPx(ActActivity.this, 160);
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    Bitmap bitmap = QrCodeUtils.createQrCode("http://p.events.example/?r=page/activity/activity_welcome&activity_id=" + actResult.actId, qr, logo);
                    com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(ActActivity.this, bitmap);
                    new ShareAction(ActActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(image)
                            .setCallback(ActActivity.this).share();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Builds the same image as shareToCircle, but sends it to SHARE_MEDIA.SINA.
            final void shareToSina(ActResult actResult, View v) {
                try {
                    int qr = DensityUtil.dpToPx(ActActivity.this, 160);
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    Bitmap bitmap = QrCodeUtils.createQrCode("http://p.events.example/?r=page/activity/activity_welcome&activity_id=" + actResult.actId, qr, logo);
                    com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(ActActivity.this, bitmap);
                    new ShareAction(ActActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(image)
                            .setCallback(ActActivity.this).share();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnterClick(ActResult act) {
                // Storage access is requested only when both read and write are denied. If either
                // one is granted, MainActivity opens directly.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives under 0xff03 in onRequestPermissionsResult. MainActivity
                    // is started only from the else branch below.
                    ActivityCompat.requestPermissions(ActActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0xff03);
                } else {
                    Intent intent = new Intent(ActActivity.this, MainActivity.class);
                    intent.putExtra("ss_act", act);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestLocationPermissions() {
        // Asks for all three permissions together, but only when none of them is granted. Granting
        // any single one skips the request.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE
            }, 0xff02);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0xff02:
                // Example: the results are GRANTED, DENIED, GRANTED, and the rationale is true for
                // the second permission. At i = 1 all three are requested again and the method
                // returns. If the rationale is false there, the loop runs on and the case ends at
                // break.
                for (int i = 0; i < grantResults.length; i++) {
                    // As soon as any of the three permissions is denied, the whole set is
                    // requested again, unless the user chose not to be asked again.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 0xff02);
                        return;
                    }
                }
                break;
            case 0xff03:
                // Stops at the first denied result. When all are granted, the loop finishes and
                // the case breaks. Neither path does anything further.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                break;
        }
    }

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        // The session is cleared first so LoginActivity starts signed out. finish then removes
        // this screen from the back stack.
        PrefStore.getInstance().clearSession();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @OnClick(R.id.iv_setting)
    public void onClickSetting() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @OnClick(R.id.tv_operation)
    public void onClickOperation() {
        // The page address travels in the ss_url extra; onClickContact uses the same key with a
        // different page.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("ss_url", "http://admin.events.example/?r=page/box/webview/operation_guide");
        startActivity(intent);
    }

    @OnClick(R.id.tv_contact)
    public void onClickContact() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("ss_url", "http://admin.events.example/?r=page/box/webview/contact_service");
        startActivity(intent);
    }

    @OnClick(R.id.btn_add)
    public void onClickAdd() {
        // Trimmed so that a code made only of spaces counts as empty. It then shows the long toast
        // instead of reaching the presenter.
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastWithDuration(this, "授权码不能为空", Toast.LENGTH_LONG);
        } else {
            presenter.authorizeActivity(code);
        }
    }

    @OnClick(R.id.iv_close)
    public void onClickClose() {
        viewCode.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        viewAuthCode.setVisibility(View.GONE);
    }

    @Override
    public void showActList(List<ActResult> acts) {
        adapter.setActs(acts);
        // A null or empty list shows the operation hint, and any non-empty list hides it.
        viewOperationHint.setVisibility(acts == null || acts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAuthCode(String authCode) {
        // Example: authCode "4821" becomes "4 8 2 1 ", with a space after every character
        // including the last. The result is inserted into the auth_code string and parsed as HTML.
        // chr + " " is string concatenation because " " is a String, so the character itself is
        // appended, not its numeric code.
        StringBuffer sb = new StringBuffer();
        for (char chr : authCode.toCharArray()) {
            sb.append(chr + " ");
        }
        String info = getString(R.string.auth_code, sb.toString());
        tvAuthCode.setText(Html.fromHtml(info));
        // The overlay stays visible until onClickOk hides it.
        viewAuthCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActAdded() {
        ToastUtils.showToastWithDuration(this, "添加活动成功", Toast.LENGTH_LONG);
        // Reloads the list from the presenter so the newly added act appears in it.
        presenter.loadMyActivities();
    }

    /**
     * Assigned in onServiceConnected. The cast holds only if the bound service returns a
     * LocalBinder.
     */
    private BoxUploadStatusService.LocalBinder uploadBinder;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (BoxUploadStatusService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Starting a share needs no feedback; only the three end states show toasts.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(ActActivity.this,"成功了",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // String concatenation turns a null message into the text null, so the toast still shows.
        Toast.makeText(ActActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(ActActivity.this,"取消了",Toast.LENGTH_LONG).show();
    }
}
