/*
 * Shows a web page whose address comes from the "ss_url" intent extra, with the header title
 * following the page's title. JavaScript is enabled and the cache bypassed. The chrome client
 * copies page titles into the header and closes the screen when the page closes its window. The
 * view client keeps http and https links inside this WebView and pairs each load with showProgress
 * and hideProgress.
 */
package com.zalbera.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private String url;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView wbContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // This is null if the caller omitted the extra, and loadUrl below gets whatever is here.
        url = getIntent().getStringExtra("ss_url");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        wbContent = (WebView) findViewById(R.id.wb_content);

        ivBack.setOnClickListener(this);


        wbContent.getSettings().setJavaScriptEnabled(true);
        wbContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                tvTitle.setText(title);
            }

            @Override
            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
                finish();
            }
        };
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    // Returning true for every URL means the WebView never navigates on its own:
                    // http and https links are loaded here by hand, and other schemes or an empty
                    // URL are dropped.
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http")) {
                            view.loadUrl(url);
                            showProgress();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every load started in this activity ends here, hiding the progress shown before
                // loadUrl.
                hideProgress();
            }
        };
        wbContent.setWebViewClient(wvc);
        wbContent.setWebChromeClient(wcc);

        // Progress is shown before the first load so it stays until onPageFinished fires.
        showProgress();
        wbContent.loadUrl(url);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;

        }

    }
}
