/*
 * Two flags from a status-upload reply; BoxUploadStatusService clears its local log only when
 * logsUpload is true.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class UploadStatusResult extends BaseResult {


    @SerializedName("status_upload")
    public boolean statusUpload;
    @SerializedName("logs_upload")
    public boolean logsUpload;
}
