/*
 * Binds the camera-connect screen by view id. The constructor stores the image, the hint and the
 * help button in the activity's fields and routes clicks on the help and OK buttons through
 * debouncing listeners to onClickErrorOperation and onClickOK. unbind reverses this by clearing
 * the fields and listeners; a second call finds target null and throws IllegalStateException.
 */
package com.zalbera.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;

public class NotificationCameraConnectActivity_ViewBinding<T extends NotificationCameraConnectActivity> implements Unbinder {
  protected T target;

  private View errorOperationView;

  private View okView;

  @UiThread
  public NotificationCameraConnectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'ivShow'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The help button is both the viewErrorOperation field and a click target, so it is also kept
    // in errorOperationView for unbind to detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_error_operation, "field 'viewErrorOperation' and method 'onClickErrorOperation'");
    target.viewErrorOperation = view;
    errorOperationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickErrorOperation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_OK, "method 'onClickOK'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOK();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivShow = null;
    target.tvHint = null;
    target.viewErrorOperation = null;

    errorOperationView.setOnClickListener(null);
    errorOperationView = null;
    okView.setOnClickListener(null);
    okView = null;

    this.target = null;
  }
}
