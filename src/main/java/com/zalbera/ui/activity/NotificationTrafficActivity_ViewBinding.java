/*
 * Binds the HTML-hint notice screen by view id: it stores the hint TextView in the activity and
 * routes the OK and help buttons, through debouncing listeners, to onClickOK and
 * onClickErrorOperation. unbind must run exactly once; it clears the field, detaches both
 * listeners and throws IllegalStateException if the target is already gone.
 */
package com.zalbera.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;

public class NotificationTrafficActivity_ViewBinding<T extends NotificationTrafficActivity> implements Unbinder {
  protected T target;

  private View okView;

  private View errorOperationView;

  @UiThread
  public NotificationTrafficActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The OK and help buttons exist only as click targets with no activity field, so their views
    // are held here solely for unbind to detach.
    view = Utils.findRequiredView(source, R.id.btn_OK, "method 'onClickOK'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOK();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_error_operation, "method 'onClickErrorOperation'");
    errorOperationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickErrorOperation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;

    okView.setOnClickListener(null);
    okView = null;
    errorOperationView.setOnClickListener(null);
    errorOperationView = null;

    this.target = null;
  }
}
