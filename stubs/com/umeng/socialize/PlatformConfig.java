package com.umeng.socialize;

import ek.SharePlatform;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the share service's platform keys: a platform can be shared to once its key is
 * set.
 */
public class PlatformConfig {

    static final Map<SharePlatform, String> keys = new EnumMap<>(SharePlatform.class);

    public static void setWeixin(String appId, String appSecret) {
        keys.put(SharePlatform.WEIXIN, appId);
        keys.put(SharePlatform.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        keys.put(SharePlatform.SINA, appKey);
    }
}
