/*
 * Runs the settings screen: it shows the app version and the mobile data used, and offers update
 * checks, a password-change web page, logout and a phone call to support. onCreate builds
 * UpdatePresenter and ApkDownloader with this activity. The presenter reports back through
 * onUpdateResult from ResponseView, which compares versions and may start the download. Phone
 * calls pass a runtime permission check first, and onRequestPermissionsResult places the call once
 * access is granted; logging out clears the session and all open activities before LoginActivity
 * starts.
 */
package com.zalbera.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.JSApplication;
import com.zalbera.R;
import com.zalbera.model.http.result.UpdateResult;

import api.ApkDownloader;
import app.prefs.PrefStore;
import app.presenter.UpdatePresenter;
import app.util.NetworkUtils;
import app.util.NumberFormatter;

import app.view.ResponseView;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ResponseView {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSetting;
    private TextView tvVersion;
    private RelativeLayout rlUpdate;
    private TextView tvFlow;
    private RelativeLayout rlChangePassword;
    private RelativeLayout rlLoginOut;
    private Button btnContact;

    private UpdatePresenter updateChecker;
    private ApkDownloader apkDownloader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
        tvFlow = (TextView) findViewById(R.id.tv_flow);
        rlChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
        rlLoginOut = (RelativeLayout) findViewById(R.id.rl_login_out);
        btnContact = (Button) findViewById(R.id.btn_contact);


        ivBack.setOnClickListener(this);
        tvTitle.setText("设置");

        tvVersion.setText(NetworkUtils.getVersionName(this));

        // The figure is the device's total mobile byte count minus a baseline kept in PrefStore,
        // so it counts traffic since that baseline was saved; for example, 50 000 000 total minus
        // 20 000 000 stored gives 30 000 000 bytes, formatted for display.
        long totalFlow = NetworkUtils.getTotalMobileBytes() - PrefStore.getInstance().getMobileBytes();
        tvFlow.setText(NumberFormatter.formatSize(totalFlow));

        // The header gear is hidden and given no listener on this screen.
        ivSetting.setVisibility(View.INVISIBLE);
        rlUpdate.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        rlLoginOut.setOnClickListener(this);

        // Both helpers are created here so that checkUpdate in onClick and the download in
        // onUpdateResult have them ready.
        updateChecker = new UpdatePresenter(this);
        apkDownloader = new ApkDownloader(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_update:
                updateChecker.checkUpdate();
                break;
            case R.id.rl_change_password:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The current login key is appended to the page address as a query parameter so
                // the page acts for the logged-in account; an empty key is sent as it is.
                intent.putExtra("ss_url", "https://admin.eventhost.example/?r=page/box/webview/modify_password&login_key="+PrefStore.getInstance().getLoginKey());
                startActivity(intent);
                break;
            case R.id.rl_login_out:
                // Logout asks for confirmation first, and only the positive button changes
                // anything.
                new AlertDialog.Builder(this)
                        .setTitle("系统提示")
                        .setMessage("确认退出当前账号？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrefStore.getInstance().clearSession();
                                // Closing every activity before starting LoginActivity means Back
                                // cannot return to screens from the old session.
                                JSApplication.finishAllActivities();
                                Intent intent = new Intent();
                                intent.setClass(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                break;

            default:
                break;

        }

    }
    public void onCall(View v) {
        // Without CALL_PHONE the system dialog is requested and the call waits for
        // onRequestPermissionsResult; with it, the number is dialed at once.
        if (ContextCompat.checkSelfPermission(SettingActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SettingActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 65284);
        } else {
            dialPhone();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code used in onCall is handled. Any denied entry ends the method
        // without dialing, while an empty results array falls through to dialPhone, whose own
        // check then blocks the call.
        if (requestCode == 65284) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            dialPhone();
        }
    }

    private void dialPhone() {
        // The permission is checked again because two paths reach this method; the number dialed
        // is whatever text the tv_phone view holds.
        if (ActivityCompat.checkSelfPermission(SettingActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tvPhone.getText())));
        }
    }

    @Override
    public void onUpdateResult(final UpdateResult updateResult) {
        // compareVersion gets the server's versionCode and the installed version name. Only a
        // result of 1 offers the update, so any other result, including equal versions, reports
        // the app as current.
        int compare = NetworkUtils.compareVersion(updateResult.versionCode, NetworkUtils.getVersionName(this));
        if (compare == 1) {

            new AlertDialog.Builder(this)
                    .setTitle("发现新的版本")
                    .setMessage(updateResult.versionDetail)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The download goes to ApkDownloader with the server's URL and a fixed
                            // file name.
                            apkDownloader.startDownload(updateResult.url, "ZalbeRa.apk");
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {
            showMessage("当前已是最新版本");
        }

    }
}
