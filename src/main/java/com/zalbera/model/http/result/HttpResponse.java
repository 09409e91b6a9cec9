/*
 * Generic reply envelope holding a success flag, a message, and a payload of type T read from the
 * key result.
 */
package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

public class HttpResponse<T> {


    @SerializedName("success")
    public boolean success;
    @SerializedName("msg")
    public String msg;


    @SerializedName("result")
    public T result;
}
