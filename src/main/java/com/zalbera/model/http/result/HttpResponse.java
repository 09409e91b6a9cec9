package com.zalbera.model.http.result;

import ch.b_2;

/**
 * Reply envelope; the service reads result only after success is true.
 */
public class HttpResponse<T> {


    @b_2(a = ("success"))
    public boolean success;
    @b_2(a = ("msg"))
    public String msg;


    @b_2(a = ("result"))
    public T result;
}
