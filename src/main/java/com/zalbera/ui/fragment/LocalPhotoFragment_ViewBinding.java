/*
 * Connects a LocalPhotoFragment to its inflated layout. The constructor stores eleven views in the
 * fragment's fields and attaches handlers that call fragment methods; unbind later nulls those
 * fields and detaches every handler. Clicks go through ButterKnife's debouncing listener, while
 * the delete checkbox forwards checked-state changes instead.
 */
package com.zalbera.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;
import com.march.slidingselect.SlidingSelectLayout;

public class LocalPhotoFragment_ViewBinding<T extends LocalPhotoFragment> implements Unbinder {
  protected T target;

  /**
   * These fields hold the views that carry a handler. They are needed because iv_qrcode has no
   * fragment field, and because unbind nulls the fragment's fields before removing the handlers.
   */
  private View tvMethodView;

  private View tvResolutionView;

  private View tvPublishView;

  private View ivFilterView;

  private View cbDeleteView;

  private View btnActionView;

  private View viewBarView;

  private View qrcodeView;

  @UiThread
  public LocalPhotoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup is split into findRequiredView and castView so the same untyped view can fill the
    // field and also receive the listener. The description names both the field and the handler
    // for error messages.
    view = Utils.findRequiredView(source, R.id.tv_method, "field 'tvMethod' and method 'onSelectMethod'");
    target.tvMethod = Utils.castView(view, R.id.tv_method, "field 'tvMethod'", TextView.class);
    tvMethodView = view;
    // The anonymous listener captures the final target, so the fragment stays reachable from the
    // view until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMethod();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_resolution, "field 'tvResolution' and method 'onSelectResolution'");
    target.tvResolution = Utils.castView(view, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
    tvResolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectResolution();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_publish, "field 'tvPublish' and method 'onSelectPublish'");
    target.tvPublish = Utils.castView(view, R.id.tv_publish, "field 'tvPublish'", TextView.class);
    tvPublishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPublish();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_filter, "field 'ivFilter' and method 'onSelectFilter'");
    target.ivFilter = Utils.castView(view, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
    ivFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFilter();
      }
    });
    // The delete box passes the CompoundButton and its new checked state straight to
    // onCheckDelete. A checked-change listener also fires when setChecked changes the state from
    // code.
    view = Utils.findRequiredView(source, R.id.cb_delete, "field 'cbDelete' and method 'onCheckDelete'");
    target.cbDelete = Utils.castView(view, R.id.cb_delete, "field 'cbDelete'", CheckBox.class);
    cbDeleteView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckDelete(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action, "field 'btnAction' and method 'onClickAction'");
    target.btnAction = Utils.castView(view, R.id.btn_action, "field 'btnAction'", Button.class);
    btnActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAction();
      }
    });
    // tv_data and tv_hint are fields only, with no handler, so no view reference is stored for
    // them.
    target.tvData = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvData'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // viewBar is a plain View, so it is assigned without a cast.
    view = Utils.findRequiredView(source, R.id.view_bar, "field 'viewBar' and method 'onPublishClick'");
    target.viewBar = view;
    viewBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPublishClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scl = Utils.findRequiredViewAsType(source, R.id.scl, "field 'scl'", SlidingSelectLayout.class);
    // iv_qrcode has a click handler but no fragment field, so qrcodeView is the only reference to
    // it.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvMethod = null;
    target.tvResolution = null;
    target.tvPublish = null;
    target.ivFilter = null;
    target.cbDelete = null;
    target.btnAction = null;
    target.tvData = null;
    target.tvHint = null;
    target.viewBar = null;
    target.recyclerView = null;
    target.scl = null;

    // Each handler is removed with the same kind of setter that installed it. cbDeleteView is cast
    // back to CompoundButton because it was registered as a checked-change listener, not a click
    // listener.
    tvMethodView.setOnClickListener(null);
    tvMethodView = null;
    tvResolutionView.setOnClickListener(null);
    tvResolutionView = null;
    tvPublishView.setOnClickListener(null);
    tvPublishView = null;
    ivFilterView.setOnClickListener(null);
    ivFilterView = null;
    ((CompoundButton) cbDeleteView).setOnCheckedChangeListener(null);
    cbDeleteView = null;
    btnActionView.setOnClickListener(null);
    btnActionView = null;
    viewBarView.setOnClickListener(null);
    viewBarView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;

    this.target = null;
  }
}
