/*
 * Shows the login error text passed in the ss_login_error_msg extra, with a back button that
 * closes the screen and a help button that opens the error guide page in WebViewActivity.
 */
package com.zalbera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbera.R;

public class NotificationLoginErrorActivity extends BaseActivity {

    @BindView(R.id.tv_hint)
    TextView tvHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_login_error);
        ButterKnife.bind(this);

        // A missing extra yields null, which TextView shows as empty text.
        String msg = getIntent().getStringExtra("ss_login_error_msg");
        tvHint.setText(msg);
    }

    @OnClick(R.id.btn_back)
    public void onClickBack() {

        finish();
    }

    @OnClick(R.id.btn_error_operation)
    public void onClickErrorOperation() {

        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("ss_url", "http://admin.portal.example/?r=page/box/webview/error_guide");
        startActivity(i);
    }
}
