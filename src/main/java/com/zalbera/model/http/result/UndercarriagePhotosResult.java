/*
 * Payload of two int counters, success_count and failed_count; a key absent from the JSON leaves
 * its field at 0.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class UndercarriagePhotosResult extends BaseResult {
    @SerializedName("success_count")
    public int successCount;
    @SerializedName("failed_count")
    public int failedCount;
}
