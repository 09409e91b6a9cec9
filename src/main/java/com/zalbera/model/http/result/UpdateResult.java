package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

/**
 * Update info; size and versionCode arrive as strings, not numbers.
 */
public class UpdateResult extends BaseResult {
    @SerializedName(value = ("size"))
    public String size;
    @SerializedName(value = ("versionDetail"))
    public String versionDetail;
    @SerializedName(value = ("versionCode"))
    public String versionCode;
    @SerializedName(value = ("url"))
    public String url;
}
