/*
 * Fills an ActViewHolder's eight view fields from a row view and clears them again. The
 * constructor looks up each id, and unbind nulls the fields and drops the reference to the holder.
 * Only views are bound here; no listeners are attached.
 */
package com.zalbera.ui.adapter.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalbera.R;

public class ActViewHolder_ViewBinding<T extends ActViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ActViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in source with the given type, and the quoted text
    // names the field in the error raised when it doesn't.
    target.tvRelation = Utils.findRequiredViewAsType(source, R.id.tv_relation, "field 'tvRelation'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.btnCode = Utils.findRequiredViewAsType(source, R.id.btn_code, "field 'btnCode'", Button.class);
    target.btnAuth = Utils.findRequiredViewAsType(source, R.id.btn_auth, "field 'btnAuth'", Button.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", Button.class);
    target.btnEnter = Utils.findRequiredViewAsType(source, R.id.btn_enter, "field 'btnEnter'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRelation = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvLocation = null;
    target.btnCode = null;
    target.btnAuth = null;
    target.btnShare = null;
    target.btnEnter = null;

    // Dropping target is what lets the check above detect a repeated unbind.
    this.target = null;
  }
}
