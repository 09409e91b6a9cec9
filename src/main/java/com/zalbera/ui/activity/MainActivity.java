/*
 * Builds the two photo tabs once, swaps their visibility from a RadioGroup, and relays the tabs'
 * requests: delete goes to the local tab, a code request opens QRCodeActivity. Inserted-photo
 * broadcasts become a DAO load pushed to the local tab; any other received broadcast opens a
 * notification screen.
 */
package com.zalbera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;

import com.zalbera.AppConstants;
import com.zalbera.R;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.ui.fragment.LocalPhotoFragment;
import com.zalbera.ui.fragment.PublishPhotoFragment;

import app.db.DaoHolder;

/**
 * Hosts the local and published photo tabs of the act in "ss_act" (both fragments read it from
 * this intent), switched by show/hide. While alive it receives the camera service's new-photo and
 * pull-failure broadcasts.
 */
public class MainActivity extends BaseActivity implements LocalPhotoFragment.LocalPhotoListener, PublishPhotoFragment.QrCodeListener {

    LocalPhotoFragment localPhotoFragment;
    PublishPhotoFragment publishPhotoFragment;

    /**
     * The filter registered in onCreate holds only two actions, so the else branch handles the
     * pull-failure broadcast.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_INSERT_PICTURE.equals(intent.getAction())) {
                // A missing id extra falls back to 0, which is then passed to the DAO load as is.
                long id = intent.getLongExtra(AppConstants.EXTRA_ID, 0);
                PhotoEntity entity = DaoHolder.daoSession.getPhotoEntityDao().load(id);
                localPhotoFragment.onPhotoChanged(entity);
            } else {
                Intent i = new Intent(MainActivity.this, NotificationCameraConnectActivity.class);
                i.putExtra(AppConstants.EXTRA_TYPE, 3);
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start are the fragments created; both share fl_container and the publish
        // tab is hidden, so the local tab shows first.
        if (savedInstanceState == null) {
            localPhotoFragment = new LocalPhotoFragment();
            publishPhotoFragment = new PublishPhotoFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, localPhotoFragment)
                    .add(R.id.fl_container, publishPhotoFragment)
                    .hide(publishPhotoFragment)
                    .commit();
        } else {
            // Recreated (e.g. rotated): the fragment manager has restored both tabs
            localPhotoFragment = (LocalPhotoFragment) getSupportFragmentManager().getFragments().get(0);
            // Indexes 0 and 1 follow the add order above, local first, so these casts hold only
            // while that order is kept.
            publishPhotoFragment = (PublishPhotoFragment) getSupportFragmentManager().getFragments().get(1);
        }

        RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        // Any checked id other than rb_local shows the publish tab.
        rgTab.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId == R.id.rb_local));

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_INSERT_PICTURE);
        filter.addAction(AppConstants.ACTION_CAMERA_PULL_PICTURE_FAIL);
        LocalBroadcastManager.getInstance(this).registerReceiver(photoReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no broadcast reaches the receiver after this
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoReceiver);
        super.onDestroy();
    }

    /**
     * Shows one fragment and hides the other in a single transaction, so exactly one tab is
     * visible once it commits.
     */
    private void showTab(boolean local) {
        getSupportFragmentManager().beginTransaction()
                .show(local ? localPhotoFragment : publishPhotoFragment)
                .hide(local ? publishPhotoFragment : localPhotoFragment)
                .commit();
    }

    @Override
    public void onCodeRequested() {
        showQrCode();
    }

    @Override
    public void onDeleteRequested() {
        localPhotoFragment.deleteSelectedPhotos();
    }

    @Override
    public void showQrCode() {
        Intent intent = new Intent(this, QRCodeActivity.class);
        // The act comes from this activity's own launching intent, so QRCodeActivity shows the
        // same act the tabs were opened for.
        intent.putExtra("ss_act", getIntent().getSerializableExtra("ss_act"));
        startActivity(intent);
    }
}
