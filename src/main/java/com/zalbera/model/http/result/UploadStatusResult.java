package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Outcome per part; logsUpload true makes the service clear its local log.
 */
public class UploadStatusResult extends BaseResult {


    @b_2(a = ("status_upload"))
    public boolean statusUpload;
    @b_2(a = ("logs_upload"))
    public boolean logsUpload;
}
