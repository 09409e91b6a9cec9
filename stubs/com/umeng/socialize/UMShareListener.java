package com.umeng.socialize;

import ek.SharePlatform;

/**
 * Stand-in for the share service's listener of one share.
 */
public interface UMShareListener {
    void onStart(SharePlatform platform);
    void onResult(SharePlatform platform);
    void onError(SharePlatform platform, Throwable t);
    void onCancel(SharePlatform platform);
}
