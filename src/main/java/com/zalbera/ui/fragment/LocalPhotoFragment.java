/*
 * Shows the act's local photos in a two-column grid and runs their upload, deletion and filtering.
 * Upload settings live in uploadParam, whose three mode indexes pick labels from the parallel
 * arrays and are changed through popups that are built on first use. Starting an upload goes
 * through showUploadSummary and then onUploadConfirmed. In auto mode startScan polls the database
 * on a background thread and then calls uploadPhotos; in manual mode the selected photos are
 * uploaded at once. uploadPhotos chains one request per photo, reported through ProgressSubscriber
 * and UploadProgressCallback, which restart the scan in auto mode when the chain ends. Counters
 * and the speed text are shared fields that refreshStatsText renders.
 */
package com.zalbera.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.R;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.model.entity.UploadParam;
import com.zalbera.model.entity.UploadParamDao;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.ui.activity.PhotoViewActivity;
import com.march.slidingselect.SlidingSelectLayout;

import app.adapter.PhotoAdapter;
import app.api.ApiClientHolder;
import app.db.DaoHolder;
import app.ui.DividerItemDecoration;
import event.UploadStatusEvent;
import event.WaitForUploadEvent;
import app.util.NetworkUtils;
import app.util.ToastUtils;
import app.util.ViewAnimators;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists local photos and runs their upload for the act in actResult. Upload settings are kept in
 * uploadParam and written back to the database in onDestroy().
 */
public class LocalPhotoFragment extends BaseFragment {

    PhotoAdapter photoAdapter;
    /**
     * Read from the host activity's intent in onAttach; onCreateView queries settings by its
     * actId, so onAttach must run first.
     */
    ActResult actResult;
    /**
     * Stored per act; each getMode value is used as an index into the label arrays below, so
     * method and publish must stay 0 or 1 and resolution 0 to 2.
     */
    UploadParam uploadParam;
    /**
     * uploadSubscription holds the upload chain and loadSubscription the polling scan; a non-null
     * loadSubscription makes startScan return early, so both are set to null when stopped.
     */
    rx.Subscription uploadSubscription, loadSubscription;
    /**
     * Shared working list: filled from the adapter's selection (delete, manual upload) or from the
     * scan's query, read by uploadPhotos, and set to null by ProgressSubscriber when a chain ends
     * so the next run builds it again.
     */
    List<PhotoEntity> photoList;
    /**
     * Set only when the host context implements LocalPhotoListener; each use checks it for null.
     */
    LocalPhotoListener actionListener;

    @BindView(R.id.btn_action) Button btnAction;
    @BindView(R.id.cb_delete) CheckBox cbDelete;
    PopupWindow methodPopup, resolutionPopup, publishPopup;
    @BindView(R.id.iv_filter) ImageView ivFilter;
    PopupWindow filterPopup;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.scl) SlidingSelectLayout scl;

    @BindView(R.id.tv_data) TextView tvData;
    @BindView(R.id.tv_hint) TextView tvHint;
    @BindView(R.id.tv_method) TextView tvMethod;
    @BindView(R.id.tv_publish) TextView tvPublish;
    @BindView(R.id.tv_resolution) TextView tvResolution;
    @BindView(R.id.view_bar) View viewBar;

    /**
     * Indexed by uploadParam's method mode; index 0 is the mode that onUploadConfirmed and
     * ProgressSubscriber test with getModeMethod() == 0.
     */
    String[] uploadModeLabels = new String[] { "自动上传", "手动上传" };
    String[] publishModeLabels = new String[] { "自动发布", "仅上传" };
    String[] resolutionValues = new String[] { "1920", "2560", "3200" };
    String[] resolutionLabels = new String[] { "长边1920", "长边2560", "长边3200" };
    /**
     * Radio ids indexed by a mode value; the method and publish popups use this array too, so
     * their buttons must carry the ids rb1 and rb2 in mode order.
     */
    int[] resolutionRadioIds = new int[] { R.id.rb1, R.id.rb2, R.id.rb3 };

    /**
     * Also gates resumeUpload and the auto-mode scan restart, so clearing it ends the auto cycle
     * once the current step finishes.
     */
    boolean uploading = false; // 准备上传 或 正在上传
    /**
     * Rendered by refreshStatsText; refreshCounts recounts them from the database and updateStatus
     * overwrites them from events.
     */
    int uploadedCount = 0;
    int pendingCount = 0;
    int failedCount = 0;
    String speedText = "0M";
    /**
     * Appended by ProgressSubscriber.recordSpeed; only the last three samples are averaged.
     */
    List<Float> speedSamples = new LinkedList<>();
    /**
     * One shared instance, so removeCallbacks in the show methods cancels the exact pending hide
     * before a new one is posted.
     */
    Runnable hintHider = () -> hideHint();

    /**
     * Implemented by the host activity to handle the code button and a delete request for the
     * selected photos.
     */
    public interface LocalPhotoListener {
        void onCodeRequested();

        void onDeleteRequested();
    }

    /**
     * Loads or creates this act's settings, fills the three setting labels, sets up the grid and
     * its callbacks, then registers for UploadStatusEvent and shows the current counts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_photo, container, false);
        ButterKnife.bind(this, view);
        // 初始化 uploadParam
        List<UploadParam> uploadParams = DaoHolder.daoSession.getUploadParamDao().queryBuilder()
                .where(UploadParamDao.Properties.ActId.eq(actResult.actId)).list();
        // Only the first saved row for this act is used. Otherwise a new default is built, and it
        // reaches the database only through insertOrReplace in onDestroy().
        if (uploadParams != null && uploadParams.size() > 0)
            uploadParam = uploadParams.get(0);
        else
            uploadParam = new UploadParam(actResult.actId, 1, 1, 1);
        // tvResolution shows the raw value such as 1920, while the summary dialog uses
        // resolutionLabels for the same index.
        tvMethod.setText(uploadModeLabels[uploadParam.getModeMethod()]);
        tvResolution.setText(resolutionValues[uploadParam.getModeResolution()]);
        tvPublish.setText(publishModeLabels[uploadParam.getModePublish()]);
        // 设置照片列表
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        photoAdapter = new PhotoAdapter(scl);
        photoAdapter.setOnSelectListener(new PhotoAdapter.OnSelectListener() {
            @Override
            public void onItemClicked(int position, ArrayList<String> items) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putStringArrayListExtra("ss_photos", items);
                intent.putExtra("ss_position", position);
                // The same request code is matched in onActivityResult to scroll back to the photo
                // last shown in the viewer.
                startActivityForResult(intent, 65281);
            }

            @Override
            public void onSelectModeChanged(boolean isSelectMode) {
                ToastUtils.showToast(getContext(), isSelectMode ? "选择模式" : "浏览模式");
            }
        });
        recyclerView.setAdapter(photoAdapter);
        // Must run after the adapter exists, because updateControls calls photoAdapter.setEditing.
        updateControls();
        // Enables updateStatus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Counts are read from the database so the summary is filled before any event arrives.
        refreshCounts();
        showHintResource(R.string.hint_upload);
        return view;
    }

    /**
     * Keeps the hint visible for 4000 ms; a new hint before then restarts that delay instead of
     * stacking hides.
     */
    public void showHint(String hint) {
        tvHint.setVisibility(View.VISIBLE);
        // Alpha is reset because hideHint fades it to 0 and leaves it there.
        tvHint.setAlpha(1);
        tvHint.setText(hint);
        tvHint.removeCallbacks(hintHider);
        tvHint.postDelayed(hintHider, 4000);
    }

    /**
     * Same as showHint but takes a string resource id.
     */
    public void showHintResource(int hintRes) {
        tvHint.setVisibility(View.VISIBLE);
        tvHint.setAlpha(1);
        tvHint.setText(hintRes);
        tvHint.removeCallbacks(hintHider);
        tvHint.postDelayed(hintHider, 4000);
    }

    /**
     * Fades the hint over 500 ms and sets it GONE only at the end, so it keeps its layout space
     * during the fade.
     */
    final void hideHint() {
        Animator valueAnim = ViewAnimators.animateAlpha(tvHint, 0f).setDuration(500);
        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvHint.setVisibility(View.GONE);
            }
        });
        valueAnim.start();
    }

    /**
     * Saves this act's settings, stops both the scan and the upload chain and leaves the EventBus.
     */
    @Override
    public void onDestroy() {
        // Writes the settings, including a default built in onCreateView that was never stored
        // before.
        DaoHolder.daoSession.getUploadParamDao().insertOrReplace(uploadParam);
        // The adapter is unregistered from the EventBus here along with this fragment.
        EventBus.getDefault().unregister(photoAdapter);
        EventBus.getDefault().unregister(this);
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the intent extras are read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 65281:
                // Falls back to the first item when the viewer returns no position.
                int position = data.getIntExtra("ss_position", 0);
                recyclerView.scrollToPosition(position);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LocalPhotoListener)
            actionListener = (LocalPhotoListener) context;
        actResult = (ActResult) getActivity().getIntent().getSerializableExtra("ss_act");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts may change while hidden, so they are recounted whenever the fragment is shown
        // again.
        if (!hidden)
            refreshCounts();
    }

    final void refreshCounts() {
        // Three count queries: IsExist 1 feeds uploadedCount, Status 2 pendingCount and Status 3
        // failedCount; the summary is redrawn afterwards.
        uploadedCount = (int) DaoHolder.daoSession.getPhotoEntityDao().queryBuilder()
                .where(PhotoEntityDao.Properties.IsExist.eq(1))
                .count();
        pendingCount = (int) DaoHolder.daoSession.getPhotoEntityDao().queryBuilder()
                .where(PhotoEntityDao.Properties.Status.eq(2))
                .count();
        failedCount = (int) DaoHolder.daoSession.getPhotoEntityDao().queryBuilder()
                .where(PhotoEntityDao.Properties.Status.eq(3))
                .count();
        refreshStatsText();
    }

    // --------------------------------------------------------------------------
    // 上传方式
    // --------------------------------------------------------------------------

    @OnClick(R.id.tv_method) public void onSelectMethod() {
        // Each popup is built once and reused, so its initial radio check reflects the mode at
        // first opening only.
        if (methodPopup == null) {
            methodPopup = new PopupWindow(getContext());
            methodPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            methodPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            methodPopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.popup_upload_method, null));
            RadioGroup radioGroup = (RadioGroup) methodPopup.getContentView().findViewById(R.id.radioGroup);
            radioGroup.check(resolutionRadioIds[uploadParam.getModeMethod()]);
            // Both handlers read the new mode from the clicked button's tag, so the rb1 and rb2
            // tags must hold numbers matching uploadModeLabels.
            radioGroup.findViewById(R.id.rb1).setOnClickListener(v -> onUploadModeAuto(v));
            radioGroup.findViewById(R.id.rb2).setOnClickListener(v -> onUploadModeManual(v));
            methodPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            methodPopup.setOutsideTouchable(false);
            methodPopup.setFocusable(true);
        }
        methodPopup.showAsDropDown(tvMethod, 0, 0, Gravity.BOTTOM);
    }

    void onUploadModeAuto(View view) {
        uploadParam.setModeMethod(Integer.valueOf(view.getTag().toString()));
        // The label index is fixed at 0, so it agrees with the stored mode only when the rb1 tag
        // is 0.
        tvMethod.setText(uploadModeLabels[0]);
        methodPopup.dismiss();
    }

    void onUploadModeManual(View view) {
        uploadParam.setModeMethod(Integer.valueOf(view.getTag().toString()));
        tvMethod.setText(uploadModeLabels[1]);
        methodPopup.dismiss();
        // Only the manual choice shows the upload hint again.
        showHintResource(R.string.hint_upload);
    }

    // --------------------------------------------------------------------------
    // 文件清晰度
    // --------------------------------------------------------------------------

    @OnClick(R.id.tv_resolution) public void onSelectResolution() {
        // rb2 applies its resolution at once, while rb1 and rb3 first ask for confirmation in a
        // dialog that cannot be cancelled.
        if (resolutionPopup == null) {
            resolutionPopup = new PopupWindow(getContext());
            resolutionPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            resolutionPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            resolutionPopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.popup_resolution, null));
            RadioGroup radioGroup = (RadioGroup) resolutionPopup.getContentView().findViewById(R.id.radioGroup);
            radioGroup.check(resolutionRadioIds[uploadParam.getModeResolution()]);
            radioGroup.findViewById(R.id.rb1)
                    .setOnClickListener(v -> showLowQualityWarning(radioGroup, v));
            radioGroup.findViewById(R.id.rb2)
                    .setOnClickListener(v -> applyResolutionMid(v));
            radioGroup.findViewById(R.id.rb3)
                    .setOnClickListener(v -> showLargeFileWarning(radioGroup, v));
            resolutionPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            resolutionPopup.setOutsideTouchable(false);
            resolutionPopup.setFocusable(true);
        }
        resolutionPopup.showAsDropDown(tvMethod, 0, 0, Gravity.BOTTOM);
    }

    /**
     * Confirming stores index 0; cancelling calls restoreResolutionLow, which only resets the
     * radio check, since the click had already moved it.
     */
    void showLowQualityWarning(final RadioGroup radioGroup, View view) {
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .contentGravity(GravityEnum.START)
                .content("图片清晰度略低，仅适合手机观看，是否继续？")
                .cancelable(false)
                .positiveText("继续")
                .onPositive((dialog, which) -> applyResolutionLow(dialog, which))
                .negativeText("取消")
                .onNegative((dialog, which) -> restoreResolutionLow(radioGroup, dialog, which))
                .show();
    }

    void applyResolutionLow(MaterialDialog materialDialog, DialogAction dialogAction) {
        uploadParam.setModeResolution(0);
        tvResolution.setText(resolutionValues[0]);
        resolutionPopup.dismiss();
        showHintResource(R.string.hint_upload);
    }

    /**
     * Re-checks the saved index, so uploadParam and the label stay as they were.
     */
    void restoreResolutionLow(RadioGroup radioGroup, MaterialDialog materialDialog, DialogAction dialogAction) {
        radioGroup.check(resolutionRadioIds[uploadParam.getModeResolution()]);
    }

    /**
     * Applies index 1 without a dialog.
     */
    void applyResolutionMid(View view) {
        uploadParam.setModeResolution(1);
        tvResolution.setText(resolutionValues[1]);
        resolutionPopup.dismiss();
        showHintResource(R.string.hint_upload);
    }

    void showLargeFileWarning(final RadioGroup radioGroup, View view) {
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .contentGravity(GravityEnum.START)
                .content("文件体积较大可能会消耗更多的流量，影响传输速度，是否继续？")
                .cancelable(false)
                .positiveText("继续")
                .onPositive((dialog, which) -> applyResolutionHigh(dialog, which))
                .negativeText("取消")
                .onNegative((dialog, which) -> restoreResolutionHigh(radioGroup, dialog, which))
                .show();
    }

    void applyResolutionHigh(MaterialDialog materialDialog, DialogAction dialogAction) {
        uploadParam.setModeResolution(2);
        tvResolution.setText(resolutionValues[2]);
        resolutionPopup.dismiss();
        showHintResource(R.string.hint_upload);
    }

    void restoreResolutionHigh(RadioGroup radioGroup, MaterialDialog materialDialog, DialogAction dialogAction) {
        radioGroup.check(resolutionRadioIds[uploadParam.getModeResolution()]);
    }

    // --------------------------------------------------------------------------
    // 上传发布
    // --------------------------------------------------------------------------

    @OnClick(R.id.tv_publish) public void onSelectPublish() {
        // Unlike the other popups, publish mode reacts to any checked change rather than to clicks
        // on single buttons.
        if (publishPopup == null) {
            publishPopup = new PopupWindow(getContext());
            publishPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            publishPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            publishPopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.popup_publish, null));
            RadioGroup radioGroup = (RadioGroup) publishPopup.getContentView().findViewById(R.id.radioGroup);
            radioGroup.check(resolutionRadioIds[uploadParam.getModePublish()]);
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> applyPublishMode(group, checkedId));
            publishPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            publishPopup.setOutsideTouchable(false);
            publishPopup.setFocusable(true);
        }
        publishPopup.showAsDropDown(tvMethod, 0, 0, Gravity.BOTTOM);
    }

    void applyPublishMode(RadioGroup radioGroup, int checkedId) {
        RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
        // The mode comes from the button's tag and the label from its text, so both must agree
        // with publishModeLabels.
        uploadParam.setModePublish(Integer.valueOf(rb.getTag().toString()));
        tvPublish.setText(rb.getText());
        publishPopup.dismiss();
        showHintResource(R.string.hint_upload);
    }

    // --------------------------------------------------------------------------
    // 筛选
    // --------------------------------------------------------------------------

    @OnClick(R.id.iv_filter) public void onSelectFilter() {
        // The adapter receives filter -1, 0 or 2 from rb1, rb2 and rb3.
        if (filterPopup == null) {
            filterPopup = new PopupWindow(getContext());
            filterPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            filterPopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.popup_selection1, null));

            filterPopup.getContentView().findViewById(R.id.rb1)
                    .setOnClickListener(v -> applyFilterNone(v));
            filterPopup.getContentView().findViewById(R.id.rb2)
                    .setOnClickListener(v -> applyFilterUploaded(v));
            filterPopup.getContentView().findViewById(R.id.rb3)
                    .setOnClickListener(v -> applyFilterFailed(v));

            RadioGroup radioGroup = (RadioGroup) filterPopup.getContentView().findViewById(R.id.radioGroup);
            // Nothing starts checked when the popup is first built; later openings keep the last
            // choice.
            radioGroup.clearCheck();
            filterPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            filterPopup.setOutsideTouchable(false);
            filterPopup.setFocusable(true);
        }
        filterPopup.showAsDropDown(tvMethod, 0, 0, Gravity.BOTTOM);
    }

    void applyFilterNone(View view) {
        photoAdapter.setFilter(-1);
        filterPopup.dismiss();
    }

    void applyFilterUploaded(View view) {
        photoAdapter.setFilter(0);
        filterPopup.dismiss();
    }

    void applyFilterFailed(View view) {
        photoAdapter.setFilter(2);
        filterPopup.dismiss();
    }

    // --------------------------------------------------------------------------
    // 开始 停止 删除
    // --------------------------------------------------------------------------

    @OnCheckedChanged(R.id.cb_delete) public void onCheckDelete(CompoundButton cb, boolean isCheck) {
        updateControls();
    }

    @OnClick(R.id.tv_code) public void onClickCode() {
        if (actionListener != null)
            actionListener.onCodeRequested();
    }

    /**
     * Only shows a hint while uploading; otherwise the click does nothing here.
     */
    @OnClick(R.id.btn_publish) public void onPublishClick() {
        if (uploading)
            showHint("请点击“停止上传”后再进行选择。");
    }

    /**
     * One button with three roles, tested in order: delete when the delete box is checked, stop
     * while uploading, otherwise start through the summary dialog.
     */
    @OnClick(R.id.btn_action)
    public void onClickAction() {
        if (cbDelete.isChecked()) {
            // --------------------------------------------------------------
            // 删除照片(点击 “删除”按钮)
            // --------------------------------------------------------------
            photoList = photoAdapter.getSelectedEntities();
            // An empty selection only shows a prompt; with a selection the deletion itself is left
            // to the listener.
            if (photoList == null || photoList.size() == 0) {
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .contentGravity(GravityEnum.START)
                        .content("请长按照片选择要删除的照片")
                        .cancelable(false)
                        .positiveText("确定")
                        .show();
            } else {
                if (actionListener != null) {
                    actionListener.onDeleteRequested();
                }
            }
        } else if (uploading) {
            // --------------------------------------------------------------
            // 停止上传(点击 “停止上传”按钮)
            // --------------------------------------------------------------
            if (uploadSubscription != null) {
                // The handles are set to null so a later startScan is not blocked by its early
                // return and uploadPhotos starts a new chain.
                uploadSubscription.unsubscribe();
                uploadSubscription = null;
            }
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                loadSubscription = null;
            }
            PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
            List<PhotoEntity> list = dao.loadAll();
            // uploadPhoto sets status 1 on each photo it sends; both predicates test status 1, so
            // only those unfinished rows go back to 0 before the adapter reloads.
            if (com.annimon.stream.Stream.of(list).anyMatch(photo -> isUploading(photo))) {
                // 未上传成功的照片状态置为0
                com.annimon.stream.Stream.of(list)
                        .filter(photo -> isUploadPending(photo))
                        .forEach(photo -> resetUploadState(dao, photo));
                photoAdapter.reload();
            }
            uploading = false;
            updateControls();
        } else {
            showUploadSummary();
        }
    }

    static boolean isUploading(PhotoEntity photo) {
        return photo.getStatus() == 1;
    }

    static boolean isUploadPending(PhotoEntity photo) {
        return photo.getStatus() == 1;
    }

    static void resetUploadState(PhotoEntityDao dao, PhotoEntity photo) {
        photo.setStatus(0);
        dao.update(photo);
    }

    /**
     * Builds a three-line summary from the current modes; in manual mode it also requires a
     * selection and adds its size, so five selected photos add a line showing 5.
     */
    private void showUploadSummary() {
        // 显示摘要，点击后开始上传
        StringBuilder summary = new StringBuilder();
        // 上传方式
        summary.append(String.format("上传模式:%s\n", uploadModeLabels[uploadParam.getModeMethod()]));
        // 自动发布
        summary.append(String.format("自动发布:%s\n", publishModeLabels[uploadParam.getModePublish()]));
        // 图片质量
        summary.append(String.format("照片质量:%s", resolutionLabels[uploadParam.getModeResolution()]));
        if (uploadParam.getModeMethod() == 1) {
            photoList = photoAdapter.getSelectedEntities();
            if (photoList == null || photoList.size() == 0) {
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .contentGravity(GravityEnum.START)
                        .content("请长按图片选择需上传的图片后再点击“开始上传”按钮")
                        .cancelable(false)
                        .positiveText("确定")
                        .show();
                // Without a selection no summary appears and nothing starts.
                return;
            }
            // 待上传照片数
            summary.append(String.format("\n待上传照片数:%d张", photoList.size()));
        }
        // The dialog has only a positive button and cannot be cancelled, so closing it always
        // calls onUploadConfirmed.
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .contentGravity(GravityEnum.START)
                .content(summary.toString())
                .cancelable(false)
                .positiveText("确定")
                .onPositive((dialog, which) -> onUploadConfirmed(dialog, which))
                .show();
    }

    void onUploadConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Auto mode waits for status-0 photos through the scan; manual mode uploads the photoList
        // picked in showUploadSummary.
        if (uploadParam.getModeMethod() == 0) {
            // 自动上传
            startScan();
            uploading = true;
        } else if (photoList != null && photoList.size() > 0) {
            // 手动上传
            uploadPhotos();
            uploading = true;
        } else {
            // 手动上传不成功
            uploading = false;
        }
        updateControls();
    }

    // --------------------------------------------------------------------------
    // 开始上传
    // --------------------------------------------------------------------------

    /**
     * 持续监控新增的照片
     */
    final void startScan() {
        // A running scan is never doubled; the field is cleared when a scan ends or the stop
        // button is used.
        if (loadSubscription != null)
            return;
        // The scan work runs inside create on a new thread; subscribe takes no callbacks because
        // the result is handed on through resumeUpload.
        loadSubscription = rx.Observable.create(subscriber -> waitForPhotos(subscriber))
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.schedulers.Schedulers.newThread())
                .subscribe();
    }

    /**
     * Polls every 5000 ms for photos with IsExist 1 and status 0 until some are found or the scan
     * is stopped. The first query has no order; later ones put the newest Create first and run
     * only while the method mode is 0.
     */
    void waitForPhotos(rx.Subscriber subscriber) {
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        photoList = dao
                .queryBuilder()
                .where(PhotoEntityDao.Properties.IsExist.eq(1))
                .where(PhotoEntityDao.Properties.Status.eq(0))
                .list();
        // 检查照片是否添加到了本地数据库; stopping the scan (unsubscribe) ends the wait
        while ((photoList == null || photoList.size() == 0) && !subscriber.isUnsubscribed()) {
            try {
                Thread.sleep(5000);
                if (uploadParam.getModeMethod() == 0) {
                    photoList = dao
                            .queryBuilder()
                            .where(PhotoEntityDao.Properties.IsExist.eq(1))
                            .where(PhotoEntityDao.Properties.Status.eq(0))
                            .orderDesc(PhotoEntityDao.Properties.Create)
                            .list();
                }
            } catch (InterruptedException e) {
                // An interrupt comes with the unsubscribe; the loop then ends.
                e.printStackTrace();
            }
        }
        // A stopped scan neither uploads nor clears the handle of a scan started after it.
        if (subscriber.isUnsubscribed())
            return;
        // Skipped when getActivity() returns null; then no upload starts.
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> resumeUpload());
        // Cleared only after a scan that found photos, so the next startScan from the subscriber
        // can run.
        loadSubscription = null;
    }

    /**
     * 恢复上传
     */
    final void resumeUpload() {
        // The stop button may clear uploading while the scan thread is finishing, so this check
        // keeps a stopped session from uploading.
        if (uploading)
            uploadPhotos();
    }

    /**
     * 上传照片
     */
    private void uploadPhotos() {
        // A null or empty list starts nothing and leaves any running chain untouched.
        if (photoList == null || photoList.size() == 0)
            return;
        // Every listed photo is set back to status 0 and marked waiting in the adapter before the
        // chain starts.
        rx.Observable.from(photoList).forEach(photo -> requeueForUpload(photo));
        // 1.取消上传
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            // The previous chain is cancelled before the new one is stored, so one chain runs at a
            // time; concatMap then uploads the photos one after another in list order.
            uploadSubscription.unsubscribe();
        }
        // 2.重新开始上传
        uploadSubscription =
                rx.Observable.from(photoList)
                        .concatMap(photo -> uploadPhoto(photo))
                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                        .observeOn(rx.schedulers.Schedulers.newThread())
                        .subscribe(new ProgressSubscriber(this));
    }

    private void requeueForUpload(PhotoEntity photo) {
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        photo.setStatus(0);
        dao.update(photo);
        photoAdapter.onWaitForUpload(new WaitForUploadEvent(photo.getId()));
    }

    /**
     * 上传照片
     */
    rx.Observable uploadPhoto(PhotoEntity photo) {
        // Status becomes 1 when this request is built, which the stop button uses to find
        // unfinished rows. Publishing is requested when publish mode is 0, and the resolution
        // index is passed unchanged.
        String netType = NetworkUtils.getNetworkType(getContext());
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        photo.setStatus(1);
        dao.update(photo);
        return ApiClientHolder.uploadApi.uploadPhoto(
                netType,
                actResult.actId,
                actResult.actName,
                uploadParam.getModePublish() == 0,
                uploadParam.getModeResolution(),
                photo,
                new UploadProgressCallback(this, photo));
    }

    // --------------------------------------------------------------------------
    // 删除照片
    // --------------------------------------------------------------------------

    public void deleteSelectedPhotos() {
        // Works on the adapter's current selection and does nothing without one.
        photoList = photoAdapter.getSelectedEntities();
        if (photoList == null || photoList.size() <= 0)
            return;
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        com.annimon.stream.Stream.of(photoList).forEach(photo -> deleteFiles(dao, photo));
        // uploadedCount is reduced by the number deleted instead of recounted, so 10 with 3
        // deleted shows 7.
        uploadedCount -= photoList.size();
        refreshStatsText();
        photoAdapter.reload();
        ToastUtils.showToastWithDuration(
                getContext(),
                String.format("已成功删除%d张照片", photoList.size()),
                1000);
    }

    /**
     * Deletes the file at getIdentity() and the thumbnail where they exist, then marks the row
     * IsExist 2 so refreshCounts no longer counts it as uploaded.
     */
    static void deleteFiles(PhotoEntityDao dao, PhotoEntity photo) {
        File file = new File(photo.getIdentity());
        if (file.exists())
            file.delete();
        file = new File(photo.getThumbnail());
        if (file.exists())
            file.delete();
        // 更新状态
        photo.setIsExist(2);
        dao.update(photo);
    }

    // --------------------------------------------------------------------------
    // 其它操作
    // --------------------------------------------------------------------------

    /**
     * 设置控件状态
     */
    final void updateControls() {
        // In delete mode only the button changes and other controls keep their state; otherwise
        // the settings, filter and delete box are disabled and viewBar shown while uploading.
        if (cbDelete.isChecked()) {
            btnAction.setBackgroundResource(R.drawable.btn_round_accent);
            btnAction.setText("删除");
        } else {
            if (uploading) {
                btnAction.setBackgroundResource(R.drawable.btn_round_accent);
                btnAction.setText("停止上传");
            } else {
                btnAction.setBackgroundResource(R.drawable.btn_round_accent2);
                btnAction.setText("开始上传");
            }
            photoAdapter.setEditing(uploading);
            tvMethod.setEnabled(!uploading);
            tvResolution.setEnabled(!uploading);
            tvPublish.setEnabled(!uploading);
            ivFilter.setEnabled(!uploading);
            cbDelete.setEnabled(!uploading);
            viewBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on the main thread; a negative count or empty speed means that value is kept, so
     * uploaded -1 with failed 2 changes only failedCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStatus(UploadStatusEvent event) {
        if (event.getUploadedCount() >= 0)
            uploadedCount = event.getUploadedCount();
        if (event.getPendingCount() >= 0)
            pendingCount = event.getPendingCount();
        if (event.getFailedCount() >= 0)
            failedCount = event.getFailedCount();
        if (!TextUtils.isEmpty(event.getSpeed()))
            speedText = event.getSpeed();
        refreshStatsText();
    }

    /**
     * 刷新顶部状态
     */
    public void refreshStatsText() {
        // The resource takes uploaded, pending and failed counts and the speed text in that order,
        // and the result is rendered as HTML.
        String htmlSummary = getString(
                R.string.upload_data,
                uploadedCount,
                pendingCount,
                failedCount,
                speedText);
        tvData.setText(Html.fromHtml(htmlSummary));
    }

    public void onPhotoChanged(PhotoEntity photo) {
        // Ignored when no view exists, as before onCreateView or after the view is gone.
        if (getView() != null) {
            refreshCounts();
            photoAdapter.addEntity(photo);
        }
    }

    public void reloadPhotos() {
        photoAdapter.reload();
    }

    /**
     * cbDelete is null until the view is bound, which counts as not in delete mode.
     */
    public boolean isDeleteMode() {
        return cbDelete != null && cbDelete.isChecked();
    }
}
