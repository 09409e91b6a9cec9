/*
 * The Application object. It starts app-wide services, holds the one PtpCamera with its connected
 * and connecting flags, and receives that camera's listener events. Lifecycle callbacks add each
 * created activity to a static synchronized list and remove it when it is destroyed; the last
 * entry counts as the current activity. The connect, disconnect, not-found and error events update
 * the flags and cancel the stored Subscription. Each then either tells an open
 * NotificationCameraConnectActivity the new state or starts one, with type 1 for success and 2 for
 * failure. A delayed shutdown can be posted to the handler and cancelled, and new JPEG objects are
 * passed to CameraConnectService.
 */
package com.zalbera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.api.ApiClientHolder;
import rx.Subscription;
import app.camera.Camera;
import app.camera.CameraOptions;
import app.camera.CameraV1;
import app.camera.CameraV2;
import app.camera.PtpCamera;
import app.camera.PtpConstants;
import app.camera.UsbConnection;
import app.db.DaoHolder;
import app.media.ImageSource;
import app.media.ObjectInfo;
import app.prefs.PrefStore;
import app.util.FileLogger;

import com.zalbera.service.CameraConnectService;
import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.NotificationCameraConnectActivity;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JSApplication extends Application implements Camera.Listener {

    /**
     * The list is static, so it outlives any single activity. The synchronized wrapper guards
     * single calls, and getCurrentActivity and getCurrentActivityName lock it themselves so they
     * read the size and the element together.
     */
    private static List<Activity> activityList = Collections.synchronizedList(new LinkedList<Activity>());

	PtpCamera camera;

    Subscription subscription;

    /**
     * onConnected sets connected to true, and the disconnect, not-found and error callbacks clear
     * both flags; the setters can also change them from outside.
     */
    boolean connected = false;
    boolean connecting = false;

    /**
     * The Handler is created when the Application is built, so it posts to that thread's Looper.
     * shutdownTask must be posted and removed through this same handler.
     */
    private final Handler handler = new Handler();
    /**
     * The same task instance is reused, so cancelLazyShutdown removes exactly what lazyShutdown
     * posted.
     */
    Runnable shutdownTask = LazyShutdownTask.create(this);
    /**
     * Package-private entry point that LazyShutdownTask calls from the same package.
     */
    final void shutdownFromTask() {
        shutdown();
    }
    
	@Override
    public void onCreate() {
        super.onCreate();

        registerLifecycleCallbacks();

        // FileLogger is set up before CrashHandler, because the crash path logs through it.
        FileLogger.init(this);

        ApiClientHolder.init();

        //本地抓取日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        // A restart after a crash opens LoginActivity, provided init finds that it is an Activity
        // subclass.
        crashHandler.init(getApplicationContext(), LoginActivity.class);

        PrefStore.init(this);
        DaoHolder.init(this);
        /**友盟分享sdk初始化*/
        //appId为微信开放平台APP_ID    appKey为APP_SECRET
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        /**新浪微博appId、appKey与回调页面*/
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");
    }

	public PtpCamera getCamera() {
        return camera;
    }

    /**
     * Closes any existing camera before replacing it. If vendorId matches neither branch, the old
     * camera is closed but the field still refers to it.
     */
    public void createCamera(int vendorId, UsbConnection connection) {
        FileLogger.logDebug("createCamera " + (camera != null));

        if(camera != null) {
            camera.close();
        }

        // Only vendorId 1193 or 1200 creates a camera. Each new camera gets fresh default
        // CameraOptions and this application as its listener.
        if(vendorId == 1193) {
            camera = new CameraV1(connection, this, new CameraOptions());
        } else if(vendorId == 1200) {
            camera = new CameraV2(connection, this, new CameraOptions());
        }
    }

    public void attachCamera(Camera camera) {
        // The cast requires a PtpCamera; any other Camera implementation throws
        // ClassCastException. The previous camera is replaced without being closed.
        this.camera = (PtpCamera) camera;
    }

    public Boolean getConnected() {
        return connected;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /******************** service *******************************************************/

    public void shutdown() {
        FileLogger.logDebug("shutdown");

       // Setting camera to null after closing it means a second shutdown does nothing, and
       // createCamera then finds no old camera to close.
       if(camera != null) {
            camera.close();
            camera = null;
        }
    }

    @Override
    public void onTerminate() {
        shutdown();
        super.onTerminate();
    }

    public void lazyShutdown() {
        FileLogger.logDebug("lazy shutdown");

        // Runs shutdown 4000 ms from now unless it is cancelled. Calling this twice queues the
        // task twice, and removeCallbacks in cancelLazyShutdown clears every pending copy.
        handler.postDelayed(shutdownTask, 4000);
    }

    public void cancelLazyShutdown() {
        handler.removeCallbacks(shutdownTask);
    }
    
    /************************* 退出相关 ***************************************************/
    //*****************************************************//
	//                                                     //
	//                                                     //
	//                      退出相关                        //
	//                                                     //
	//                                                     //
	//*****************************************************//
    public void addActivity(Activity activity){
    	// New entries go to the end, so the last element is always the most recently created
    	// activity still tracked.
    	activityList.add(activity);
    	FileLogger.logDebug("activityList:size:" + activityList.size());
    }
    public int getActivityCount(){
    	return activityList.size();
    }
    public void removeActivity(Activity activity){
    	activityList.remove(activity);
    	FileLogger.logDebug("activityList:size:" + activityList.size());
    }

    public static Activity getTopActivity() {
        return activityList == null || activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    public static void finishTopActivity() {
        if(activityList != null && !activityList.isEmpty()) {
            // Finishes the newest tracked activity and removes it from the list.
            finishActivity(activityList.get(activityList.size() - 1));
        }
    }

    public static void finishActivity(Activity activity) {
        // When the list is empty, the activity is not finished even if it is non-null. Removing it
        // before finish() means onActivityDestroyed later finds it missing and skips it.
        if(activityList != null && !activityList.isEmpty() && activity != null) {
            activityList.remove(activity);
            activity.finish();
        }
    }

    public static void finishActivitiesOf(Class<?> cls) {
        if(activityList != null && !activityList.isEmpty()) {
            // Iterate over a copy, finishActivity removes entries from the list
            for(Activity activity : new ArrayList<Activity>(activityList)) {
                // The class must match exactly, so subclasses of cls are left running.
                if(activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        }
    }

    public static Activity findActivity(Class<?> cls) {
        if(activityList != null) {
            for(Activity activity : activityList) {
                // Returns the earliest created tracked instance of exactly cls, or null if there
                // is none.
                if(activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        // Holding the lock keeps size and get consistent. With two activities, size is 1 and the
        // second one is returned; with none, size is -1 and null is returned.
        synchronized (activityList) {
            int size = activityList.size() - 1;
            if (size < 0) {
                return null;
            }
            activity = activityList.get(size);
        }
        return activity;
    }

    public String getCurrentActivityName() {
        String activityName = null;
        synchronized (activityList) {
            int size = activityList.size() - 1;
            if (size < 0) {
                return null;
            }
            // Same lookup as getCurrentActivity, but it returns the fully qualified class name.
            activityName = activityList.get(size).getClass().getName();
        }
        return activityName;
    }
    
    public static void finishAllActivities(){
    	if( activityList != null){
    		// finish() does not remove entries here; clear() then empties the list, so the destroy
    		// callbacks that follow find nothing to remove.
    		for (Activity activity: activityList) {
    			activity.finish();
    		}
    		activityList.clear();
    	}
    }
    public static void exitApp(){
		// Any exception is printed and swallowed, so exitApp does not throw to its caller. It
		// finishes activities but does not kill the process.
		try {
			FileLogger.logInfo("app exit");
			finishAllActivities();
		}catch (Exception e){
			e.printStackTrace();
		}
    }

	private void registerLifecycleCallbacks() {
		// Lifecycle callbacks need API 14 or later; on older versions nothing is added and the
		// activity list stays empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// Only creation adds an activity, so the list is kept in creation order.
					addActivity(activity);
				}

				@Override
				public void onActivityStarted(Activity activity) {

				}

				@Override
				public void onActivityResumed(Activity activity) {

				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityStopped(Activity activity) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					if(activityList == null && activityList.isEmpty())
						return;
					// The contains check skips activities that finishActivity or
					// finishAllActivities have already removed.
					if(activityList.contains(activity)) {
						removeActivity(activity);
					}
				}
			});
		}
	}

    @Override
    public void onConnected(Camera camera) {
        if(camera != null) {
            // The camera is marked not busy before success is reported.
            camera.setBusy(false);
            FileLogger.log("[" +  camera.getName() + "]连接成功");
            FileLogger.log("[" +  ((PtpCamera)camera).getDeviceInfo() + "]");
            connected = true;

            // getCurrentActivity is read again at each use, and nothing is shown if no activity is
            // tracked. If NotificationCameraConnectActivity is already current, it receives state
            // 1 directly and no second copy is started.
            if(getCurrentActivity() != null) {
                if(getCurrentActivity() instanceof NotificationCameraConnectActivity) {
                    ((NotificationCameraConnectActivity)getCurrentActivity()).showConnectState(1);
                } else {
                    Intent intent = new Intent(getCurrentActivity(), NotificationCameraConnectActivity.class);
                    // Type 1 means connected; the three failure callbacks pass 2.
                    intent.putExtra(AppConstants.EXTRA_TYPE, 1);
                    getCurrentActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDisconnected(Camera camera) {
        // Clears both flags and cancels the subscription. Setting it to null means a later
        // callback does not unsubscribe it again.
        connected = false;
        connecting = false;

        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        FileLogger.log("相机连接停止");

        if(getCurrentActivity() != null) {
            if (getCurrentActivity() instanceof NotificationCameraConnectActivity) {
                ((NotificationCameraConnectActivity) getCurrentActivity()).showConnectState(2);
            } else {
                Intent intent = new Intent(getCurrentActivity(), NotificationCameraConnectActivity.class);
                intent.putExtra(AppConstants.EXTRA_TYPE, 2);
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onNoCameraFound() {
        // Same cleanup and state-2 notice as onDisconnected, with a different log line.
        connected = false;
        connecting = false;

        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        FileLogger.log("未发现连接相机");

        if(getCurrentActivity() != null) {
            if (getCurrentActivity() instanceof NotificationCameraConnectActivity) {
                ((NotificationCameraConnectActivity) getCurrentActivity()).showConnectState(2);
            } else {
                Intent intent = new Intent(getCurrentActivity(), NotificationCameraConnectActivity.class);
                intent.putExtra(AppConstants.EXTRA_TYPE, 2);
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onError(String err) {
        FileLogger.log("连接相机发生错误:[" +  err + "]");
        connected = false;
        connecting = false;

        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Unlike the other failure paths, this one also closes and drops the camera, then asks for
        // garbage collection two seconds later.
        shutdown();

        // new Handler() binds to the calling thread's Looper, so this line needs onError to run on
        // a thread that has one.
        new Handler().postDelayed(GcTask.getInstance(), 2000);

        if(getCurrentActivity() != null) {
            if (getCurrentActivity() instanceof NotificationCameraConnectActivity) {
                ((NotificationCameraConnectActivity) getCurrentActivity()).showConnectState(2);
            } else {
                Intent intent = new Intent(getCurrentActivity(), NotificationCameraConnectActivity.class);
                intent.putExtra(AppConstants.EXTRA_TYPE, 2);
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    /**
     * This and the following callbacks up to onObjectAdded are empty; only onObjectAdded acts, and
     * onRequestResult only logs.
     */
    @Override
    public void onObjectCount(int err, int num) { }

    @Override
    public void onObjectDeleted(int handle, boolean success) { }

    @Override
    public void onObjectHandles(int storageId, int[] handles) { }

    @Override
    public void onCaptureStart() { }

    @Override
    public void onObjectInfo(ObjectInfo item) { }

    @Override
    public void onCaptureComplete() { }

    @Override
    public void onImageRetrieved(int err, ImageSource type, Bitmap bmp, Bitmap thumb) { }

    @Override
    public void onLiveViewStart() { }

    @Override
    public void onObjectRemoved(int handle) { }

    @Override
    public void onLiveViewStop() { }

    @Override
    public void onFocusStart() { }

    @Override
    public void onLiveViewStateChanged(boolean state) { }

    @Override
    public void onFocusEnd() { }

    @Override
    public void onObjectAdded(int handle, int format) {
        FileLogger.logDebug("onObjectAdded:" + handle + ", format: " + PtpConstants.getFormatName(format));

        // Only JPEG objects are passed on, and only while a camera is held; other formats are just
        // logged. CameraConnectService.startObjectAdd receives the object handle.
        if(camera != null && format == PtpConstants.FORMAT_JPEG) {
            CameraConnectService.startObjectAdd(this, handle);
        }

    }

    @Override
    public void onObjectChanged(int handle) { }

    @Override
    public void onRequestResult(String actionId, String result) {
        // Logs the action id and its result and does nothing else.
        FileLogger.logDebug(String.format("向相机请求[%s]，返回[%s]", actionId, result));
    }
}
