/*
 * Binds the photo pager screen by view id: it stores the ViewPager and the close ImageView in the
 * activity and routes clicks on the close view, through a debouncing listener, to onClickClose.
 * unbind clears both fields and the listener; a second call finds target null and throws
 * IllegalStateException.
 */
package com.zalbera.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;

public class PhotoViewActivity_ViewBinding<T extends PhotoViewActivity> implements Unbinder {
  protected T target;

  private View closeView;

  @UiThread
  public PhotoViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClickClose'");
    // The close view is looked up once, cast to ImageView for the ivClose field, and kept as
    // closeView so unbind can remove its click listener.
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.ivClose = null;

    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
