package com.umeng.weixin.callback;

import android.app.Activity;

/**
 * Stand-in for the share service's WeChat callback screen: a plain activity.
 */
public class WXCallbackActivity extends Activity {
}
