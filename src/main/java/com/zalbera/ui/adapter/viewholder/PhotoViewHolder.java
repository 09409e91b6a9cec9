/*
 * Caches the views of one photo cell so an adapter can switch them per item without repeated
 * lookups: the image, a selection mark, and the progress, waiting and error parts.
 */
package com.zalbera.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbera.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public ImageView photoView;
    public ProgressBar progressBar;
    public ImageView selectView;

    public View progressView;
    public TextView progressText;

    public TextView waitText;

    public View errorView;
    public TextView errorText;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        // The lookups here are done by hand rather than by annotation. An id missing from the
        // layout leaves its field null, and a view of another type fails the cast here.
        photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        waitText = (TextView) itemView.findViewById(R.id.tv_wait);
        errorView = itemView.findViewById(R.id.view_error);
        errorText = (TextView) itemView.findViewById(R.id.tv_error);
        progressView = itemView.findViewById(R.id.view_progress);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        selectView = (ImageView) itemView.findViewById(R.id.iv_select);
    }

}
