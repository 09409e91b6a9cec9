/*
 * Holds the views of one row in a RecyclerView list, four text fields and four buttons, which
 * ButterKnife fills when the holder is built so an adapter can set text and listeners on them
 * directly.
 */
package com.zalbera.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbera.R;

public class ActViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_relation)
    public TextView tvRelation;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.tv_date)
    public TextView tvDate;
    @BindView(R.id.tv_location)
    public TextView tvLocation;
    @BindView(R.id.btn_code)
    public Button btnCode;
    @BindView(R.id.btn_auth)
    public Button btnAuth;
    @BindView(R.id.btn_share)
    public Button btnShare;
    @BindView(R.id.btn_enter)
    public Button btnEnter;

    public ActViewHolder(View itemView) {
        super(itemView);
        // Runs ActViewHolder_ViewBinding, which looks up each annotated id in itemView, so a
        // missing id fails here rather than at first use.
        ButterKnife.bind(this, itemView);
    }

}
