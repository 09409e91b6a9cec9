package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

/**
 * Published photo details; time is kept as the raw string sent.
 */
public class PublishPhotoResult extends BaseResult {

    @SerializedName(value = ("photo_id"))
    public String id;
    @SerializedName(value = ("large_url"))
    public String url;
    @SerializedName(value = ("thumbnail_url"))
    public String thumbnailUrl;
    @SerializedName(value = ("publish_time"))
    public String time;
}
