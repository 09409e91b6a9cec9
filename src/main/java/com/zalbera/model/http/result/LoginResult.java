package com.zalbera.model.http.result;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply; the display_name key fills the realName field.
 */
public class LoginResult extends BaseResult {

    @SerializedName(value = ("login_key"))
    public String loginKey;
    @SerializedName(value = ("display_name"))
    public String realName;

}
