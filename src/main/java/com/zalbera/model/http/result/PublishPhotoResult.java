package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Published photo details; time is kept as the raw string sent.
 */
public class PublishPhotoResult extends BaseResult {

    @b_2(a = ("photo_id"))
    public String id;
    @b_2(a = ("large_url"))
    public String url;
    @b_2(a = ("thumbnail_url"))
    public String thumbnailUrl;
    @b_2(a = ("publish_time"))
    public String time;
}
