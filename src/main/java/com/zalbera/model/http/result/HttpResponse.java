package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope; the service reads result only after success is true.
 */
public class HttpResponse<T> {


    @SerializedName(value = ("success"))
    public boolean success;
    @SerializedName(value = ("msg"))
    public String msg;


    @SerializedName(value = ("result"))
    public T result;
}
