/*
 * Shows a list of ActResult items in a RecyclerView, filling each item_act row with a relation
 * tag, name, start time and address, and sending the row's four button taps to one ActionListener.
 * setActs swaps the whole list and rebinds every row. The listener can be set at any time, and
 * taps are dropped while it is null.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbera.R;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.ui.adapter.viewholder.ActViewHolder;

import java.util.List;

public class ActAdapter extends RecyclerView.Adapter<ActViewHolder> {
    /**
     * Kept as the given reference; null means zero rows, because getItemCount returns 0.
     */
    List<ActResult> acts;
    ActionListener listener;

    /**
     * Replaces the reference, then notifyDataSetChanged makes every visible row bind again.
     */
    public void setActs(List<ActResult> acts) {
        this.acts = acts;
        notifyDataSetChanged();
    }

    @Override
    public ActViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_act, parent, false);
        return new ActViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ActViewHolder holder, int position) {
        ActResult act = acts.get(position);

        // Only "owner" and "authorize" set the tag text and background. equals is called on the
        // literal, so a null relation matches neither.
        if ("owner".equals(act.relation)) {
            holder.tvRelation.setText("已创建活动");
            holder.tvRelation.setBackgroundResource(R.drawable.pic_had_created);
        }
        if ("authorize".equals(act.relation)) {
            holder.tvRelation.setText("已授权活动");
            holder.tvRelation.setBackgroundResource(R.drawable.pic_had_authorization);
        }
        holder.tvName.setText(act.actName);
        holder.tvDate.setText(act.beginTime);
        holder.tvLocation.setText(act.address);

        // Listeners are set again on every bind, so a recycled holder always dispatches for the
        // act it now shows. Each lambda captures that row's act.
        holder.btnCode.setOnClickListener(v -> dispatchCodeClick(act, v));
        holder.btnAuth.setOnClickListener(v -> dispatchAuthorizeClick(act, v));
        holder.btnEnter.setOnClickListener(v -> dispatchEnterClick(act, v));
        holder.btnShare.setOnClickListener(v -> dispatchShareClick(act, v));
    }

    /**
     * Each dispatch method ignores the tap when no listener is set. The tapped View is received
     * but not passed on.
     */
    private void dispatchCodeClick(ActResult act, View v) {
        if (listener != null) listener.onCodeClick(act);
    }

    private void dispatchAuthorizeClick(ActResult act, View v) {
        if (listener != null) listener.onAuthorizeClick(act);
    }

    private void dispatchEnterClick(ActResult act, View v) {
        if (listener != null) listener.onEnterClick(act);
    }

    private void dispatchShareClick(ActResult act, View v) {
        if (listener != null) listener.onShareClick(act);
    }

    @Override
    public int getItemCount() {
        return acts != null ? acts.size() : 0;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback gets the ActResult of the row whose button was tapped.
     */
    public interface ActionListener {
        void onCodeClick(ActResult act);
        void onAuthorizeClick(ActResult act);
        void onShareClick(ActResult act);
        void onEnterClick(ActResult act);
    }
}
