/*
 * Published-photo payload; Gson maps photo_id, large_url, thumbnail_url and publish_time onto id,
 * url, thumbnailUrl and time, all strings.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class PublishPhotoResult extends BaseResult {

    @SerializedName("photo_id")
    public String id;
    @SerializedName("large_url")
    public String url;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    @SerializedName("publish_time")
    public String time;
}
