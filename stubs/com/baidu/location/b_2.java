package com.baidu.location;

/**
 * Stand-in for the location SDK's listener of fixes.
 */
public interface b_2 {
    void a(BDLocation location);
}
