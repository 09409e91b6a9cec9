/*
 * Gives every screen one shared way to report to the user: toasts through ToastUtils, a lazily
 * built progress dialog, and a network check that turns a missing connection into a toast before
 * returning false.
 */
package com.zalbera.ui.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.zalbera.JSApplication;

import app.util.NetworkUtils;
import app.util.ToastUtils;
import app.view.LoadableView;

/**
 * Base of the app's screens. Implements LoadableView for the presenters and for BaseFragment,
 * which forwards its calls here.
 */
public abstract class BaseActivity extends FragmentActivity implements LoadableView {
    /**
     * Created on the first showProgress and kept for the activity's life, so later calls reuse the
     * same dialog and its message.
     */
    private ProgressDialog progressDialog;

    public JSApplication getJSApplication() {
        return (JSApplication) getApplication();
    }

    /**
     * Shows a message and returns false when no network is connected.
     */
    @Override
    public boolean checkNetworkState() {
        if (NetworkUtils.isNetworkConnected(this))
            return true;
        showMessage("网络不可用，请检查网络设置");
        return false;
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showMessageAndFinish(String msg) {
        showMessage(msg);
        finish();
    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Guards the case where hideProgress runs before any showProgress, when no dialog exists
        // yet.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
