/*
 * Shared constants used across the app: five camera connection modes numbered 0 to 4, string keys
 * for intent extras, integer message codes and broadcast action names. Every member is public
 * static final, so callers compare or pass these values directly.
 */
package com.zalbera;

public class AppConstants {
	/**未连接状态*/
    public static final int MODE_IDLE = 0x0;
    /**连接中状态*/
    public static final int MODE_CONNECTING = 0x1;
    /**已连接状态*/
    public static final int MODE_CONNECTED = 0x2;
    /**连接失败状态*/
    public static final int MODE_FAILED = 0x3;
    /**拉取中状态*/
    public static final int MODE_PULLING = 0x4;
    
    /**
     * JSApplication puts 1 under this key when the camera connects and 2 when it disconnects, none
     * is found or an error occurs, on the intent that starts NotificationCameraConnectActivity.
     */
    public static final String EXTRA_TYPE = "ss_type";
    public static final String EXTRA_PHOTOS= "ss_photos";
    public static final String EXTRA_HANDLE= "ss_handle";
    public static final String EXTRA_POSITION= "ss_position";
    
    /** Extras表示外部文件接口调用的动作*/ 
    public static final String EXTRA_ACT = "ss_act";
    /**
     * Like the other extra keys, these strings begin with ss_; changing a value breaks any sender
     * and receiver that still use the old one.
     */
    public static final String EXTRA_URL = "ss_url";
    public static final String EXTRA_LOGIN = "ss_login";
    public static final String EXTRA_LOGIN_ERROR_MSG = "ss_login_error_msg";
    
    /** 返回值 **/
    public static final String EXTRA_ID = "ss_id";
    
    /** 消息通知 **/
    public static final int MSG_DEVICE_FOUND = 0xff01;
    /**
     * The four message codes run upward from 0xff01, so they differ from one another and from the
     * mode codes 0 to 4.
     */
    public static final int MSG_DEVICE_LOST = 0xff02;
    public static final int MSG_PHOTO_READY = 0xff03;
    public static final int MSG_STATUS_UPDATE = 0xff04;
    
    /** 相机进行初始化 **/
    public static final String ACTION_CAMERA_INITIALIZE = "com.android.zalbera.CAMERA_INITALIZE";
     
    /** 相机连接失败 **/  
    public static final String ACTION_CAMERA_CONNECT_FAIL= "com.android.zalbera.CAMERA_CONNECT_FAIL";
    
    /** 相机连接成功 **/  
    public static final String ACTION_CAMERA_CONNECT_SUCCESS= "com.android.zalbera.CAMERA_CONNECT_SUCCESS";
    
    /** pull照片失败 **/
    public static final String ACTION_CAMERA_PULL_PICTURE_FAIL= "com.android.zalbera.CAMERA_PULL_PICTURE_FAIL";

    /** 插入照片 **/
    public static final String ACTION_INSERT_PICTURE= "com.android.zalbera.INSERT_PICTURE";
}
