package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Activity details from the server; every field, including both times, is kept as the raw string
 * sent.
 */
public class ActResult extends BaseResult implements Serializable {
    @SerializedName(value = ("relation"))
    public String relation;

    @SerializedName(value = ("city"))
    public String city;

    @SerializedName(value = ("activity_time_end"))
    public String endTime;

    @SerializedName(value = ("activity_title"))
    public String actName;

    @SerializedName(value = ("address"))
    public String address;

    @SerializedName(value = ("activity_time_begin"))
    public String beginTime;

    @SerializedName(value = ("province"))
    public String province;

    @SerializedName(value = ("activity_id"))
    public String actId;
}
