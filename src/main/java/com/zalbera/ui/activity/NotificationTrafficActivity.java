/*
 * Shows the hint_flow_exceeding string resource rendered as HTML, with an OK button that closes
 * the screen and a help button that opens the error guide page. Each creation sets a static flag
 * that the notice has been shown.
 */
package com.zalbera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbera.R;

public class NotificationTrafficActivity extends BaseActivity {

    /**
     * Static, so the flag is shared by all instances for the life of the process; onCreate sets it
     * to true and nothing here resets it.
     */
    public static boolean flowExceededShown = false;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_traffic);
        ButterKnife.bind(this);

        String msg = this.getString(R.string.hint_flow_exceeding);
        // Html.fromHtml turns markup in the resource into styled text, so the string may carry
        // tags rather than plain text.
        tvHint.setText(Html.fromHtml(msg));

        flowExceededShown = true;
    }

    @OnClick(R.id.btn_OK)
    public void onClickOK() {

        finish();
    }

    @OnClick(R.id.btn_error_operation)
    public void onClickErrorOperation() {

        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("ss_url", "http://admin.portal.example/?r=page/box/webview/error_guide");
        startActivity(i);
    }
}
