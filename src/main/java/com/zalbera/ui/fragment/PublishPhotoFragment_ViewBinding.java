/*
 * Binds a PublishPhotoFragment to its layout. The constructor fills six view fields and attaches
 * debounced click handlers that call onSelectFilter, onClickAction and onClickCode. unbind nulls
 * the fields, detaches the three handlers and drops the fragment. The views with handlers are kept
 * here so unbind can still reach them after the fragment's fields are cleared.
 */
package com.zalbera.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;
import com.march.slidingselect.SlidingSelectLayout;

public class PublishPhotoFragment_ViewBinding<T extends PublishPhotoFragment> implements Unbinder {
  protected T target;

  private View filterView;

  private View actionView;

  private View qrcodeView;

  @UiThread
  public PublishPhotoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvUploadNum = Utils.findRequiredViewAsType(source, R.id.tv_upload_num, "field 'tvUploadNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_filter, "field 'ivFilter' and method 'onSelectFilter'");
    target.ivFilter = Utils.castView(view, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action, "field 'btnAction' and method 'onClickAction'");
    target.btnAction = Utils.castView(view, R.id.btn_action, "field 'btnAction'", Button.class);
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAction();
      }
    });
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scl = Utils.findRequiredViewAsType(source, R.id.scl, "field 'scl'", SlidingSelectLayout.class);
    // iv_qrcode has a handler but no fragment field, so qrcodeView is the only reference to it.
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "method 'onClickCode'");
    qrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUploadNum = null;
    target.ivFilter = null;
    target.btnAction = null;
    target.tvHint = null;
    target.recyclerView = null;
    target.scl = null;

    // Removing the listeners stops these views from referring to the fragment captured by the
    // anonymous handlers.
    filterView.setOnClickListener(null);
    filterView = null;
    actionView.setOnClickListener(null);
    actionView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;

    this.target = null;
  }
}
