/*
 * Binds the login-error screen by view id: it stores the hint TextView in the activity and routes
 * the back and help buttons, through debouncing listeners, to onClickBack and
 * onClickErrorOperation. unbind clears the hint field, detaches both listeners and drops the
 * target; calling it again throws IllegalStateException.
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

public class NotificationLoginErrorActivity_ViewBinding<T extends NotificationLoginErrorActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View errorOperationView;

  @UiThread
  public NotificationLoginErrorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The back button has no field in the activity, so this reference exists only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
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

    backView.setOnClickListener(null);
    backView = null;
    errorOperationView.setOnClickListener(null);
    errorOperationView = null;

    this.target = null;
  }
}
