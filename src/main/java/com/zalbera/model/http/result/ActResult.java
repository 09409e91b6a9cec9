package com.zalbera.model.http.result;

import ch.b_2;

import java.io.Serializable;

/**
 * Activity details from the server; every field, including both times, is kept as the raw string
 * sent.
 */
public class ActResult extends BaseResult implements Serializable {
    @b_2(a = ("relation"))
    public String relation;

    @b_2(a = ("city"))
    public String city;

    @b_2(a = ("activity_time_end"))
    public String endTime;

    @b_2(a = ("activity_title"))
    public String actName;

    @b_2(a = ("address"))
    public String address;

    @b_2(a = ("activity_time_begin"))
    public String beginTime;

    @b_2(a = ("province"))
    public String province;

    @b_2(a = ("activity_id"))
    public String actId;
}
