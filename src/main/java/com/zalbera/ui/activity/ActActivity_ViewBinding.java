/*
 * Binds ActActivity's views and click handlers from a source view in the ButterKnife style. The
 * constructor looks up each required view by id and assigns it to the matching field of target. It
 * then attaches a DebouncingOnClickListener to seven clickable views, each forwarding to one of
 * target's @OnClick methods. Those views are kept in fields so that unbind can detach their
 * listeners, null every bound field of target and mark the binding released.
 */
package com.zalbera.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalbera.R;

public class ActActivity_ViewBinding<T extends ActActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already released.
   */
  protected T target;

  /**
   * Each of these fields keeps one clickable view so that unbind can remove the listener holding
   * target.
   */
  private View viewBack;

  private View viewSetting;

  private View viewOperation;

  private View viewContact;

  private View viewAdd;

  private View viewClose;

  private View viewOk;

  /**
   * Runs on the UI thread. A view that is missing or of the wrong type makes the Utils lookup
   * throw, and the message names the field or method being bound.
   */
  @UiThread
  public ActActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view before that view is stored in its own field.
    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRealName = Utils.findRequiredViewAsType(source, R.id.tv_real_name, "field 'tvRealName'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Fields typed as plain View use findRequiredView, so no type cast is checked for them.
    target.viewCode = Utils.findRequiredView(source, R.id.view_code, "field 'viewCode'");
    target.ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'ivCode'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.viewAuthCode = Utils.findRequiredView(source, R.id.view_auth_code, "field 'viewAuthCode'");
    target.tvAuthCode = Utils.findRequiredViewAsType(source, R.id.tv_auth_code, "field 'tvAuthCode'", TextView.class);
    target.viewOperationHint = Utils.findRequiredView(source, R.id.view_operation_hint, "field 'viewOperationHint'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    viewBack = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // processed, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onClickSetting'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_operation, "method 'onClickOperation'");
    viewOperation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOperation();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_contact, "method 'onClickContact'");
    viewContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClickAdd'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvRealName = null;
    target.etCode = null;
    target.tvHint = null;
    target.recyclerView = null;
    target.viewCode = null;
    target.ivCode = null;
    target.tvName = null;
    target.tvDate = null;
    target.viewAuthCode = null;
    target.tvAuthCode = null;
    target.viewOperationHint = null;

    // Removing the listeners drops the anonymous classes' references to target, so the views no
    // longer keep the activity reachable through them.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewOperation.setOnClickListener(null);
    viewOperation = null;
    viewContact.setOnClickListener(null);
    viewContact = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOk.setOnClickListener(null);
    viewOk = null;

    // Cleared last so that the null check at the top catches a repeat call.
    this.target = null;
  }
}
