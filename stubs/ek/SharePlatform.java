package ek;

/**
 * Stand-in for the share service's platforms.
 */
public enum SharePlatform {
    WEIXIN, WEIXIN_CIRCLE, SINA
}
