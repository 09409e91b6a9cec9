/*
 * Shows the locally stored photos in a grid and tracks each photo's selection and upload state.
 * The list is loaded from the greenDAO photo table; entities can also be added one at a time, and
 * each entity is wrapped in a PhotoItem that holds its display flags. A filter value picks which
 * items start selected. The selection itself can change through taps, long presses and finger
 * slides over a SlidingSelectLayout. EventBus upload events, delivered on the main thread, update
 * one row's progress, failure or waiting flags. Two callbacks on OnSelectListener report
 * select-mode changes and plain item taps.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.zalbera.R;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.ui.adapter.viewholder.PhotoViewHolder;
import com.march.slidingselect.SlidingSelectLayout;
import app.db.DaoHolder;
import event.UploadFailedEvent;
import event.UploadProgressEvent;
import event.WaitForUploadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

    /**
     * Stays null until the first reload or addEntity. Its order is the display order, newest
     * first.
     */
    private List<PhotoItem> items;
    private SlidingSelectLayout slidingLayout;
    /**
     * Status code that decides which items count as selected; see updateState. A negative value
     * makes setFilter select every item.
     */
    private int filter = 0;
    private boolean selectMode = false;
    private boolean editing = false;
    OnSelectListener listener;


    /**
     * The call setFilter(-2) finds items still null, so it only runs reload(), which fills the
     * list from the database. Registering with EventBus subscribes the upload handlers below, and
     * they read items as soon as events arrive.
     */
    public PhotoAdapter(SlidingSelectLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
        this.slidingLayout.setOnSlidingSelectListener((position, view, data) -> toggleSelection(position, view, (PhotoItem) data));
        setFilter(-2);
        EventBus.getDefault().register(this);
    }

    /**
     * Called for each cell the finger slides over. Slides are ignored unless select mode is on, so
     * a swipe outside it does not mark photos.
     */
    private void toggleSelection(int position, View view, PhotoItem item) {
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
     * New entities go to index 0, so they appear first, matching the newest-first order of reload.
     * An entity whose id is already shown is skipped, which keeps repeated adds from duplicating a
     * cell.
     */
    public void addEntity(PhotoEntity entity) {
        synchronized (this) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (!Stream.of(items)
                                .anyMatch(p -> isSameId(entity, p))) {
                PhotoItem item = new PhotoItem(entity, filter);
                items.add(0, item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Treats two null ids as equal, so only one unsaved entity with a null id can be in the list
     * at a time.
     */
    private static boolean isSameId(PhotoEntity entity, PhotoItem photoItem) {
        return photoItem.entity.getId() == null ? entity.getId() == null : photoItem.entity.getId().equals(entity.getId());
    }

    /**
     * Replaces the whole list with rows whose IsExist column equals 1, sorted by Create
     * descending. Each row is wrapped with the current filter, so initial selection follows the
     * same rule as updateState.
     */
    public void reload() {
        synchronized (this) {
            if (items != null) {
                items.clear();
            }
            List<PhotoEntity> lists = DaoHolder.daoSession.getPhotoEntityDao()
                                                                  .queryBuilder().where(PhotoEntityDao.Properties.IsExist.eq(1))
                                                                  .orderDesc(PhotoEntityDao.Properties.Create).build().list();
            items = new ArrayList<>();
            Stream.of(lists)
                         .map((PhotoEntity p) -> wrapItem(p))
                         .forEach(i -> { items.add(i); });
            notifyDataSetChanged();
        }
    }

    private PhotoItem wrapItem(PhotoEntity p) {
        return new PhotoItem(p, filter);
    }

    /**
     * Returns null rather than an empty list when nothing has been loaded yet. Otherwise it
     * returns the entities of the selected items, in display order.
     */
    public List<PhotoEntity> getSelectedEntities() {
        synchronized (this) {
            if (items == null) {
                return null;
            }
            return Stream.of(items)
                    .filter(p -> isSelected(p))
                    .map((PhotoItem p) -> getEntity(p))
                    .toList();
        }
    }

    static PhotoEntity getEntity(PhotoItem p) {
        return p.entity;
    }

    static boolean isSelected(PhotoItem p) {
        return p.selected;
    }

    /**
     * Turning select mode off clears every selection, so the next time select mode is entered it
     * starts with no items marked. The listener hears the new mode after the grid is refreshed.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!this.selectMode) {
            Stream.of(items)
                    .filter(p -> isChecked(p))
                    .forEach((PhotoItem p) -> clearChecked(p));
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectModeChanged(this.selectMode);
        }
    }

    static boolean isChecked(PhotoItem p) {
        return p.selected;
    }

    static void clearChecked(PhotoItem p) {
        p.selected = false;
    }

    /**
     * Entering editing switches select mode off by assigning the field directly. It does not clear
     * selections or notify the listener as setSelectMode would. A repeated call with the same
     * value does nothing.
     */
    public void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;
            if (this.editing) {
                selectMode = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Before anything is loaded, it only stores the filter and loads, so the PhotoItem constructor
     * applies it. After that, a negative filter marks all items and any other value re-evaluates
     * each item. In both of those cases select mode is then forced on.
     */
    public void setFilter(int filter) {
        this.filter = filter;
        if (items == null) {
            reload();
        } else {
            if (this.filter < 0) {
                Stream.of(items).forEach((PhotoItem p) ->  setChecked(p));
            } else {
                Stream.of(items).forEach((PhotoItem p) -> updateState(p));
            }
            setSelectMode(true);
        }
    }

    static void setChecked(PhotoItem p) {
        p.selected = true;
    }



    /**
     * Filter 4 matches status 4 and also statuses 0 and 3. For example, with filter 4 an item with
     * status 3 is selected and one with status 1 is not; with filter 1 only status 1 is selected.
     */
    void updateState(PhotoItem p) {
        p.selected = p.entity.getStatus() == filter || (filter == 4 && (p.entity.getStatus() == 0 || p.entity.getStatus() == 3));   // 选中
    }

    /**
     * Finds the first item matching the event's id, shows it as uploading with the new percentage,
     * and drops its selection. Only that row is redrawn; an unmatched id changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProgress(UploadProgressEvent uploadProgressEvent) {
        PhotoItem photoItem;
        for (int i = 0; i < items.size(); i++) {
            photoItem = items.get(i);
            if (photoItem.entity.getId() != uploadProgressEvent.getId()) {
                continue;
            }

            // 更新进度显示
            photoItem.progress = uploadProgressEvent.getProgress();
            photoItem.uploading = true;
            photoItem.failed = false;
            photoItem.waiting = false;
            photoItem.selected = false;
            notifyItemChanged(i);
            break;
        }
    }

    /**
     * Shows the matching item as failed and clears its uploading, waiting and selected flags, so
     * only the error overlay is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFailed(UploadFailedEvent uploadFailedEvent) {
        PhotoItem photoItem;
        for (int i = 0; i < items.size(); i++) {
            photoItem = items.get(i);
            if (photoItem.entity.getId() != uploadFailedEvent.getId()) {
                continue;
            }

            // 更新失败显示
            photoItem.uploading = false;
            photoItem.failed = true;
            photoItem.waiting = false;
            photoItem.selected = false;
            notifyItemChanged(i);
            break;
        }
    }

    /**
     * Shows the matching item as waiting and clears its other status flags and its selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForUpload(WaitForUploadEvent waitForUploadEvent) {
        PhotoItem photoItem;
        for (int i = 0; i < items.size(); i++) {
            photoItem = items.get(i);
            if (photoItem.entity.getId() != waitForUploadEvent.getId())
                continue;

            // 更新等待上传显示
            photoItem.uploading = false;
            photoItem.failed = false;
            photoItem.waiting = true;
            photoItem.selected = false;
            notifyItemChanged(i);
            break;
        }
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int i) {

        // Tags the cell with its position and item, so the sliding layout can pass them back to
        // toggleSelection.
        slidingLayout.markView(holder.itemView, i, items.get(i));

        final PhotoItem photoItem = items.get(i);

        Glide.with(holder.itemView.getContext())
                .load(photoItem.entity.getThumbnail())
                .into(holder.photoView);

        // A selected flag outside select mode is kept but not drawn.
        if (selectMode && photoItem.selected) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // Each overlay is set both visible and gone because view holders are recycled and may
        // still show the previous item's state.
        if (photoItem.failed) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorText.setText(photoItem.entity.getMsg());
        } else {
            holder.errorView.setVisibility(View.GONE);
        }
        if (photoItem.uploading) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressText.setText(photoItem.progress + "%");
            holder.progressBar.setSecondaryProgress(photoItem.progress);
        } else {
            holder.progressView.setVisibility(View.GONE);
        }
        if (photoItem.waiting) {
            holder.waitText.setVisibility(View.VISIBLE);
        } else {
            holder.waitText.setVisibility(View.GONE);
        }

        // The click listener captures position i at bind time; it stays current because every list
        // change in this adapter rebinds.
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(photoItem, view));
        holder.itemView.setOnClickListener(view -> onItemClick(photoItem, i, view));
    }

    /**
     * A long press toggles select mode and marks the pressed item only when entering it; when
     * leaving, setSelectMode clears all marks anyway. In editing mode it returns false, so the
     * long press is not consumed.
     */
    private boolean onItemLongClick(PhotoItem item, View view) {
        if (!editing) {
            item.selected = !selectMode;
            setSelectMode(!selectMode);
            return true;
        }
        return false;
    }

    /**
     * Outside select mode, the tapped index is passed along with the identity strings of every
     * item, in display order, so the index points into that list.
     */
    private void onItemClick(PhotoItem item, int index, View view) {
        if (selectMode) {
            item.selected = !item.selected;
            notifyItemChanged(index);
        } else {
            if (listener != null) {
                List<String> paths = Stream.of(items)
                        .map((PhotoItem p) -> getPath(p))
                        .toList();

                listener.onItemClicked(index, (ArrayList<String>) paths);
            }
        }
    }

    static String getPath(PhotoItem p) {
        return p.entity.getIdentity();
    }

    @Override
    public int getItemCount() {
        // Reports zero before the first load, so the grid stays empty instead of failing on a null
        // list.
        return items != null ? items.size() : 0;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelectModeChanged(boolean mode);

        void onItemClicked(int index, ArrayList<String> paths);
    }

    /**
     * Pairs an entity with view state. The constructor derives the initial flags from the entity's
     * status, and later upload events change only the flags.
     */
    static class PhotoItem {
        PhotoEntity entity;

        boolean selected = false;
        boolean failed = false;
        boolean uploading = false;
        boolean waiting = false;
        int progress = 0;

        public PhotoItem(PhotoEntity entity, int filter) {
            this.entity = entity;
            // Same rule as updateState.
            selected = (entity.getStatus() == filter) || (filter == 4 && (entity.getStatus() == 0 || entity.getStatus() == 3));
            failed = (entity.getStatus() == 3);

            // Status 0 means waiting, 1 uploading, 2 finished and 3 failed. Any other status keeps
            // the default flags, so no overlay is shown.
            switch (entity.getStatus()) {
                case 0: // 等待上传
                    waiting = true;
                    uploading = false;
                    progress = 0;
                    failed = false;
                    break;
                case 1: // 上传中
                    waiting = false;
                    uploading = true;
                    failed = false;
                    break;
                case 2: // 上传完成
                    waiting = false;
                    // A finished upload stays in the uploading state with progress 100, so its
                    // cell keeps showing the progress overlay at 100%.
                    uploading = true;
                    progress = 100;
                    failed = false;
                    break;
                case 3: // 上传失败
                    waiting = false;
                    uploading = false;
                    failed = true;
                    progress = 0;
                    break;
            }
        }
    }

}
