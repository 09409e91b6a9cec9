/*
 * Shows published photo results in the same grid cell layout as the local photo grid, with
 * selection but no upload state. setData replaces the list and leaves select mode. Taps, long
 * presses and finger slides over the SlidingSelectLayout change the selected flags. Selected ids
 * can be read as one comma-separated string, and PublishSelectListener hears mode changes and
 * plain taps.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.zalbera.R;
import com.zalbera.model.http.result.PublishPhotoResult;
import com.zalbera.ui.adapter.viewholder.PhotoViewHolder;
import com.march.slidingselect.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class PublishPhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

    /**
     * Null until setData is first called. Each entry pairs a result with its selected flag.
     */
    List<PublishItem> items;
    private SlidingSelectLayout slidingLayout;
    private boolean selectMode = false;
    PublishSelectListener listener;

    /**
     * Slides toggle cells only while select mode is on; see toggleSelection.
     */
    public PublishPhotoAdapter(SlidingSelectLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
        this.slidingLayout.setOnSlidingSelectListener((position, view, data) -> toggleSelection(position, view, (PublishItem) data));
    }

    private void toggleSelection(int position, View view, PublishItem item) {
        if (selectMode) {
            items.get(position).selected = !items.get(position).selected;
            notifyItemChanged(position);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * Every new item starts unselected and select mode is reset. The reset assigns the field
     * directly, so the listener is not told about it.
     */
    public void setData(List<PublishPhotoResult> results) {
        if (items != null) {
            items.clear();
        }
        selectMode = false;
        items = Stream.of(results)
                .map((PublishPhotoResult r) -> wrapResult(r))
                .toList();
        notifyDataSetChanged();
    }

    private static PublishItem wrapResult(PublishPhotoResult r) {
        return new PublishItem(r);
    }

    /**
     * Joins the ids of the selected items in display order with commas. For example, if items with
     * ids 5 and 9 are selected, the buffer holds "5,9," and the result is "5,9". With no list, an
     * empty list, or nothing selected, it returns "".
     */
    public String getSelectedIds() {
        String ids = "";

        if (items == null || items.size() == 0)
            return ids;

        StringBuffer buffer = new StringBuffer();
        Stream.of(items)
                .filter(p -> isSelected(p))
                .forEach((PublishItem p) -> appendId(buffer, p));
        // Drops the trailing comma left by appendId. An empty buffer gives substring(0, 0), which
        // is "".
        ids = buffer.substring(0, buffer.length() > 0 ? buffer.length() - 1 : 0);

        return ids;
    }

    static boolean isSelected(PublishItem p) {
        return p.selected;
    }

    private static void appendId(StringBuffer buffer, PublishItem p) {
        buffer.append(p.result.id + ",");
    }

    /**
     * Leaving select mode clears every mark. Entering it with select true marks all items;
     * entering with select false keeps the marks as they are.
     */
    public void setSelectMode(boolean selectMode, boolean select) {
        this.selectMode = selectMode;
        if (!this.selectMode) {
            Stream.of(items)
                    .filter(p -> isChecked(p))
                    .forEach((PublishItem p) -> clearChecked(p));
        } else if (select) {
            Stream.of(items)
                    .forEach((PublishItem p) -> setChecked(select, p));
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectModeChanged(this.selectMode);
        }
    }

    static boolean isChecked(PublishItem p) {
        return p.selected;
    }

    static void clearChecked(PublishItem p) {
        p.selected = false;
    }

    private static void setChecked(boolean mode, PublishItem p) {
        p.selected = mode;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int i) {

        // Tags the cell with its position and item for the sliding layout.
        slidingLayout.markView(holder.itemView, i, items.get(i));

        final PublishItem photoItem = items.get(i);

        Glide.with(holder.itemView.getContext())
                .load(photoItem.result.thumbnailUrl)
                .into(holder.photoView);

        if (selectMode && photoItem.selected) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // The shared cell layout has upload overlays that this grid never uses, so they are always
        // hidden.
        holder.errorView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.waitText.setVisibility(View.GONE);

        holder.itemView.setOnLongClickListener(view -> onItemLongClick(photoItem, view));
        holder.itemView.setOnClickListener(view -> onItemClick(photoItem, i, view));
    }

    /**
     * The pressed item's flag is toggled before the mode changes. When entering select mode that
     * item becomes marked; when leaving, setSelectMode clears it again. The long press is always
     * consumed.
     */
    private boolean onItemLongClick(PublishItem item, View view) {
        item.selected = !item.selected;
        setSelectMode(!selectMode, false);
        return true;
    }

    /**
     * Outside select mode, the tapped index is passed along with every item's url in display
     * order.
     */
    private void onItemClick(PublishItem item, int index, View view) {
        if (selectMode) {
            item.selected = !item.selected;
            notifyItemChanged(index);
        } else {
            if (listener != null) {
                List<String> paths = Stream.of(items)
                        .map((PublishItem p) -> getUrl(p))
                        .toList();

                listener.onItemClicked(index, (ArrayList<String>) paths);
            }
        }
    }

    private static String getUrl(PublishItem p) {
        return p.result.url;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnSelectListener(PublishSelectListener listener) {
        this.listener = listener;
    }

    public interface PublishSelectListener {
        void onSelectModeChanged(boolean mode);

        void onItemClicked(int index, ArrayList<String> paths);
    }

    /**
     * Holds one result and its selected flag; the flag is the only state this grid tracks.
     */
    static class PublishItem {
        PublishPhotoResult result;
        boolean selected = false;

        public PublishItem(PublishPhotoResult result) {
            this.result = result;
        }
    }

}
