/*
 * Shows the result of a camera connection and, when the application holds no camera yet, starts
 * one over USB. Camera setup first reuses or closes the application's camera, then finds a device
 * with vendor id 1193 or 1200 and asks the user for permission. It then opens the first interface
 * with a bulk IN and bulk OUT endpoint pair and hands a UsbConnection to the application. The
 * screen's state comes from the launching intent's ss_type extra, or from local broadcasts
 * received between onStart and onStop. USB permission results arrive through a receiver that
 * requestUsbPermission registers and that unregisters itself on the first matching broadcast.
 */
package com.zalbera.ui.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbera.JSApplication;
import com.zalbera.R;
import com.zalbera.service.CameraConnectService;

import app.util.FileLogger;
import app.util.NetworkUtils;

import app.camera.Camera;
import app.camera.CameraItem;
import app.camera.UsbConnection;
import app.camera.CameraListener;
import app.camera.CameraProperty;

import java.util.HashMap;
import java.util.Map;

public class NotificationCameraConnectActivity extends BaseActivity {

    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.btn_error_operation)
    View viewErrorOperation;

    /**
     * System USB service, assigned in onCreate before initCamera runs; findCompatibleDevice,
     * openCompatibleDevice and the permission requests all use it, so none of them may run before
     * onCreate.
     */
    UsbManager usbManager;
    private UsbPermissionReceiver usbPermissionReceiver = new UsbPermissionReceiver();
    private CameraStateReceiver cameraStateReceiver = new CameraStateReceiver();

    /**
     * Used both for the PendingIntent given to UsbManager.requestPermission and for the filter of
     * usbPermissionReceiver. The two must match, or the permission result never reaches this
     * activity.
     */
    private static final String usbPermissionAction = "com.android.zalbera.USB_PERMISSION";

    /**
     * Read by onPictureReceived; when true the thumbnail is recycled there instead of kept.
     */
    Boolean recycleOnDecode = false;

    Boolean cameraConnecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_camera_connect);
        ButterKnife.bind(this);

        usbManager = (UsbManager)getSystemService(USB_SERVICE);

        // An intent with an action is a system USB broadcast launch. One without an action is an
        // internal launch that carries the state to show.
        String action = getIntent().getAction();

        if( !TextUtils.isEmpty(action)) {
            if( "android.hardware.usb.action.USB_STATE".equals(action) ) {
                // A USB_STATE intent whose "connected" extra is false or missing is only logged,
                // because the default passed here is false.
                if( !getIntent().getBooleanExtra("connected", false) ) {
                    FileLogger.log("断开连接");
                }
            } else if( UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) ) {
                // nothing to do here
            }

            NetworkUtils.refreshState(this.getApplicationContext());
        } else {
            // Without ss_type the screen falls back to state 2, the connection-failure view.
            int type = getIntent().getIntExtra("ss_type", 2);
            showConnectState(type);
        }

        // Setup and storage retrieval start only when the application has no camera, so reopening
        // this screen with a camera already created leaves that camera alone.
        if( getJSApplication().getCamera() == null ) {
            initCamera();
            CameraConnectService.startRetrieveStorage(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered only while the activity is started and is removed in onStop,
        // so camera broadcasts never update the views of a stopped screen.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.zalbera.CAMERA_INITALIZE");
        filter.addAction("com.android.zalbera.CAMERA_CONNECT_FAIL");
        filter.addAction("com.android.zalbera.CAMERA_CONNECT_SUCCESS");
        manager.registerReceiver(cameraStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraStateReceiver);
    }

    /**
     * Maps a state to an image, hint text and help-button visibility. State 1 hides the help
     * button; states 2 and 3 show it and call NetworkUtils.alert with 3500L. Any other value only
     * refreshes the network state and leaves the views as they were.
     */
    public void showConnectState(int state) {
        NetworkUtils.refreshState(this.getApplicationContext());

        switch (state) {
            case 1: {
                ivShow.setImageResource( R.drawable.pic_connect_success );
                tvHint.setText("您的相机已成功链接闪电匣");
                viewErrorOperation.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ivShow.setImageResource( R.drawable.pic_connect_fail );
                tvHint.setText("您的相机未能链接闪电匣");
                viewErrorOperation.setVisibility(View.VISIBLE);
                NetworkUtils.alert(this, 3500L);
                break;
            }
            case 3: {
                ivShow.setImageResource( R.drawable.pic_get_photo_fail );
                tvHint.setText("闪电匣无法获取相机照片");
                viewErrorOperation.setVisibility(View.VISIBLE);
                NetworkUtils.alert(this, 3500L);
                break;
            }
        }
    }

    @OnClick(R.id.btn_OK)
    public void onClickOK() {

        finish();
    }

    @OnClick(R.id.btn_error_operation)
    public void onClickErrorOperation() {

        // Opens the error guide page in WebViewActivity, passing its address as ss_url.
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("ss_url", "http://admin.portal.example/?r=page/box/webview/error_guide");
        startActivity(i);
    }

    /**
     * Of these callbacks only onCameraReady and onPictureReceived have bodies that act; the others
     * are empty.
     */
    CameraListener cameraListener = new CameraListener() {

        @Override
        public void onListCompleted(boolean completed) {

        }

        @Override
        public void onItemAdded(CameraItem item) {

        }

        @Override
        public void onItemChanged(CameraItem item) {

        }

        @Override
        public void onProgress(int current, int total) {

        }

        @Override
        public void onValuesReceived(int property, int[] values) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onFinished(boolean success) {

        }

        @Override
        public void onCameraReady() {

            // Reads the camera from the application at callback time rather than capturing it, so
            // a camera that has since been removed is seen as null and skipped.
            Camera camera = getJSApplication().getCamera();
            if (camera != null) {
                camera.setProperty(null);
            }
        }

        @Override
        public void onCameraStopped() {

        }

        @Override
        public void onPropertyReceived(CameraProperty property) {

        }

        @Override
        public void onPictureReceived(int handle, String filename, Bitmap bitmap, Bitmap thumbnail) {

            if (recycleOnDecode) {
                // Recycling the bitmap
                thumbnail.recycle();
            }
            else if (thumbnail != null){

            }
            else {
                // Reached only when recycleOnDecode is false and the thumbnail is null, which is
                // logged as a decode failure.
                FileLogger.logInfo("Error decoding picture. Try to reduce picture size in settings!");
            }
        }

        @Override
        public void onStatusChanged(int state, int code) {
            if (getJSApplication().getCamera() == null || code != 14337) {

            }
        }
    };

    /**
     * Returns the first attached device whose vendor id is 1193 or 1200, or null when the list is
     * empty or nothing matches. HashMap iteration order is unspecified, so with several matching
     * devices which one is returned is not fixed.
     */
    private UsbDevice findCompatibleDevice(UsbManager manager) {
        HashMap<String, UsbDevice> devices = manager.getDeviceList();

        for ( Map.Entry<String, UsbDevice> entry : devices.entrySet() ) {
            UsbDevice device = entry.getValue();

            if ( device.getVendorId() == 1193 ) {
                // Vendor is supported
                return device;
            }

            if ( device.getVendorId() == 1200 ) {
                return device;
            }
        }
        return null;
    }

    /**
     * Order matters here. An active camera is reused and setup stops. An inactive one is disposed
     * before any device is looked up. A device carried in the intent is opened directly. Otherwise
     * a compatible attached device leads to a permission request, and finding none is reported
     * through onNoCameraFound.
     */
    private void initCamera() {

        JSApplication app = getJSApplication();
        app.cancelLazyShutdown();

        Camera camera = app.getCamera();
        if (camera != null) {
            FileLogger.logDebug("initialize: camera available" );

            if (camera.getState() == Camera.State.Active) {
                // Camera is already active, just hand it to the application
                getJSApplication().attachCamera( camera );
                return;
            }
            // Camera is not active, dispose it
            FileLogger.logDebug("initialize: camera not active, state " + camera.getState() );
            camera.close();
        }

        // The boolean from openCompatibleDevice is not checked, so a device without a usable
        // interface ends setup here with no camera and no onNoCameraFound call.
        UsbDevice device = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device != null) {
            FileLogger.logDebug("initialize: got device through intent");
            openCompatibleDevice( device );
            return;
        }

        FileLogger.logDebug("initialize: looking for compatible camera" );

        device = findCompatibleDevice(usbManager);
        if ( device != null) {
            // A compatible device is attached, request permission from the user to use it.
            // Receiver handles the onPermission result.
            requestUsbPermission(device);

            PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(usbPermissionAction), 0);
            usbManager.requestPermission(device, intent);
        }
        else {
            getJSApplication().onNoCameraFound();
        }
    }

    /**
     * Shuts down the application's current camera state first, then walks the interfaces in order
     * and uses the first one that has exactly three endpoints including a bulk IN and a bulk OUT.
     * Example: an interface with bulk IN, bulk OUT and interrupt IN qualifies, while one with only
     * two bulk endpoints fails the count check before types are examined. It returns true once
     * such an interface is found, even when the vendor id matches neither branch and no camera is
     * created, and false when no interface fits.
     */
    private boolean openCompatibleDevice(UsbDevice device)
    {
        getJSApplication().shutdown();

        int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {

            UsbInterface intf = device.getInterface(i);
            if ( intf.getEndpointCount() == 3 ) {

                // Now find the bulk endpoints
                UsbEndpoint bulkIn = null, bulkOut = null;
                int epCount = intf.getEndpointCount();
                // If two bulk endpoints share a direction, the later one overwrites the earlier.
                for (int j = 0; j < epCount; j++) {
                    UsbEndpoint ep = intf.getEndpoint(j);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            bulkIn = ep;
                        }
                        else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            bulkOut = ep;
                        }
                    }
                }

                if (bulkIn != null && bulkOut != null) {

                    FileLogger.logDebug( "Found compatible USB interface" );
                    FileLogger.logDebug( "Interface class " + intf.getInterfaceClass() );
                    FileLogger.logDebug( "Interface subclass " + intf.getInterfaceSubclass() );
                    FileLogger.logDebug( "Interface protocol " + intf.getInterfaceProtocol() );
                    FileLogger.logDebug( "Bulk out max size " + bulkOut.getMaxPacketSize() );
                    FileLogger.logDebug( "Bulk in max size " + bulkIn.getMaxPacketSize() );

                    // Both vendor branches build the same UsbConnection and pass the vendor id to
                    // createCamera, which is where the two ids are told apart.
                    if (device.getVendorId() == 1193) {
                        UsbConnection usbStream = new UsbConnection(usbManager.openDevice(device), bulkIn, bulkOut, device.getVendorId(), device.getProductId());
                        getJSApplication().createCamera(device.getVendorId(), usbStream);
                    }

                    if (device.getVendorId() == 1200) {
                        UsbConnection usbStream = new UsbConnection(usbManager.openDevice(device), bulkIn, bulkOut, device.getVendorId(), device.getProductId());
                        getJSApplication().createCamera(device.getVendorId(), usbStream);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must follow a registerReceiver call from requestUsbPermission, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    void unregisterUsbReceiver() {
        unregisterReceiver(usbPermissionReceiver);
    }

    /**
     * Registers the receiver before asking, so the reply broadcast, carrying EXTRA_DEVICE and
     * EXTRA_PERMISSION_GRANTED under usbPermissionAction, has a listener. The PendingIntent uses
     * request code 0 and no flags.
     */
    public void requestUsbPermission(UsbDevice device) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(usbPermissionAction);
        registerReceiver(usbPermissionReceiver, filter);

        PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(usbPermissionAction), 0);
        usbManager.requestPermission(device, intent);
    }

    /**
     * Delivered by LocalBroadcastManager on the main thread, so the initCamera calls and view
     * updates made here run on the UI thread.
     */
    private class CameraStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ( "com.android.zalbera.CAMERA_INITALIZE".equals(action)) {
                initCamera();
            }
            else if ( "com.android.zalbera.CAMERA_CONNECT_SUCCESS".equals(action)) {
                showConnectState(1);
            }
            else if ( "com.android.zalbera.CAMERA_CONNECT_FAIL".equals(action)) {
                showConnectState(2);
            }
        }
    }

    class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters on the first result, so one registration serves exactly one permission
            // reply; a later reply with no new registration is not received.
            if (usbPermissionAction.equals(intent.getAction())) {
                unregisterUsbReceiver();

                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A denied or missing grant is only logged, leaving the screen and the
                    // application's camera unchanged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        openCompatibleDevice(device);
                    } else {
                        FileLogger.log( "无法获取Usb连接权限" );
                    }
                }
            }
        }
    }
}
