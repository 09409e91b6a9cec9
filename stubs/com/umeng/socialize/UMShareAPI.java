package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the share service's entry point. The stand-in has nothing to set up, so it is
 * one shared instance.
 */
public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }
}
