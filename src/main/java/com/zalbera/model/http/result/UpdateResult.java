/*
 * Update-check payload whose four fields, versionCode and size included, are read as strings, so
 * callers must parse any number themselves.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class UpdateResult extends BaseResult {
    @SerializedName("size")
    public String size;
    @SerializedName("versionDetail")
    public String versionDetail;
    @SerializedName("versionCode")
    public String versionCode;
    @SerializedName("url")
    public String url;
}
