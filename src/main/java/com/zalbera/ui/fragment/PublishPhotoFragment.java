/*
 * Drives a publish-photo screen through PublishedPhotosPresenter: the fragment asks the presenter
 * to load or remove photos for act.actId, and the presenter answers through showPhotos and
 * showPublishResult. The act comes from the host activity's intent in onAttach and is saved and
 * restored across recreation. Because the load and remove paths all read it, act must be set
 * before onCreateView. A popup chooses how selection mode starts, and item clicks open a viewer
 * activity that reports back a position to scroll to. A hint is shown and faded each time the
 * fragment becomes visible.
 */
package com.zalbera.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbera.R;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.model.http.result.PublishPhotoResult;
import com.zalbera.ui.activity.PhotoViewActivity;
import com.march.slidingselect.SlidingSelectLayout;

import app.adapter.PublishPhotoAdapter;
import app.ui.DividerItemDecoration;
import app.presenter.PublishedPhotosPresenter;
import app.util.ToastUtils;
import app.util.ViewAnimators;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos published for the current act in a two-column grid and sends the selected ones
 * through undercarriagePhotos.
 */
public class PublishPhotoFragment extends BaseFragment implements app.view.PublishPhotoView {

    @BindView(R.id.tv_upload_num)
    TextView tvUploadNum;

    @BindView(R.id.iv_filter)
    ImageView ivFilter;

    @BindView(R.id.btn_action)
    Button btnAction;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.scl)
    SlidingSelectLayout scl;

    PublishPhotoAdapter adapter;
    /**
     * The presenter is created with the fragment itself as its view, so it can call showPhotos and
     * showPublishResult back.
     */
    PublishedPhotosPresenter presenter = new PublishedPhotosPresenter(this);

    PopupWindow filterPopup;
    ActResult act;

    QrCodeListener callback;

    /**
     * The task is kept in one field so removeCallbacks in onHiddenChanged cancels the exact task
     * that postDelayed scheduled.
     */
    Runnable hideHintTask = () -> hideHint();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads the photos and restarts the hint. Becoming hidden cancels the
        // pending fade so it doesn't run while off screen.
        if (!hidden) {
            showHint();
        }
        else {
            tvHint.removeCallbacks(hideHintTask);
            tvHint.clearAnimation();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the saved act replaces the one onAttach read from the intent. onAttach and
        // onCreateView run before this, so the first load in onCreateView uses the intent's value.
        if (savedInstanceState != null) {
            act = (ActResult) savedInstanceState.getSerializable("ss_act");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ss_act", act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_photo, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        adapter = new PublishPhotoAdapter(scl);
        adapter.setOnSelectListener(new PublishPhotoAdapter.PublishSelectListener() {
            @Override
            public void onItemClicked(int position, ArrayList<String> urls) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putStringArrayListExtra("ss_photos", urls);
                intent.putExtra("ss_position", position);
                // This request code must match the case in onActivityResult, which passes the
                // position returned by PhotoViewActivity to recyclerView.scrollToPosition.
                startActivityForResult(intent, 0xff01);
            }

            @Override
            public void onSelectModeChanged(boolean isSelectMode) {
                // The toast shows the new mode: selection mode when true, browse mode when false.
                ToastUtils.showToast(getContext(), isSelectMode ? "选择模式" : "浏览模式");
            }
        });
        recyclerView.setAdapter(adapter);
        showHint();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK from the viewer request scrolls the list. A missing position extra
        // falls back to 0, the first item.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0xff01:
                    int position = intent.getIntExtra("ss_position", 0);
                    recyclerView.scrollToPosition(position);
                    break;
            }
        }
    }

    /**
     * 加载已发布的照片，并显示提示 4 秒
     */
    public void showHint() {
        presenter.loadPublishedPhotos(act.actId);
        tvHint.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 because an earlier hideHint left the hint faded to 0. The hint then
        // stays 4000 ms before hideHint starts a 500 ms fade, about 4.5 s in all.
        tvHint.setAlpha(1F);
        tvHint.postDelayed(hideHintTask, 4000L);
    }

    /**
     * Fades the hint to transparent and sets it GONE only when the animation ends, so it stops
     * taking layout space once it is invisible.
     */
    final void hideHint() {
        Animator anim = ViewAnimators.animateAlpha(tvHint, 0F).setDuration(500L);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvHint.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    @Override
    public void showPhotos(List<PublishPhotoResult> photos) {
        adapter.setData(photos);
        // A null list counts as zero photos for the counter.
        updateUploadNum(photos != null ? photos.size() : 0);
    }

    @Override
    public void showPublishResult(int success, int fail) {
        // For example, success 3 and fail 1 shows 下架成功 3 张，失败 1 张. The list is then reloaded from
        // the presenter.
        showMessage(String.format("下架成功 %d 张，失败 %d 张", success, fail));
        presenter.loadPublishedPhotos(act.actId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements QrCodeListener. Otherwise it stays
        // null and onClickCode does nothing.
        if (context instanceof QrCodeListener) {
            callback = (QrCodeListener) context;
        }
        act = (ActResult) getActivity().getIntent().getSerializableExtra("ss_act");
    }

    private void updateUploadNum(int count) {
        // Skipped while the view isn't bound. The count is formatted into the upload_num string
        // and parsed as HTML, so any markup in that resource is rendered.
        if (tvUploadNum != null) {
            String text = getString(R.string.upload_num, count);
            tvUploadNum.setText(Html.fromHtml(text));
        }
    }

    @OnClick(R.id.iv_filter)
    public void onSelectFilter() {
        // The popup is built on the first tap and reused after that. btn1 and btn2 both enter
        // select mode, passing true and false respectively as the second flag.
        if (filterPopup == null) {
            filterPopup = new PopupWindow(getContext());
            filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.popup_selection2, null));
            filterPopup.getContentView().findViewById(R.id.btn1).setOnClickListener(v -> onSelectAllClick(v));
            filterPopup.getContentView().findViewById(R.id.btn2).setOnClickListener(v -> onManualSelectClick(v));
            filterPopup.setBackgroundDrawable(new ColorDrawable(0x0000));
            filterPopup.setOutsideTouchable(false);
            filterPopup.setFocusable(true);
        }
        // Shown as a drop-down anchored to tvUploadNum with no offset.
        filterPopup.showAsDropDown(tvUploadNum, 0, 0, Gravity.BOTTOM);
    }

    private void onSelectAllClick(View v) {
        adapter.setSelectMode(true, true);
        filterPopup.dismiss();
    }

    private void onManualSelectClick(View v) {
        adapter.setSelectMode(true, false);
        filterPopup.dismiss();
    }

    /**
     * The host activity implements this and onAttach picks it up, so a tap on iv_qrcode can ask
     * the host to show a QR code.
     */
    public interface QrCodeListener {

        void showQrCode();
    }

    @OnClick(R.id.iv_qrcode)
    public void onClickCode() {
        if (callback != null) {
            callback.showQrCode();
        }
    }

    @OnClick(R.id.btn_action)
    public void onClickAction() {
        String ids = adapter.getSelectedIds();
        // TextUtils.isEmpty treats null and empty alike, so nothing is sent when getSelectedIds
        // returns null or an empty string.
        if (!TextUtils.isEmpty(ids)) {
            presenter.undercarriagePhotos(act.actId, ids);
        }
    }
}
