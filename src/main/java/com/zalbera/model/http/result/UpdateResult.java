package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Update info; size and versionCode arrive as strings, not numbers.
 */
public class UpdateResult extends BaseResult {
    @b_2(a = ("size"))
    public String size;
    @b_2(a = ("versionDetail"))
    public String versionDetail;
    @b_2(a = ("versionCode"))
    public String versionCode;
    @b_2(a = ("url"))
    public String url;
}
