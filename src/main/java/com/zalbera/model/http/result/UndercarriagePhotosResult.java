package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Counts of photos that succeeded and failed, as reported by the server.
 */
public class UndercarriagePhotosResult extends BaseResult {
    @b_2(a = ("success_count"))
    public int successCount;
    @b_2(a = ("failed_count"))
    public int failedCount;
}
