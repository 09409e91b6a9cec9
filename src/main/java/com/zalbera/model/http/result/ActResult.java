/*
 * Gson maps a JSON object describing an activity onto these string fields; each annotation names
 * the JSON key, so a field name may differ from its key, e.g. actName is read from activity_title.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActResult extends BaseResult implements Serializable {
    @SerializedName("relation")
    public String relation;

    @SerializedName("city")
    public String city;

    @SerializedName("activity_time_end")
    public String endTime;

    @SerializedName("activity_title")
    public String actName;

    @SerializedName("address")
    public String address;

    @SerializedName("activity_time_begin")
    public String beginTime;

    @SerializedName("province")
    public String province;

    @SerializedName("activity_id")
    public String actId;
}
