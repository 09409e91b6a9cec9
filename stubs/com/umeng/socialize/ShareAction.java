package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.media.UMImage;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the share service's share builder. share() puts the image into a local outbox,
 * share-outbox/PLATFORM/TIME.png in the app's external files folder (its cache folder when there
 * is none), and reports to the callback on the calling thread.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        callback.onStart(platform);
        try {
            if (!PlatformConfig.keys.containsKey(platform)) {
                throw new IllegalStateException(platform + " has no key set");
            }
            File base = activity.getExternalFilesDir(null);
            File outbox = new File(base != null ? base : activity.getCacheDir(), "share-outbox/" + platform);
            if (!outbox.isDirectory() && !outbox.mkdirs()) {
                throw new IOException("cannot create " + outbox);
            }
            try (OutputStream out = new FileOutputStream(new File(outbox, System.currentTimeMillis() + ".png"))) {
                if (!image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("cannot encode the image");
                }
            }
            callback.onResult(platform);
        } catch (Exception e) {
            callback.onError(platform, e);
        }
    }
}
