/*
 * Shows the activity list screen and, as it opens, decides whether the stored session can stay or
 * the user must be sent to the login screen. Saved preferences are read into fields when the
 * instance is built. onCreate wires the header and buttons, then either repeats the login call
 * asynchronously with the saved account or checks only that a login key is stored. Every failing
 * path goes through gotoLogin, which wipes the session before starting LoginActivity, and button
 * clicks route through the single onClick switch to settings or to pages shown in WebViewActivity.
 */
package com.zalbera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.R;
import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.LoginResult;
import com.zalbera.service.BoxUploadStatusService;

import app.api.ApiClientHolder;
import app.prefs.PrefStore;
import app.util.CharShifter;
import app.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSetting;
    private ListView lvPromotion;
    private Button btnGuide;
    private Button btnContact;
    private BoxUploadStatusService.UploadStatusCallback uploadStatusCallback;

    /**
     * These preference values are read in field initialisers, so they reflect the store when the
     * instance is constructed; later changes are not seen by onCreate.
     */
    private boolean autoLogin = PrefStore.getInstance().isAutoLogin();
    private String loginKey = PrefStore.getInstance().getLoginKey();
    private String account = PrefStore.getInstance().getAccount();
    /**
     * The stored password passes through CharShifter.unshiftChars with 1024, and the result of
     * that call, not the stored text, is what the login request sends.
     */
    private String password = CharShifter.unshiftChars(PrefStore.getInstance().getPassword(), 1024);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        lvPromotion = (ListView) findViewById(R.id.lv_promotion);
        btnGuide = (Button) findViewById(R.id.btn_guide);
        btnContact = (Button) findViewById(R.id.btn_contact);


        // The back arrow is hidden but still gets the listener, so its case in onClick is kept
        // wired.
        ivBack.setVisibility(View.INVISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText("活动列表");
        ivSetting.setOnClickListener(this);
        btnGuide.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        // With auto-login on, log in again with the saved account; otherwise a missing login key means a new login
        if (autoLogin) {
            // Both the saved account and the password must be non-empty to attempt the call; if
            // either is null or empty the user goes straight to login.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                ApiClientHolder.loginApi.login("box/box_login", account, password).enqueue(new Callback<HttpResponse<LoginResult>>() {

                    @Override
                    public void onResponse(Call<HttpResponse<LoginResult>> call, Response<HttpResponse<LoginResult>> response) {
                        // Retrofit leaves the body null for an unsuccessful or unparsable reply;
                        // this routes that case into onFailure with the HTTP code as message, so
                        // it shares the failure toast and redirect.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("HTTP " + response.code()));
                        } else if (response.body().success ) {
                            ToastUtils.showToastWithDuration(PromotionActivity.this, "自动登录成功", Toast.LENGTH_LONG);
                            // On success the fresh login key and real name replace the stored
                            // ones, and the user stays on this screen.
                            PrefStore.getInstance().setLoginKey(response.body().result.loginKey);
                            PrefStore.getInstance().setRealName(response.body().result.realName);

                        } else {
                            // A rejected login shows the server's message and then clears the
                            // session via gotoLogin.
                            ToastUtils.showToastWithDuration(PromotionActivity.this, response.body().msg, Toast.LENGTH_LONG);
                            gotoLogin();
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpResponse<LoginResult>> call, Throwable t) {
                        ToastUtils.showToastWithDuration(PromotionActivity.this, "自动登录失败", Toast.LENGTH_LONG);
                        gotoLogin();
                    }
                });
            } else{
                gotoLogin();
            }

        } else if (TextUtils.isEmpty(loginKey)){
               // With auto-login off, any non-empty stored key is enough to stay; the key is not
               // checked against the server here.
               gotoLogin();
        }
    }


    @Override
    public void onClick(View v) {
        // Each case matches a view given this listener in onCreate; the two web buttons pass the
        // page address under the "ss_url" extra that WebViewActivity reads.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_setting:
                Intent intent = new Intent();
                intent.setClass(PromotionActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_guide:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("ss_url", "http://admin.events.example/?r=page/box/webview/operation_guide"));
                break;
            case R.id.btn_contact:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("ss_url", "http://admin.events.example/?r=page/box/webview/contact_service"));
                break;
            default:
                break;

        }

    }

    /**
     * Clears the stored session first so LoginActivity starts from an empty state; this activity
     * is not finished and stays in the back stack.
     */
    private void gotoLogin() {
        PrefStore.getInstance().clearSession();
        Intent intent = new Intent();
        intent.setClass(PromotionActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
